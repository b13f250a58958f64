/*
 * Activity that carries out one share and reports the result to a ShareListener. start and
 * startWithStatistics store the listener in a static soft reference together with a timestamp,
 * then launch this activity with the processed summary and the same timestamp. onCreate takes the
 * static values, checks that the timestamps match, creates a ShareHandler for the share type and
 * calls share. onPause sets a paused flag, and a later onResume asks the handler to handle the
 * return, reporting UNEXPECTED_RESUME when it does not. onActivityResult forwards results to the
 * handler and clears the flag. getChannelCode maps share types to short channel codes.
 */
package com.ss.android.application.article.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.LruCache;

import androidx.appcompat.app.AppCompatActivity;

import com.ss.android.application.article.share.action.ShareManager;
import com.ss.android.framework.permission.PermissionManager;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.share.IShareSummary;
import com.ss.android.share.ShareException;
import com.ss.android.share.ShareListener;

import java.lang.ref.SoftReference;

public class ShareProxyActivity extends AppCompatActivity {
    /**
     * Holds the listener between the launch and onCreate; onCreate takes it and sets the field to
     * null, so only one activity receives it.
     */
    private static SoftReference<ShareListener> callbackRef;
    private static SoftReference<EventParams> statisticHelperRef;
    /**
     * Links the stored listener to the intent that was launched, through the has_callback extra.
     */
    private static long lastShareTimestamp;
    private IShareSummary shareSummary;
    private ShareListener shareCallback;
    private ShareHandler shareHandler;
    private boolean paused;
    /**
     * An LRU cache that holds at most 8 entries and evicts the least recently used one.
     */
    public static LruCache<String, String> shareTypeCache = new LruCache<>(8);

    public static void start(Context context, IShareSummary entity, ShareListener callback) {
        startWithStatistics(context, entity, callback, null);
    }

    public static void startWithStatistics(Context context, IShareSummary entity,
            ShareListener callback, EventParams helper) {
        IShareSummary summary = ShareManager.getInstance().processSummary(entity);
        callbackRef = new SoftReference<>(callback);
        lastShareTimestamp = System.currentTimeMillis();
        Intent intent = new Intent(context, ShareProxyActivity.class);
        intent.putExtra("article", summary);
        // The extra named has_callback carries the timestamp that onCreate compares with the
        // static value.
        intent.putExtra("has_callback", lastShareTimestamp);
        boolean isActivity = context instanceof Activity;
        // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity; only an
        // Activity can suppress the enter animation.
        if (!isActivity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        if (isActivity) {
            ((Activity) context).overridePendingTransition(0, 0);
        }
        if (helper != null) {
            statisticHelperRef = new SoftReference<>(helper);
        }
    }

    public static ShareHandler createHandler(int shareType) {
        // Several types share a handler: for example 3, 30 and 31 all give WhatsAppShareHandler.
        // Any unlisted type, such as 9, throws a RuntimeException, which onCreate does not catch.
        switch (shareType) {
            case 0:
                return new FacebookShareHelper();
            case 1:
                return new TwitterShareHandler();
            case 2:
                return new ShareAppChecker();
            case 3:
            case 30:
            case 31:
                return new WhatsAppShareHandler();
            case 4:
                return new LineShare();
            case 5:
                return new MessageShare();
            case 6:
                return new ShareTargetChecker();
            case 7:
            case 8:
                return new SystemShareHandler();
            case 24:
            case 25:
                return new ShareMimeChecker();
            case 26:
                return new BandShareHandler();
            case 27:
                return new ShareSystemChecker();
            case 29:
                return new ArticleShareHandler();
            default:
                throw new RuntimeException("unknown share type: " + shareType);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated or restored instance finds the static reference null, because an earlier
        // onCreate cleared it or it was never set in this process, so the activity closes.
        if (callbackRef == null) {
            finish();
            return;
        }
        shareCallback = callbackRef.get();
        callbackRef = null;
        // The timestamp is read and reset so that a later instance cannot reuse it.
        long thisTimestamp = lastShareTimestamp;
        lastShareTimestamp = 0;

        Intent intent = getIntent();
        shareSummary = intent.getParcelableExtra("article");
        long lastTimestamp = intent.getLongExtra("has_callback", -1L);
        // Example: the intent carries 100 but a newer start stored 200, so this stale launch
        // finishes. -1 means the extra is missing.
        if (shareSummary == null || lastTimestamp == -1L || lastTimestamp != thisTimestamp) {
            finish();
            return;
        }

        paused = false;
        shareHandler = createHandler(shareSummary.getShareType());
        shareHandler
                .setEventParamHelper(statisticHelperRef == null ? null : statisticHelperRef.get());
        // A false result means the handler started nothing, so the activity closes right away.
        if (!shareHandler.share(this, shareSummary, shareCallback)) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (shareHandler != null) {
            shareHandler
                    .onActivityResult(this, shareSummary, shareCallback, requestCode, resultCode,
                            data);
        }
        // Android calls onActivityResult before onResume, so clearing the flag here makes the next
        // onResume return early instead of treating the return as unexpected.
        paused = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A granted permission clears the flag so that returning from the permission dialog is not
        // seen as a share return; a denial leaves it set.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            paused = false;
        }
        PermissionManager.getInstance().handleResults(this, permissions, grantResults, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume after onCreate sees paused as false and does nothing; only a resume
        // after onPause asks the handler.
        if (!paused) {
            return;
        }
        if (!shareHandler.handleOnResume(this, shareSummary, shareCallback)) {
            if (shareCallback != null) {
                shareCallback.onShareError(shareSummary,
                        new ShareException(shareSummary.getShareType(), ShareException.UNEXPECTED_RESUME,
                                "UNEXPECTED_RESUME"));
            }
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (shareHandler != null) {
            // Lets the handler release its own state before the references below are cleared.
            shareHandler.onDestory();
        }
        // Resets the static and instance state for the next share.
        lastShareTimestamp = 0;
        callbackRef = null;
        shareSummary = null;
        shareCallback = null;
        paused = false;
    }

    @Override
    public void finish() {
        super.finish();
        // Closes without an exit animation, to match the suppressed enter animation.
        overridePendingTransition(0, 0);
    }

    public static String getChannelCode(int shareType) {
        // Several types share one code: 3, 30 and 31 all give "wa". Types without a case, such as
        // 27, give "unknown" even though createHandler accepts 27.
        switch (shareType) {
            case 3:
            case 30:
            case 31:
                return "wa";
            case 7:
            case 8:
                return "sys";
            case 0:
                return "fb";
            case 1:
                return "tw";
            case 4:
                return "line";
            case 5:
                return "message";
            case 25:
                return "ks";
            case 2:
                return "msgr";
            case 24:
                return "kt";
            case 6:
                return "email";
            case 26:
                return "band";
            case 29:
                return "xd";
            default:
                return "unknown";
        }
    }
}
