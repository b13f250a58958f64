package com.ss.android.application.fantasy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.alvabex.feature.fantasy.depend.AccountService;
import com.alvabex.feature.fantasy.depend.AgreementCallback;
import com.alvabex.feature.fantasy.depend.AppInfoProvider;
import com.alvabex.feature.fantasy.depend.AvatarImageView;
import com.alvabex.feature.fantasy.depend.DependManager;
import com.alvabex.feature.fantasy.depend.LoginCallback;
import com.alvabex.feature.fantasy.feature.push.FantasyPushMessage;
import com.alvabex.feature.fantasy.feature.push.LocalPushService;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.schema.UrlRouter;
import com.ss.android.application.fantasy.widget.FantasyImageView;
import com.ss.android.application.social.TopBuzzSignInActivity;
import com.ss.android.common.applog.AppLog;
import com.ss.android.framework.app.AppInfo;
import com.ss.android.framework.retrofit.BaseApiClient;
import com.ss.android.framework.statistic.context.EventParams;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/**
 * The app's side of the live game: the services the game asks of its host, handed to the game's
 * DependManager at the app's start. The player is the app's signed-in account.
 */
public class FantasyDepend implements AccountService, AppInfoProvider, AgreementCallback {
    /**
     * Uses its own preference file, so the agreement flag stays apart from the app's other
     * settings.
     */
    private static final String PREFS = "fantasy_host";
    private static final String KEY_AGREED = "policy_agreed";
    /**
     * This is the channel id and also the tag of every reminder notification. Reminders share one
     * tag and differ only by id.
     */
    private static final String CHANNEL = "fantasy_game";

    private final Context context;

    private FantasyDepend(Context context) {
        // Keeps the application context because the host outlives any screen. login casts it to
        // Application.
        this.context = context.getApplicationContext();
    }

    /** Hands the host's services to the game once. */
    public static void install(Context context) {
        // Once the game's DependManager is set up, later calls do nothing. That lets install run
        // on every open of the game.
        if (DependManager.isAvailable()) {
            return;
        }
        FantasyDepend host = new FantasyDepend(context);
        // The same object serves as account service and app info provider.
        DependManager.init(context, host, host, true);
        DependManager.setAgreementCallback(host);
    }

    /**
     * Hands the game's reminder list of the app's settings ("fantasy_pop_items") to its reminder
     * service, which keeps it and schedules the next reminder.
     */
    public static void onAppSettings(Context context, JSONObject appSettings) {
        // Missing settings or a missing list leave the reminder service untouched. An empty list
        // is still handed on.
        JSONArray items = appSettings == null ? null : appSettings.optJSONArray("fantasy_pop_items");
        if (context == null || items == null) {
            return;
        }
        // The list travels as JSON text in the intent extra.
        context.startService(new Intent(context, LocalPushService.class)
                .setAction("com.alvabex.fantasy.action.ON_GET_SETTINGS")
                .putExtra("com.alvabex.fantasy.arg.POPITEMS", items.toString()));
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @Override
    public boolean isPolicyRequired() {
        // The game asks for the policy until onAgreed has run once. Nothing here clears the flag
        // again.
        return !prefs().getBoolean(KEY_AGREED, false);
    }

    @Override
    public void onAgreed() {
        // apply writes in the background, but the next isPolicyRequired already reads true from
        // memory.
        prefs().edit().putBoolean(KEY_AGREED, true).apply();
    }

    /** A game reminder is due: it shows as a notification that opens the game's route. */
    @Override
    public void onPopItem(FantasyPushMessage item) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // With no notification service, the reminder is dropped.
        if (manager == null) {
            return;
        }
        Notification.Builder builder;
        // From Android O a notification needs a channel. Creating an existing channel again adds
        // no second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Live game", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        // through the game's route
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("sslocal://fantasy?enter_from=local_pop"));
        // Limited to this app's package, so only the app itself handles the route.
        open.setPackage(context.getPackageName());
        // Needs a new task because it starts from the application context, outside any activity.
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The reminder id is the request code: one PendingIntent per id, and a repeated id updates
        // the earlier one. The cast keeps the low 32 bits, so 4294967297 becomes 1.
        PendingIntent pending = PendingIntent.getActivity(context, (int) item.id, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setSmallIcon(com.alvabex.feature.fantasy.R.drawable.fantasy_small_logo)
                .setContentTitle(item.title)
                .setContentText(item.content)
                .setContentIntent(pending)
                .setAutoCancel(true);
        // A reminder with the same tag and id replaces the shown notification instead of adding
        // one.
        manager.notify(CHANNEL, (int) item.id, builder.build());
    }

