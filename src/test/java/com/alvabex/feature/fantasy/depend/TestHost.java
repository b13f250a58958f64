package com.alvabex.feature.fantasy.depend;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.alvabex.feature.fantasy.feature.push.FantasyPushMessage;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The host side the tests hand to DependManager: it records what the game asks of it. */
public class TestHost implements AccountService, AppInfoProvider {
    /**
     * Holds, in call order, tracked event names, opened URIs as text, and the markers "login",
     * "settings", "feedback" and "dialog: " plus the message. Tests check the last entry or the
     * whole list.
     */
    public final List<String> calls = new ArrayList<>();
    /**
     * Each item the game hands the host to pop is kept here, in order.
     */
    public final List<FantasyPushMessage> pops = new ArrayList<>();
    /** The request parameters (device and install ids) the host hands the game. */
    public final Map<String, String> params = new java.util.HashMap<>();

    /**
     * Registers one object as both host services, so what the game asks lands in the lists of the
     * returned host.
     */
    public static TestHost install(Context context) {
        TestHost host = new TestHost();
        DependManager.init(context, host, host, true);
        return host;
    }

    /**
     * Clears the registration so the next test starts without this host. Each test calls it when
     * it ends.
     */
    public static void uninstall() {
        DependManager.init(null, null, null, true);
    }

    @Override public void onPopItem(FantasyPushMessage item) { pops.add(item); }
    @Override public void openNotificationSettings(Context context) { calls.add("settings"); }
    @Override public void login(Context context, Bundle extras, LoginCallback callback) { calls.add("login"); }
    /**
     * Always signed out, so a comment submit asks to log in. LiveOverlayViewTest overrides this.
     */
    @Override public boolean isLoggedIn() { return false; }
    @Override public boolean isBindComplete() { return false; }
    @Override public long getUserId() { return 0; }
    @Override public String getSecUserId() { return null; }
    @Override public String getUserName() { return null; }
    @Override public String getAvatarUrl() { return null; }
    @Override public void openUri(Context context, Uri uri) { calls.add(String.valueOf(uri)); }
    @Override public void openFeedback(Context context) { calls.add("feedback"); }
    @Override public void onActivityResumed(Activity activity) { }
    @Override public void showDialog(Context context, String title, String message, String positiveText, String negativeText,
                                     android.content.DialogInterface.OnClickListener onPositive,
                                     android.content.DialogInterface.OnClickListener onNegative, boolean cancelable) {
        calls.add("dialog: " + message);
    }
    @Override public void onActivityPaused(Activity activity) { }
    @Override public AvatarImageView createAvatarImageView(Context context) { return null; }
    @Override public int getAppId() { return 0; }
    /**
     * Only the event name is kept; its params are dropped.
     */
    @Override public void trackEvent(String event, JSONObject params) { calls.add(event); }
    @Override public int getActivityId() { return 0; }
    @Override public int getRoomId() { return 0; }
    /**
     * The argument shadows the field, so this.params is needed. includeUser is ignored.
     */
    @Override public void putCommonParams(Map<String, String> params, boolean includeUser) { params.putAll(this.params); }
}
