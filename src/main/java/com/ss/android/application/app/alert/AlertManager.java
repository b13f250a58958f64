/*
 * Decides when in-app alerts appear and what happens when they are used. Queued Alert objects
 * arrive as message 10003, are sorted by getId (used as a start second), and are checked on a
 * main-looper handler after each resume, one at a time. A server config (delay, open url) comes
 * from AlertFetchThread or handleAlertPayload as message 10012, is held in pendingAlert, and after
 * its delay is passed to openUrl. openUrl sends sslocal urls to alert, rate, gender or hybrid
 * handling and other urls to AdsAppBaseActivity. Button clicks report events and feed their action
 * url back into openUrl. Callers must pair onActivityResume and onActivityPause so checks are
 * scheduled and cancelled.
 */
package com.ss.android.application.app.alert;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;

import com.bytedance.common.utility.Logger;
import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.core.AppApiUrls;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.display.AppLocalSettingModel;
import com.ss.android.application.app.alert.rate.RatePromptController;
import com.ss.android.application.app.alert.rate.StarRateDialog;
import com.ss.android.application.app.alert.rate.WhiteListAlert;
import com.ss.android.application.app.batchaction.ItemActionManager;
import com.ss.android.application.app.feedback.FeedRepository;
import com.ss.android.application.app.feedback.FeedbackQuery;
import com.ss.android.application.app.event.AppEvents;
import com.ss.android.application.app.guide.GuideScheduler;
import com.ss.android.application.app.mine.SettingsActionHelper;
import com.ss.android.application.app.schema.AdsAppBaseActivity;
import com.ss.android.application.app.schema.UrlRouter;
import com.ss.android.application.article.category.event.ChooseGenderEvent;
import com.ss.android.application.article.dislike.ui.DislikeAdapter;
import com.ss.android.framework.IntentHelper;
import com.ss.android.framework.handler.MessageHandler2;
import com.ss.android.framework.hybird.WebBridge;
import com.ss.android.framework.locale.LocaleHelper;
import com.ss.android.framework.retrofit.NetApiClient;
import com.ss.android.framework.statistic.CrashReporter;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.framework.statistic.event.ConfigState;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.StatEventParams;
import com.ss.android.network.api.AbsApiThread;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.uilib.base.page.AbsActivity;
import com.ss.android.uilib.base.page.PageState;
import com.ss.android.uilib.toast.ToastUtil;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.string.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AlertManager implements MessageHandler2.MessageCallback {
    private static final String TAG = "AlertManager";
    /**
     * Runs on the main looper through handler; it reads pendingAlert when it fires, so a config
     * stored after posting is the one opened.
     */
    private final Runnable rescheduleRunnable = new Runnable() {
        @Override
        public void run() {
            if (pendingAlert != null) {
                GuideScheduler.getInstance().incrementShowCount();
                openUrl(pendingAlert.openUrl);
            }
        }
    };
    private final Context appContext;
    private final AppData appCore;
    private final MessageHandler2 handler;
    private final String productKey;
    /**
     * Set by handleGenderSet; the gender alert's dismiss listener shows a settings hint toast only
     * while this is still false.
     */
    private boolean genderChanged;
    /**
     * True from the moment a 10012 config arrives until showAlert runs, so resumeAlertIfNeeded can
     * post the config again after a long pause.
     */
    private boolean hasPendingAlert = false;
    private ItemActionManager batchActionManager;
    /**
     * Keyed by alert model id; reportAlertClick stores FALSE, and the dismiss listeners report
     * "dismiss" only when the entry is absent or TRUE, so one click per id suppresses later
     * dismiss reports for that id.
     */
    private androidx.collection.ArrayMap<String, Boolean> clickedStates = new androidx.collection.ArrayMap<>();
    private WeakReference<Dialog> currentDialog;
    /**
     * Dialog from showAlert. Kept apart from currentDialog so at most one url-driven alert is
     * visible at a time.
     */
    private WeakReference<Dialog> shownDialog;
    private WebBridge hybridHandler;
    private AlertConfig pendingAlert = new AlertConfig();
    private LayoutInflater inflater;
    /**
     * Wall-clock time of the last upload; zero makes the next resume upload at once.
     */
    private long lastFetchTime = 0;
    /**
     * Set on pause, not on resume; it starts at zero, so the first resume always counts as a
     * return after a long absence.
     */
    private long sessionStartTime;
    /**
     * Alerts in ascending getId order; the head is the only one checked, and it is removed once
     * shown or skipped.
     */
    private final List<Alert> alertQueue = new ArrayList<>(8);
    private final Runnable checkAlertRunnable = new Runnable() {
        @Override
        public void run() {
            checkAndShowAlert();
        }
    };
    /**
     * Compares explicitly instead of subtracting, so no int overflow can flip the order.
     */
    private final Comparator<Alert> alertComparator = new Comparator<Alert>() {
        @Override
        public int compare(Alert o1, Alert o2) {
            int t1 = o1.getId();
            int t2 = o2.getId();
            return t1 == t2 ? 0 : (t1 < t2 ? -1 : 1);
        }
    };

    public AlertManager(Context context, AppData appData) {
        appContext = context.getApplicationContext();
        appCore = appData;
        // Messages and runnables go to the main looper, so handleMessage and every runnable here
        // run on the UI thread even when sent from AlertFetchThread.
        handler = new MessageHandler2(appContext.getMainLooper(), this);
        productKey = "article-pagenewark-android";
    }

    private LayoutInflater getInflater() {
        if (inflater == null) {
            inflater = LayoutInflater.from(appContext);
        }
        return inflater;
    }

    public boolean isAlertShowing() {
        Dialog dialog = currentDialog != null ? currentDialog.get() : null;
        return dialog != null && dialog.isShowing();
    }

    public void setCurrentDialog(Dialog model) {
        if (model != null) {
            currentDialog = new WeakReference<>(model);
        } else {
            currentDialog = null;
        }
    }

    /**
     * Reschedules the queue check that onActivityPause cancelled, then at most once per 15 minutes
     * uploads usage counts to ask the server for an alert config.
     */
    public void onActivityResume(Activity activity) {
        long now = System.currentTimeMillis();
        scheduleCheck(0);
        // 15 * 60 * 1000 = 900000 ms; lastFetchTime moves only when a network is available, so an
        // offline resume leaves the next resume free to try again.
        if (now - lastFetchTime > 15 * 60 * 1000) {
            if (NetworkUtils.isNetworkAvailable(appContext)) {
                lastFetchTime = now;
                uploadUserInfo();
            }
        }
        // A resume more than 30000 ms after the last pause re-posts a pending url alert that was
        // never shown.
        if (now - sessionStartTime > 30 * 1000) {
            Logger.d(TAG, "reset sessionStartTime");
            resumeAlertIfNeeded();
        }
    }

    /**
     * Removing the check here keeps a queued alert from firing over a paused activity; the time
     * stamp feeds the 30-second test in onActivityResume.
     */
    public void onActivityPause(Activity activity) {
        handler.removeCallbacks(checkAlertRunnable);
        sessionStartTime = System.currentTimeMillis();
    }

    /**
     * Clears the queue and the pending url runnable; it does not remove checkAlertRunnable, but a
     * check that fires on an empty queue returns at once.
     */
    public void reset() {
        lastFetchTime = 0;
        alertQueue.clear();
        handler.removeCallbacks(rescheduleRunnable);
    }

    @Override
    public void handleMessage(Message msg) {
        if (AppData.getInstance() == null) {
            return;
        }
        if (msg == null) {
            return;
        }
        // enqueueAlerts(false, ...) returns at once, so this code leaves the queue as it is.
        if (msg.what == 10004) {
            enqueueAlerts(false, null);
        } else if (msg.what == 10003) {
            // A msg.obj that is not a List of Alert fails in the cast or inside enqueueAlerts, and
            // the exception is dropped.
            try {
                enqueueAlerts(true, (List<Alert>) msg.obj);
            } catch (Exception e) {}
        } else if (msg.what == 10) {
            // Feedback results: any item with status 1 is enough to show the new-feedback prompt;
            // an empty or missing list does nothing.
            if (!(msg.obj instanceof FeedbackQuery)) {
                return;
            }
            FeedbackQuery list = (FeedbackQuery) msg.obj;
            if (list.items == null || list.items.size() <= 0) {
                return;
            }
            boolean hasNewFeedback = false;
            int i = 0;
            int size = list.items.size();
            while (i < size) {
                if (list.items.get(i).status == 1) {
                    hasNewFeedback = true;
                    break;
                }
                ++i;
            }
            if (hasNewFeedback) {
                tryShowPendingAlert();
            }
        } else if (msg.what == 10012 && msg.obj instanceof AlertConfig) {
            // The newest config replaces any earlier one; scheduleReschedule removes the earlier
            // runnable before posting.
            this.pendingAlert = (AlertConfig) msg.obj;
            hasPendingAlert = true;
            scheduleReschedule();
        }
    }

    /**
     * Replaces the whole queue with the valid alerts of a successful fetch and starts checking
     * only when an activity is current; a failed or empty fetch keeps the old queue.
     */
    private void enqueueAlerts(boolean success, List<Alert> list) {
        if (!success) {
            return;
        }
        if (list == null
                || list.size() <= 0) {
            return;
        }
        int count = 0;
        List<Alert> validAlerts = new ArrayList<>();
        for (Alert a : list) {
            if (a == null
                    || !a.isValid()) {
                continue;
            }
            validAlerts.add(a);
            ++count;
            // The test comes after the add, so the loop stops once 21 valid alerts are collected.
            if (count > 20) {
                break;
            }
        }
        Logger.i(TAG, "alert count " + validAlerts.size());
        if (validAlerts.size() <= 0) {
            return;
        }
        // Sorting before the swap means alertQueue.get(0) is always the alert with the smallest
        // getId.
        Collections.sort(validAlerts, alertComparator);
        alertQueue.clear();
        handler.removeCallbacks(checkAlertRunnable);
        alertQueue.addAll(validAlerts);
        // With no current activity the queue is kept, and the next onActivityResume schedules the
        // check.
        if (appCore.currentActivity == null) {
            return;
        }
        Activity a = appCore.currentActivity.get();
        if (a == null) {
            return;
        }
        scheduleCheck(0);
    }

    /**
     * Posts the next check for the head alert, waiting at least delay ms, or longer when its start
     * second is still ahead.
     */
    private void scheduleCheck(long delay) {
        if (alertQueue.isEmpty()) {
            return;
        }
        long start = alertQueue.get(0).getId();
        start = start < 0 ? 0 : start;
        // Zero or negative means the 5000 ms default.
        delay = delay <= 0 ? 5000 : delay;
        // Example: start 120 and activeDuration 100 give waitMs 20000, which beats 5000, so the
        // check runs in 20 s; with activeDuration 118 waitMs is 2000, below 5000, so the default
        // 5000 stands.
        if (appCore.sessionDuration < start) {
            long waitMs = (start - appCore.activeDuration) * 1000;
            if (waitMs >= delay) {
                delay = waitMs;
            }
        }
        // Only one check is ever pending, because each call replaces the earlier post.
        handler.removeCallbacks(checkAlertRunnable);
        handler.postDelayed(checkAlertRunnable, delay);
        Logger.d(TAG, "schedule alert " + alertQueue.size() + " with delay " + delay);
    }

    /**
     * Shows the head alert once enough session time has passed, otherwise checks again later.
     */
    private void checkAndShowAlert() {
        Logger.i(TAG, "check alert " + alertQueue.size());
        if (alertQueue.isEmpty()) {
            return;
        }
        if (appCore.currentActivity == null) {
            return;
        }
        Activity activity = appCore.currentActivity.get();
        if (activity == null) {
            return;
        }
        // A paused AbsActivity drops this check without rescheduling; onActivityResume posts a new
        // one.
        if (activity instanceof AbsActivity && !((AbsActivity) activity).isResumed2()) {
            return;
        }
        Alert i = alertQueue.get(0);
        long start = i.getId();
        // Seconds since the last resume, clamped to [1, 3600]
        long has = (System.currentTimeMillis() - appCore.lastResumeTime) / 1000;
        has = has <= 0 ? 1 : has;
        has = has > 60 * 60 ? 60 * 60 : (has);
        // Example: sessionDuration 50 and a resume 10 s ago give past 60; a head start of 90 is
        // not reached, so the check is posted again.
        long past = appCore.sessionDuration + has;
        Logger.d(TAG, "check past time " + appCore.sessionDuration + " " + has + " " + start);
        // A head alert with an image that can't be cancelled is never shown here. It is dropped
        // so the later alerts can be shown.
        if (!StringUtils.isEmpty(i.getImageUrl()) && !i.isCancelable()) {
            alertQueue.remove(0);
            scheduleCheck(0);
            return;
        }
        if (past >= start) {
            alertQueue.remove(0);
            Logger.d(TAG, "fire alert " + i.getStartTime());
            // Alert.show builds and shows its own dialog; a null return leaves nothing scheduled
            // until the next resume.
            Dialog dialog = i.show(activity, getInflater());
            if (dialog != null) {
                setCurrentDialog(dialog);
                // The next queued alert waits at least 20000 ms after one is shown.
                scheduleCheck(20000);
            }
        } else {
            scheduleCheck(0);
        }
    }

    /**
     * Offers the new-feedback dialog unless the feedback page itself is in front, and marks a
     * refresh pending whether or not the dialog was shown.
     */
    public void tryShowPendingAlert() {
        Activity lastActivity = (appCore.currentActivity != null) ? appCore.currentActivity.get() : null;
        if (FeedRepository.getInstance().isMyFeedBackActivity(lastActivity)) {
            return;
        }
        if (lastActivity instanceof AbsActivity) {
            AbsActivity activity = (AbsActivity) lastActivity;
            if (activity.isResumed2() && canShowAlert(activity)) {
                showNewFeedbackDialog(activity);
            }
        }
        appCore.setRefreshPending(true);
    }

    /**
     * True when the feedback alert was shown before or a last version code above zero is stored.
     */
    private boolean canShowAlert(Context context) {
        return appCore.isFeedbackAlertShown() || appCore.getLastVersionCode() > 0;
    }


    /**
     * The dialog is skipped when there is no current activity or it is a destroyed PageState.
     */
    void showNewFeedbackDialog(final Context context) {
        if (!canShowDialog()) {
            return;
        }
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The bundle opens the feedback page limited to the user's own feedback and tags
                // the entry source for statistics.
                Bundle args = new Bundle();
                args.putString("key_appkey", productKey);
                args.putBoolean("my_option_only", true);
                EventParams eventParams = new EventParams(AlertManager.class);
                eventParams.putString("enter_from", "click_news_alert");
                args.putAll(eventParams.attachToBundle(null));
                FeedRepository.getInstance().jumpToFeedBackPage(context, args);
            }
        };
        androidx.appcompat.app.AlertDialog.Builder builder = ViewUtils.createAlertDialogBuilder(context);
        builder.setTitle(R.string.info_has_new_feedback)
                .setPositiveButton(R.string.view, listener)
                .setNegativeButton(R.string.cancel, null);
        // The dialog is created and shown; its handle is stored for isAlertShowing.
        Dialog dialog = builder.show();
        setCurrentDialog(dialog);
    }

    /**
     * Re-posts the stored url alert only while hasPendingAlert is set; showAlert clears it.
     */
    public void resumeAlertIfNeeded() {
        if (hasPendingAlertState()) {
            scheduleReschedule();
        }
    }

    private boolean hasPendingAlertState() {
        return hasPendingAlert;
    }

    /**
     * Sends app active seconds, launch count and current-version launch count as UTF-8 JSON on a
     * background AlertFetchThread; any failure building the body is printed and nothing is sent.
     */
    public void uploadUserInfo() {
        AppData appData = AppData.getInstance();
        double days = appData.getAppActiveSeconds();
        long launchCount = appData.getAppActiveCount();
        long currVersionLaunchCount = appData.getCurrentVersionActiveCount();
        try {
            JSONObject json = new JSONObject();
            json.put("app_register_time", days);
            json.put("app_active_count", launchCount);
            json.put("app_current_version_active_count", currVersionLaunchCount);
            byte[] requestBody = json.toString().getBytes("UTF-8");
            AlertFetchThread thread = new AlertFetchThread(requestBody);
            thread.start();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs a non-empty open url and guide permission; otherwise nothing is posted and
     * hasPendingAlert stays set for a later resume.
     */
    private void scheduleReschedule() {
        if (pendingAlert == null
                || StringUtils.isEmpty(pendingAlert.openUrl)) {
            return;
        }
        if (!GuideScheduler.getInstance().canShowGuide()) {
            return;
        }
        Logger.d(TAG, "reschedule alert!!");
        handler.removeCallbacks(rescheduleRunnable);
        // The delay is in milliseconds; a config with delay 0 runs on the next loop of the main
        // looper.
        handler.postDelayed(rescheduleRunnable, pendingAlert.delay);
    }

    /**
     * Plain dialog built from the AppData builder, with up to three buttons whose clicks go
     * through onAlertButtonClick.
     */
    private Dialog buildAlertDialog(Activity a, final AlertModel model) {
        androidx.appcompat.app.AlertDialog.Builder builder = AppData.getInstance().createDialogBuilder(a);
        // Title set and message empty shows the title as the message text; every other case sets
        // both, including an empty title.
        if (StringUtils.isEmpty(model.title) || !StringUtils.isEmpty(model.message)) {
            builder.setTitle(model.title)
                    .setMessage(model.message);
        } else {
            builder.setMessage(model.title);
        }
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Skipped after a click, because the click already stored FALSE for this id before
                // dismissing.
                if (clickedStates.get(model.id) == null || clickedStates.get(model.id) == Boolean.TRUE) {
                    reportAlertClick(model, "dismiss");
                }
                // Lets showAlert know no url alert is up, so the next one may open.
                if (shownDialog != null && shownDialog.get() != null) {
                    shownDialog = null;
                }
            }
        });
        if (!StringUtils.isEmpty(model.cancelTitle)) {
            builder.setNegativeButton(model.cancelTitle, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onAlertButtonClick(dialog, model, model.cancelAction, model.cancelId);
                }
            });
        }
        if (!StringUtils.isEmpty(model.button0Title)) {
            builder.setPositiveButton(model.button0Title, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onAlertButtonClick(dialog, model, model.button0Action, model.button0Id);
                }
            });
        }
        if (!StringUtils.isEmpty(model.button1Title)) {
            builder.setNeutralButton(model.button1Title, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onAlertButtonClick(dialog, model, model.button1Action, model.button1Id);
                }
            });
        }
        return builder.create();
    }

    /**
     * Builds with the styled AlertDialog builder (icon, HTML message, option list); used when its
     * style has an icon.
     */
    private Dialog buildStyledDialog(Activity a, final AlertModel model) {
        // AlertDialog here is the builder class from this package, not the platform one.
        AlertDialog.Builder builder = new AlertDialog.Builder(a);
        if (!StringUtils.isEmpty(model.title)) {
            builder.setTitle(model.title);
        }
        if (!StringUtils.isEmpty(model.message)) {
            builder.setHtmlText(model.message);
        }
        if (!TextUtils.isEmpty(model.options)) {
            // The option list calls onItemRemoved when an option is chosen; the other callbacks do
            // nothing here.
            builder.setOptions(model.options, new DislikeAdapter.ItemActionListener() {
                @Override
                public void onItemRemoved(ConfigState item, int position) {
                    // Only AlertItem options act: the item url is opened and its value reported as
                    // the button id; the dialog is not dismissed here.
                    if (item instanceof AlertItem) {
                        AlertItem item2 = (AlertItem) item;
                        openUrl(item2.url);
                        reportAlertClick(model, "" + item2.value);
                    }
                }

                @Override
                public void onItemRangeChanged(ConfigState item, int position, int count) {
                }

                @Override
                public void onItemCountChanged(ConfigState item, int position, int count) {
                }

                @Override
                public void onItemClick(ConfigState item, int position) {

                }
            });
        }
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (clickedStates.get(model.id) == null || clickedStates.get(model.id) == Boolean.TRUE) {
                    reportAlertClick(model, "dismiss");
                }
                if (shownDialog != null && shownDialog.get() != null) {
                    shownDialog = null;
                }
                // A gender alert closed without a gender_set url shows a toast pointing to
                // settings.
                if (isGenderAlert(model) && !genderChanged) {
                    ToastUtil.show(appContext.getResources().getString(R.string.gender_switch_to_setting_toast), 1);
                }
            }
        });
        builder.setIconType(model.style);

        if (!StringUtils.isEmpty(model.cancelTitle)) {
            builder.setNegativeButton(model.cancelTitle, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onAlertButtonClick(dialog, model, model.cancelAction, model.cancelId);
                }
            });
        }
        if (!StringUtils.isEmpty(model.button0Title)) {
            builder.setPositiveButton(model.button0Title, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onAlertButtonClick(dialog, model, model.button0Action, model.button0Id);
                }
            });
        }
        if (!StringUtils.isEmpty(model.neutralTitle)) {
            // This button only dismisses, so no click is reported and the dismiss listener reports
            // "dismiss".
            builder.setSingleLineButton(model.neutralTitle, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        // Both flags receive the negation of forceDisplay, so a forced alert gets false for both.
        builder.setCancelFlags(!model.forceDisplay, !model.forceDisplay);
        return builder.create();
    }

    /**
     * Common click path: reports the button, closes the dialog, then follows the action url.
     */
    private void onAlertButtonClick(
        DialogInterface dialog,
        AlertModel model,
        String openUrl,
        String eventButtonId) {
        if (!canShowDialog()) {
            return;
        }

        // Reporting before dismiss stores FALSE first, so the dismiss listener does not also
        // report "dismiss".
        reportAlertClick(model, eventButtonId);
        dialog.dismiss();

        Activity activity = AppData.getInstance().getCurrentActivity();
        // Special urls that open an in-app prompt first
        if ("gp://show_prompt".equals(openUrl)) {
            new RatePromptController().show(activity);
            openUrl = "gp://";
        } else if ("sslocal://white_list_prompt".equals(openUrl)) {
            // The url is left as it is; handleSchemeUrl does not match this host, so openUrl also
            // hands it to AdsAppBaseActivity.openUrl.
            new WhiteListAlert().show(activity);
        }
        if (!StringUtils.isEmpty(openUrl)) {
            openUrl(openUrl);
        }
    }

    /**
     * True for any non-null current activity, unless it is a PageState that reports it is
     * destroyed.
     */
    private boolean canShowDialog() {
        Activity activity = AppData.getInstance().getCurrentActivity();

        if (activity == null) {
            return false;
        }

        if (activity instanceof PageState) {
            return (((PageState) activity).isNotDestroyed());
        }

        return true;
    }

    /**
     * Entry point for every action url here: the pending-alert runnable, dialog buttons and option
     * picks.
     */
    public void openUrl(String pOpenUrl) {
        if (StringUtils.isEmpty(pOpenUrl)) {
            return;
        }

        Activity activity = AppData.getInstance().getCurrentActivity();
        // If current activity is null, or it's finishing, then can't handle current click event.
        if (activity == null || activity.isFinishing()) {
            return;
        }


        // Urls that handleSchemeUrl does not claim go to the general url opener.
        if (!handleSchemeUrl(pOpenUrl, activity)) {
            AdsAppBaseActivity.openUrl(activity, pOpenUrl);
        }
    }

    /**
     * Returns true only for sslocal hosts alert, rate, income and request; gender_set and
     * couponbtnclk are handled but return false, so openUrl also passes them on to
     * AdsAppBaseActivity.openUrl.
     */
    private boolean handleSchemeUrl(final String openUrl, Activity activity) {
        if (StringUtils.isEmpty(openUrl)) {
            return false;
        }

        Uri mUri = Uri.parse(openUrl);
        if ("sslocal".equals(mUri.getScheme())) {
            if ("alert".equals(mUri.getHost())) {
                handleAlertUri(mUri, activity);
                return true;
            } else if ("rate".equals(mUri.getHost())) {
                showRateDialog(mUri);
                return true;
            } else if ("income".equals(mUri.getHost())) {
                UrlRouter.getInstance().openUrl(appCore.getCurrentActivity(), openUrl, new EventParams(
                        AlertManager.class));
                return true;
            } else if ("request".equals(mUri.getHost())) {
                // The hybrid binding is used once and cleared even when none was set.
                if (hybridHandler != null) {
                    hybridHandler.handleUri(Uri.parse(openUrl));
                }
                clearHybridHandler();
                return true;
            } else if ("gender_set".equals(mUri.getHost())) {
                // This handles the choice but does not return true, so the url still reaches the
                // general opener.
                handleGenderSet(openUrl);
            } else if ("couponbtnclk".equals(mUri.getHost()) && hybridHandler != null) {
                hybridHandler.handleUri(Uri.parse(openUrl));
                clearHybridHandler();
            }
        }
        return false;
    }

    /**
     * Applies a gender chosen from a gender alert: the id query parameter selects the gender, and
     * the dialog from showAlert is dismissed.
     */
    private void handleGenderSet(String openUrl) {
        Uri uri = Uri.parse(openUrl);
        try {
            // Without a dialog from showAlert the url is ignored.
            if (shownDialog == null) {
                return;
            }
            // Set before parsing, so even a bad id keeps the dismiss listener from showing the
            // settings toast.
            genderChanged = true;
            // A missing or non-numeric id throws here; the exception is logged through
            // CrashReporter and nothing changes.
            int clickId = Integer.parseInt(uri.getQueryParameter("id"));
            Dialog dialog = shownDialog.get();
            if (dialog != null) {
                dialog.dismiss();
            }
            // Choosing the current gender again changes nothing and shows no toast.
            boolean isDifferent = AppLocalSettingModel.getInstance().isUserGenderIdDifferent(clickId);
            if (isDifferent) {
                AppLocalSettingModel.getInstance().userGenderId.setValue(clickId);
                LocaleHelper.applyLocale(appContext);
                ToastUtil.show(
                    appContext.getResources().getString(
                        R.string.setting_gender_toast,
                        SettingsActionHelper.getGenderName(appContext)),
                    1);
                org.greenrobot.eventbus.EventBus.getDefault().post(new ChooseGenderEvent());
            }
        } catch (Exception e) {
            CrashReporter.logException(new Exception(e.getMessage()));
        }
    }

    /**
     * The star-rating fragment is shown only over a resumed AbsActivity, with the url passed along
     * to it.
     */
    private void showRateDialog(Uri openUrlUri) {
        Activity activity = AppData.getInstance().getCurrentActivity();
        if (activity != null && activity instanceof AbsActivity) {
            AbsActivity absActivity = (AbsActivity) activity;
            if (absActivity != null && absActivity.isResumed2()) {
                StarRateDialog.newInstance(openUrlUri).show(absActivity.getSupportFragmentManager(), "star_rate");
            }
        }
    }

    public void handleAlertUri(Uri openUrlUri, Activity activity) {
        showAlert(parseAlertModel(openUrlUri), activity);
    }

    /**
     * Shows one url-driven alert and records it in shownDialog; a new alert is dropped while the
     * previous one is still on screen.
     */
    public void showAlert(final AlertModel model, Activity activity) {
        Logger.d(TAG, "showAlert() called");
        if (activity == null) {
            Logger.d(TAG, "currentActivity is null, stop show");
            return;
        }
        if (activity instanceof AbsActivity && !((AbsActivity) activity).isResumed2()) {
            Logger.d(TAG, "No activity is active, stop show");
            return;
        }
        if (model == null) {
            return;
        }

        // Cleared before the showing check, so a dropped alert also stops resumeAlertIfNeeded from
        // re-posting.
        hasPendingAlert = false;

        if (shownDialog != null && shownDialog.get() != null) {
            Dialog dialog = shownDialog.get();
            if (dialog != null && dialog.isShowing()) {
                return;
            }
            // A leftover dialog that is no longer showing is dismissed before it is replaced.
            IntentHelper.dismissSafely(dialog);
        }
        Dialog dialog;
        // Style decides the builder: a style with an icon uses the styled dialog, any other style
        // the plain one.
        if (AlertDialog.hasIconForType(model.style)) {
            dialog = buildStyledDialog(activity, model);
        } else {
            dialog = buildAlertDialog(activity, model);
        }
        // Held weakly so a dialog closed with its activity is not kept alive.
        shownDialog = new WeakReference<>(dialog);

        dialog.show();

        // The show event is reported after dialog.show(), so it counts alerts that reached the
        // screen.
        StatEventParams.AlertShowEvent showEvent = new StatEventParams.AlertShowEvent();
        showEvent.mAlertId = model.id;
        showEvent.mAlertType = model.alertEventName;

        EventReporter.reportEvent(showEvent);
        Logger.d(TAG, "show alert!!");
    }

    private String getParam(Uri uri, String paramName) {
        return StringUtils.getParameterString(uri, paramName);
    }

    /**
     * A missing or non-numeric value gives -1, so an alert url without custom_style gets style -1.
     */
    private int getIntParam(Uri uri, String paramName) {
        try {
            return Integer.valueOf(getParam(uri, paramName));
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Only a value equal to "true", ignoring case, gives true; a missing value gives false.
     */
    private boolean getBoolParam(Uri uri, String paramName) {
        try {
            return Boolean.valueOf(getParam(uri, paramName));
        } catch (Exception e) {
            return false;
        }
    }

    private AlertModel parseAlertModel(Uri uri) {
        if (uri == null) {
            return null;
        }
        if (!"alert".equals(uri.getHost())) {
            return null;
        }
        AlertModel model = new AlertModel();
        model.id = getParam(uri, "id");
        model.title = getParam(uri, "title");
        model.message = getParam(uri, "message");
        model.cancelId = getParam(uri, "cancel_id");
        model.cancelTitle = getParam(uri, "cancel_title");
        model.cancelAction = getParam(uri, "cancel_action");
        model.button0Id = getParam(uri, "button0_id");
        model.button0Action = getParam(uri, "button0_action");
        model.button0Title = getParam(uri, "button0_title");
        model.button1Id = getParam(uri, "button1_id");
        model.button1Action = getParam(uri, "button1_action");
        model.button1Title = getParam(uri, "button1_title");
        model.logExtra = getParam(uri, "log_extra");
        // Style picks the builder in showAlert and, when 10, marks the gender alert.
        model.style = getIntParam(uri, "custom_style");
        model.alertEventName = getParam(uri, "alert_event_name");
        model.options = getParam(uri, "options");
        model.forceDisplay = getBoolParam(uri, "force_display");
        // A page's callback goes on the button actions; the cancel action gets no callback.
        String callback = uri.getQueryParameter("callback");
        if (!TextUtils.isEmpty(model.button0Action) && !TextUtils.isEmpty(callback)) {
            model.button0Action = model.button0Action + "&callback=" + callback;
        }
        if (!TextUtils.isEmpty(model.button1Action) && !TextUtils.isEmpty(callback)) {
            model.button1Action = model.button1Action + "&callback=" + callback;
        }
        return model;
    }

    /**
     * Style 10 is the only style that triggers the gender toast on dismiss.
     */
    private boolean isGenderAlert(AlertModel model) {
        return model != null && model.style == 10;
    }

    /**
     * Background request for a url alert config; its result is handed to the main thread through
     * handler.
     */
    class AlertFetchThread extends AbsApiThread {
        private byte[] requestBody;

        public AlertFetchThread(byte[] body) {
            requestBody = body;
        }

        /**
         * Any network, JSON or missing-field error is printed and no message is sent.
         */
        @Override
        public void run() {
            try {
                String result = NetApiClient.getInstance().post(
                    AppApiUrls.checkAlertUrl,
                    new String(requestBody, "UTF-8"));
                JSONObject json = new JSONObject(result);
                JSONObject data = json.optJSONObject("data");
                if (data == null) {
                    return;
                }
                JSONObject alert = data.optJSONObject("alert");
                if (alert != null) {
                    AlertConfig config = new AlertConfig();
                    // getInt and getString throw when delay or open_url is missing, so a partial
                    // alert object sends nothing.
                    config.delay = alert.getInt("delay");
                    config.openUrl = alert.getString("open_url");
                    // Message 10012 moves the config to handleMessage on the main looper, which
                    // stores it and posts it.
                    Message message = handler.obtainMessage();
                    message.what = 10012;
                    message.obj = config;
                    handler.sendMessage(message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Url alert config; delay is in milliseconds and openUrl goes to openUrl when the delay ends.
     */
    public static class AlertConfig {
        public int delay;
        public String openUrl;
    }

    /**
     * Fields default to empty strings, so the StringUtils.isEmpty checks treat unset buttons and
     * texts as absent.
     */
    public static class AlertModel {
        public String button0Action = "";
        public String button0Id = "";
        public String button0Title = "";
        public String button1Action = "";
        public String button1Id = "";
        public String button1Title = "";
        public String cancelAction = "";
        public String cancelId = "";
        public String cancelTitle = "";
        public String id = "";
        public String logExtra = "";
        public String alertEventName = "";
        public String message = "";
        /**
         * parseAlertModel never fills this, so alerts from urls get no single-line button.
         */
        public String neutralTitle = "";
        public String options = "";
        public int style;
        public String title = "";
        public boolean forceDisplay = false;
    }

    /**
     * Posts a url alert straight away: delay is not read and stays 0; a payload without open_url
     * is printed and dropped.
     */
    public void handleAlertPayload(JSONObject payload) {
        if (payload == null) {
            return;
        }
        try {
            AlertConfig config = new AlertConfig();
            config.openUrl = payload.getString("open_url");
            Message message = handler.obtainMessage();
            message.what = 10012;
            message.obj = config;
            handler.sendMessage(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports one user choice three ways (click event with merged log extra, stats click event,
     * batch action 19); any failure is printed and swallowed.
     */
    private void reportAlertClick(AlertModel model, String eventButtonId) {
        try {
            // Stored before any reporting, so the dismiss listener sees the click even if a later
            // report throws.
            clickedStates.put(model.id, Boolean.FALSE);
            AppEvents.AlertClick alertClick = new AppEvents.AlertClick();
            alertClick.mAlertButtonId = eventButtonId;
            alertClick.mAlertId = model.id;
            alertClick.combineJsonObject(model.logExtra);
            EventReporter.reportEvent(alertClick);

            StatEventParams.AlertClickEvent clickEvent = new StatEventParams.AlertClickEvent();
            clickEvent.mAlertId = model.id;
            clickEvent.choose = eventButtonId;
            EventReporter.reportEvent(clickEvent);
            // Created on first use and then reused for every later report.
            if (batchActionManager == null) {
                batchActionManager = new ItemActionManager(appContext, appCore);
            }
            batchActionManager.sendAlertAction(19, model.id, eventButtonId, null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * One-shot binding: it is cleared after the first request or couponbtnclk url uses it.
     */
    public void setHybridHandler(WebBridge bind) {
        this.hybridHandler = bind;
    }

    public void clearHybridHandler() {
        hybridHandler = null;
    }
}
