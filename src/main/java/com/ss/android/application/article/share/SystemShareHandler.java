/*
 * Shares article text through the Android system send sheet. packSummary and the short-url
 * callback build the text from a title, or the manager's default text, plus the share url.
 * shareInternal sends a plain-text ACTION_SEND: a single matching app is started directly, and
 * several matches open a chooser. The chooser path registers one static broadcast receiver,
 * guarded by a shared lock. On API 22 and later, that receiver learns which app the user picked,
 * rewrites the summary with the app's English label and reports apps the manager does not list.
 * onActivityResult turns results for request code 111 into listener callbacks, drops the receiver
 * and finishes the activity.
 */
package com.ss.android.application.article.share;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

import com.bv.android.sdk.detailaction.R;
import com.bytedance.common.utility.Logger;
import com.ss.android.application.article.share.action.ShareManager;
import com.ss.android.detailaction.ShareAction;
import com.ss.android.share.IShareSummary;
import com.ss.android.share.ShareChannelPkgInfo;
import com.ss.android.share.ShareException;
import com.ss.android.share.ShareListener;
import com.ss.android.share.ShareParams;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SystemShareHandler extends ShareHandler {

    /**
     * At most one receiver is registered at a time across all handler instances. launchChooser
     * replaces it, and unregisterActiveReceiver, including the call from the receiver itself,
     * clears it.
     */
    private static SystemShareReceiver activeReceiver;
    private static final Object lock = new Object();

    /**
     * Built lazily from the package name and the receiver class name. The receiver's filter and
     * the chooser's callback broadcast share it.
     */
    private String receiverAction;

    @Override
    public void packSummary(Context context, ShareParams shareParams, IShareSummary summary) {
        summary.setShareContent(buildShareText(context, summary));
    }

    /**
     * An empty article title falls back to the manager's default text. The title and share_url
     * pair is handed to the manager's buildUrl under the "system" key.
     */
    private String buildShareText(Context context, IShareSummary summary) {
        String defaultSubject = ShareManager.getInstance().getDefaultText();
        Map<String, String> params = new HashMap<>();
        if (TextUtils.isEmpty(summary.getArticleTitle())) {
            params.put("title", defaultSubject);
        } else {
            params.put("title", summary.getArticleTitle());
        }
        params.put("share_url", summary.getShareUrl());
        return ShareManager.getInstance().buildUrl("system", params);
    }

    @Override
    protected void onGetShortUrlSuccess(Activity activity, IShareSummary summary, String shortUrl) {
        super.onGetShortUrlSuccess(activity, summary, shortUrl);
        // Rebuilt after the base handling so the text reflects the summary as it stands once the
        // short url has been processed.
        summary.setShareContent(buildShareText(activity, summary));
    }

    @Override
    public boolean shareInternal(Activity activity, IShareSummary summary, ShareListener listener) {
        if (null == activity) {
            return false;
        }
        Intent intent;
        // Share type 8 pins the intent to the channel's package and class when the manager has
        // channel info for it. Otherwise it stays an open ACTION_SEND.
        if (summary.getShareType() == 8) {
            intent = new Intent(Intent.ACTION_SEND);
            ShareChannelPkgInfo channelPkgInfo =
                    ShareManager.getInstance().getDetailAction(8).getChannelInfo();
            if (channelPkgInfo != null) {
                intent.setClassName(channelPkgInfo.getPackageName(),
                        channelPkgInfo.getClassName());
            }
        } else {
            intent = new Intent(Intent.ACTION_SEND);
        }

        final String subject = ShareManager.getInstance().getDefaultText();
        intent.putExtra(Intent.EXTRA_TEXT, summary.getShareContent());
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);

        Logger.debug("SystemShare", "text-->" + summary.getShareContent());
        Logger.debug("SystemShare", "subject-->" + subject);

        // The type is set before the query so only activities that accept plain text are matched.
        intent.setType("text/plain");

        final PackageManager manager = activity.getPackageManager();
        List<ResolveInfo> infos = manager.queryIntentActivities(intent, 0);
        if (infos != null && infos.size() != 0) {
            // With one match, that app is started directly and onShareStart fires here. With
            // several matches, the chooser path defers onShareStart to the receiver.
            if (infos.size() == 1) {
                if (null != listener) {
                    listener.onShareStart(summary);
                }
                activity.startActivityForResult(intent, 111);
                return true;
            }
            launchChooser(activity, intent, summary, listener);
            return true;
        } else {
            // No handler at all reports APP_NOT_INSTALL, closes the hosting activity and returns
            // false.
            if (null != listener) {
                listener.onShareError(summary, new ShareException(summary.getShareType(),
                        ShareException.APP_NOT_INSTALL, "NO APP HANDLE SHARE INTENT"));
            }
            activity.finish();
            return false;
        }
    }

    @Override
    public void onActivityResult(Activity activity, IShareSummary summary, ShareListener listener,
                                 int requestCode, int resultCode, Intent data) {
        // Both launch paths use 111; other codes are ignored and leave the activity open.
        if (requestCode != 111) {
            return;
        }
        if (null != listener) {
            if (Activity.RESULT_OK == resultCode) {
                listener.onShareSuccess(summary);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                listener.onShareCancel(summary);
            } else {
                listener.onShareError(summary, new ShareException(summary.getShareType(),
                        ShareException.UNEXPECTED_RESULT, "UNEXPECTED_RESULT: " + resultCode));
            }
        }
        // The receiver is dropped whether or not a selection broadcast arrived, so a cancelled
        // chooser does not leave it registered.
        unregisterActiveReceiver(activity);
        activity.finish();
    }

    /**
     * API 22 is the level where createChooser takes an IntentSender and EXTRA_CHOSEN_COMPONENT is
     * delivered.
     */
    static boolean isLollipopMr1OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    void launchChooser(Activity activity, final Intent intent, IShareSummary summary, ShareListener listener) {
        // The lock makes replacing the static receiver atomic with the receiver's own
        // check-and-unregister in onReceive.
        synchronized (lock) {
            if (receiverAction == null) {
                receiverAction = activity.getPackageName() + "/" + SystemShareReceiver.class.getName() + "_ACTION";
            }


            Context context = activity.getApplicationContext();
            // A receiver left registered by an earlier chooser is unregistered before the new one
            // takes its place.
            if (activeReceiver != null) {
                context.unregisterReceiver(activeReceiver);
            }
            activeReceiver = new SystemShareReceiver(listener, summary);
            context.registerReceiver(activeReceiver, new IntentFilter(receiverAction));
        }
        // Broadcast sent by the chooser with the component the user picked
        Intent selectIntent = new Intent(receiverAction);
        // Limiting the broadcast to this package keeps it inside the app.
        selectIntent.setPackage(activity.getPackageName());
        // The token ties the broadcast to this receiver instance; onReceive compares it with its
        // own hashCode.
        selectIntent.putExtra("receiver_token", activeReceiver.hashCode());
        // FLAG_CANCEL_CURRENT cancels any earlier pending intent for the same action, so an older
        // chooser cannot fire with stale extras. FLAG_ONE_SHOT lets this one fire once.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, 0, selectIntent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT);
        // Below API 22 the raw intent is started without a chooser, so the receiver registered
        // above gets no selection broadcast.
        Intent chooser = isLollipopMr1OrLater() ?
                Intent.createChooser(intent, activity.getString(R.string.action_system_share)
                        , pendingIntent.getIntentSender()) : intent;
        activity.startActivityForResult(chooser, 111);
    }

    /**
     * Without a context, the manager's application context is used. The static field is cleared
     * afterwards, so a second call does nothing.
     */
    static void unregisterActiveReceiver(Context context) {
        if (activeReceiver == null) {
            return;
        }
        if (context != null) {
            context.getApplicationContext().unregisterReceiver(activeReceiver);
        } else {
            ShareManager.application.unregisterReceiver(activeReceiver);
        }

        activeReceiver = null;
    }

    /**
     * Resolves the icon through the manager's application context. An unknown package logs the
     * exception and returns null.
     */
    public static Drawable loadAppIcon(String packageName) {
        Context context = ShareManager.application;

        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            return info != null ? info.loadIcon(pm) : null;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Holds the listener and summary weakly, so a selection that arrives after they are collected
     * is skipped rather than keeping them alive.
     */
    private static class SystemShareReceiver extends BroadcastReceiver {
        private WeakReference<ShareListener> listenerRef;
        private WeakReference<IShareSummary> summaryRef;

        private SystemShareReceiver() {
        }

        public SystemShareReceiver(ShareListener shareListener, IShareSummary summary) {
            listenerRef = new WeakReference<>(shareListener);
            summaryRef = new WeakReference<>(summary);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            synchronized (lock) {
                // A receiver that a newer chooser has replaced ignores the broadcast. The current
                // receiver unregisters itself at once, inside the lock.
                if (activeReceiver != this) {
                    return;
                }
                unregisterActiveReceiver(context);
            }
            // Only handle the broadcast issued for this receiver instance
            if (!intent.hasExtra("receiver_token") || intent.getIntExtra("receiver_token", 0) != hashCode()) {
                return;
            }
            // EXTRA_CHOSEN_COMPONENT is only supplied from API 22.
            if (!isLollipopMr1OrLater()) {
                return;
            }
            ComponentName cn = intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT);
            if (cn == null) {
                return;
            }
            PackageManager pm = ShareManager.application.getPackageManager();
            try {

                String packageName = cn.getPackageName();
                ApplicationInfo info = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                if (info == null) {
                    return;
                }
                Resources resources = pm.getResourcesForApplication(packageName);


                // The target app's resources are switched to English so that labelRes gives the
                // English label. That label is compared with the channel names and reported.
                Configuration conf = new Configuration();
                conf.setLocale(Locale.ENGLISH);
                resources.updateConfiguration(conf, context.getResources().getDisplayMetrics());

                String enLabel = resources.getString(info.labelRes);


                Drawable icon = loadAppIcon(packageName);

                // A picked app with no label or no icon is neither passed to the listener nor
                // reported.
                if (TextUtils.isEmpty(enLabel) || icon == null) {
                    return;
                }
                ShareListener listener = listenerRef.get();
                IShareSummary shareSummary = summaryRef.get();
                if (listener != null && shareSummary != null) {
                    // The summary now carries the app label as its title and share type 18 before
                    // onShareStart, so the listener sees which app was picked.
                    shareSummary.setArticleTitle(enLabel);
                    shareSummary.setShareType(18);
                    listener.onShareStart(shareSummary);
                }

                // Only labels that match no configured channel name are reported to the manager.
                if (!isNewAppLabel(enLabel)) {
                    return;
                }

                ShareManager.getInstance().reportDetail(enLabel, packageName, cn.getClassName());
                com.bytedance.common.utility.Logger.debug("SystemShareReceiver", "application enLabel = " + enLabel);


            } catch (Exception e) {
                e.printStackTrace();
                // Any lookup failure, such as a package removed since the pick, is passed to the
                // manager's error hook.
                ShareManager.getInstance().onError(e);
            }
        }

        /**
         * The label is trimmed and compared without regard to case. For example, channel "Mail"
         * and label " mail " match, so the result is false.
         */
        private boolean isNewAppLabel(String enLabel) {
            if (enLabel == null) {
                return false;
            }
            List<ShareAction> detailActions = ShareManager.getInstance().getDetailActions();
            for (ShareAction action : detailActions) {
                String label = action.getChannelName();
                if (!TextUtils.isEmpty(label) && label.equalsIgnoreCase(enLabel.trim().toLowerCase(Locale.ENGLISH))) {
                    return false;
                }
            }
            return true;
        }
    }

    @Override
    protected String getPlatform() {
        return "system";
    }
}