    @Override
    public void openNotificationSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        // A non-activity context has no task to start into, so it needs FLAG_ACTIVITY_NEW_TASK;
        // openFeedback and login do the same.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Opens the app's sign-in page; once it closes, the game is told whether the user is signed in. */
    @Override
    public void login(Context context, Bundle extras, final LoginCallback callback) {
        // Relies on the held context being the Application, as set in the constructor.
        final Application app = (Application) this.context;
        // The game's callback fires when the sign-in screen is destroyed, whatever the result.
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityDestroyed(Activity activity) {
                if (activity instanceof TopBuzzSignInActivity) {
                    // Unregistering first makes the callback run at most once, even if another
                    // sign-in screen closes later.
                    app.unregisterActivityLifecycleCallbacks(this);
                    if (callback != null) {
                        // Reads the state at that moment, so a cancelled sign-in reports false for
                        // both values.
                        callback.onLoginResult(isLoggedIn(), isBindComplete());
                    }
                }
            }

            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityResumed(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
        });
        // Tags this sign-in with login_from=fantasy for the sign-in screen's statistics.
        EventParams params = new EventParams(TopBuzzSignInActivity.class);
        params.putString("login_from", "fantasy");
        Intent intent = new Intent(context, TopBuzzSignInActivity.class).putExtras(params.attachToBundle(null));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public boolean isLoggedIn() {
        return SocialAccountManager.getInstance().isLoggedIn();
    }

    /** The app's sign-in has no binding step: a signed-in account may play. */
    @Override
    public boolean isBindComplete() {
        return isLoggedIn();
    }

    @Override
    public long getUserId() {
        return SocialAccountManager.getInstance().getUserId();
    }

    /** The app's account has one id: it stands for the game's sec id too. */
    @Override
    public String getSecUserId() {
        // An id of 0 or below means signed out, so there is no sec id. User 123 gives "123".
        return getUserId() > 0 ? String.valueOf(getUserId()) : null;
    }

    /** Signed out, the game expects no name and no avatar (the account keeps empty ones). */
    @Override
    public String getUserName() {
        return isLoggedIn() ? SocialAccountManager.getInstance().getUserName() : null;
    }

    @Override
    public String getAvatarUrl() {
        return isLoggedIn() ? SocialAccountManager.getInstance().getAvatarUrl() : null;
    }

    @Override
    public void openUri(Context context, Uri uri) {
        // uri must not be null, since it is turned to text here.
        UrlRouter.getInstance().openUrl(context, uri.toString(), null);
    }

    @Override
    public void openFeedback(Context context) {
        Intent intent = new Intent(context, com.ss.android.feedback.FeedBackActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Keeps the app log's resume and pause pairs for the game's screens.
        AppLog.onResume(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        AppLog.onPause(activity);
    }

    @Override
    public void showDialog(Context context, String title, String message, String positiveText, String negativeText,
                           DialogInterface.OnClickListener onPositive, DialogInterface.OnClickListener onNegative,
                           boolean cancelable) {
        // Shown at once and not kept, so it can only be closed through its buttons or, when
        // cancelable, by the user.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, onPositive)
                .setNegativeButton(negativeText, onNegative)
                .setCancelable(cancelable)
                .show();
    }

    @Override
    public AvatarImageView createAvatarImageView(Context context) {
        return new FantasyImageView(context);
    }

    @Override
    public int getAppId() {
        return AppInfo.getAppId();
    }

    @Override
    public void trackEvent(String event, JSONObject params) {
        AppLog.onEvent(context, event, params);
    }

    /** The round the server offers: the host names none. */
    @Override
    public int getActivityId() {
        return 0;
    }

    @Override
    public int getRoomId() {
        // The app id serves as the room id.
        return getAppId();
    }

    @Override
    public void putCommonParams(Map<String, String> params, boolean includeUser) {
        // The common parameters overwrite keys already in params. A null result leaves params as
        // they were.
        Map<String, String> common = BaseApiClient.buildCommonParams(false);
        if (common != null) {
            params.putAll(common);
        }
    }
}
