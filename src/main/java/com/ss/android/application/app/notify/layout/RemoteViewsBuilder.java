/*
 * Builds the collapsed and expanded RemoteViews for a push notification. Both builders compute
 * NotifyStyleFlags, pick a large-image or default layout from flags.largeStyle, and call
 * createViews for the shared background, time, text, abstract and marquee setup. Each builder then
 * adds its own icon, image and line-count changes. Every view update goes through a helper that
 * ignores null views and reports failures to CrashReporter instead of throwing. A null result
 * means no view was made; inflation failures are also reported through NotifyStatsReporter.
 */
package com.ss.android.application.app.notify.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.RemoteViews;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.notify.push.PushMessage;
import com.ss.android.application.app.notify.stats.NotifyStatsReporter;
import com.ss.android.application.article.feed.helper.FeedViewBinder;
import com.ss.android.framework.statistic.CrashReporter;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class RemoteViewsBuilder {

    /**
     * Device models listed here skip the content_layout background resource in createViews.
     */
    private static Set<String> unsupportedModels = new HashSet<>();

    static {
        unsupportedModels.add("5042A");
        unsupportedModels.add("7055A");
    }

    private static boolean isUnsupportedModel() {
        return unsupportedModels.contains(Build.MODEL);
    }

    public static RemoteViews buildSmallView(Context context, PushMessage pushMessage, Bitmap bitmap) {
        NotifyStyleFlags flags = new NotifyStyleFlags(pushMessage, bitmap);
        // The small view keeps the abstract enabled, unlike buildLargeView, which passes true to
        // suppress it.
        RemoteViews smallRemoteView = createViews(context, pushMessage, flags , flags.largeStyle ? R.layout.notification_small_style_large_image : R.layout.notification_small_style_default);
        if (smallRemoteView == null) {
            NotifyStatsReporter.reportNotifyCause(context, pushMessage,
                    "MessageShowHandler.doShowWithNotification", "smallRemoteView is null", 1);
            return null;
        }

        // With a bitmap, the image slot is shown and the app-icon slot hidden. The small logo is
        // then hidden, shown in its first position for mLogoIconPosition 0, or shown in its second
        // position for 1; any other value leaves the layout's own visibility.
        if (bitmap != null) {
            smallRemoteView.setImageViewBitmap(butterknife.R.id.icon, bitmap);
            setVisibility(smallRemoteView, R.id.icon_layout, View.VISIBLE);
            setVisibility(smallRemoteView, R.id.default_icon_layout, View.GONE);
            if (pushMessage.disableSmallLogoIcon) {
                setVisibility(smallRemoteView, R.id.small_icon, View.GONE);
            } else if (pushMessage.mLogoIconPosition == 0) {
                setVisibility(smallRemoteView, R.id.small_icon, View.VISIBLE);
                setVisibility(smallRemoteView, R.id.small_icon_v2, View.GONE);
            } else if (pushMessage.mLogoIconPosition == 1) {
                setVisibility(smallRemoteView, R.id.small_icon, View.GONE);
                setVisibility(smallRemoteView, R.id.small_icon_v2, View.VISIBLE);
            }
            if (flags.isVideo) {
                setVisibility(smallRemoteView, R.id.video_cover_play_icon, View.VISIBLE);
            }
        } else {
            smallRemoteView.setImageViewResource(butterknife.R.id.icon, R.drawable.icon);
            setVisibility(smallRemoteView, R.id.icon_layout, View.GONE);
            setVisibility(smallRemoteView, R.id.default_icon_layout, View.VISIBLE);
        }

        // The text gets 2 lines by default and 3 for large style or when the right button is
        // shown; the abstract then takes its lines out of that total.
        int maxTextLines = 2;
        if (flags.largeStyle) {
            setMaxLines(smallRemoteView, R.id.single_text, 3);
            maxTextLines = 3;
        }

        if (flags.showRightButton) {
            setMaxLines(smallRemoteView, R.id.single_text, 3);
            setTextSize(smallRemoteView, R.id.single_text, 13f);
            maxTextLines = 3;
        }

        if (flags.showAbstract) {
            // mAbstractLineNum is used only when it lies in [0, maxTextLines), otherwise 1. With 3
            // total lines and 2 requested, the text keeps 1 and the abstract 2; with 2 total and 5
            // requested, each gets 1.
            int minAbstractlines = (pushMessage.mAbstractLineNum < maxTextLines
                    && pushMessage.mAbstractLineNum >= 0)
                    ? pushMessage.mAbstractLineNum : 1;
            setMaxLines(smallRemoteView, R.id.single_text, maxTextLines - minAbstractlines);
            setMaxLines(smallRemoteView, R.id.abstract_text, minAbstractlines);
        }
        return smallRemoteView;
    }

    public static RemoteViews buildLargeView(Context context, PushMessage pushMessage, Bitmap bitmap) {
        NotifyStyleFlags flags = new NotifyStyleFlags(pushMessage, bitmap, true);
        // The expanded view exists only when NotifyStyleFlags found a large image, so a null
        // return here simply means no big content view.
        if (!flags.hasLargeImage) {
            return null;
        }
        if (flags.largeStyle
                && !TextUtils.isEmpty(pushMessage.text)
                && !TextUtils.isEmpty(pushMessage.title)) {
            // This clears the title on the PushMessage itself, so anything reading the message
            // afterwards also sees an empty title.
            pushMessage.title = "";
        }
        RemoteViews bigView = createViews(context, pushMessage, flags, flags.largeStyle ? R.layout.notification_large_style_large_image : R.layout.notification_large_style_default);
        if (bigView == null) {
            NotifyStatsReporter.reportNotifyCause(context, pushMessage,
                    "MessageShowHandler.doShowWithNotification", "bigContentView is null", 1);
            return null;
        }

        bigView.setImageViewBitmap(R.id.large_image, bitmap);
        bigView.setImageViewResource(butterknife.R.id.icon, R.drawable.icon);
        setVisibility(bigView, R.id.large_image, View.VISIBLE);

        if (flags.isVideo) {
            setVisibility(bigView, R.id.video_cover_play_icon, View.VISIBLE);
            if (pushMessage.videoDuration > 0) {
                setVisibility(bigView, R.id.video_cover_time_txt, View.VISIBLE);
                bigView.setTextViewText(R.id.video_cover_time_txt, FeedViewBinder.formatDuration(pushMessage.videoDuration));
            }
            // Images at original scale replace the cropped large_image with large_image_origin,
            // and both are fed the same bitmap.
            if (flags.hasOriginScaleImage) {
                setVisibility(bigView, R.id.large_image, View.GONE);
                bigView.setImageViewBitmap(R.id.large_image_origin, bitmap);
                setVisibility(bigView, R.id.large_image_origin, View.VISIBLE);
            }
        }
        if (flags.showRightButton) {
            setVisibility(bigView, R.id.left_icon_layout, View.GONE);
        }
        return bigView;
    }

    private static RemoteViews createViews(Context context, PushMessage pushMessage, NotifyStyleFlags flags, int layoutId) {
        // The view is created for a fixed package name rather than context.getPackageName(), so
        // layoutId and the view ids are resolved in that package's resources.
        RemoteViews views = new RemoteViews("com.ss.android.article.topbuzzvideo.india", layoutId);
        if (!isUnsupportedModel()) {
            views.setInt(R.id.content_layout, "setBackgroundResource", R.drawable.newsbg_listpage);
        }
        // Custom colours paint the root. Otherwise the material background colour is applied on
        // API 21 and above, and applyBackground runs afterwards so its manufacturer override wins.
        if (flags.hasCustomColors) {
            try {
                views.setInt(R.id.root, "setBackgroundColor", pushMessage.bgColor);
            } catch (Throwable ignore) {
            }
        } else {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                int bgColor = context.getResources().getColor(R.color.notification_material_background_color);
                views.setInt(R.id.root, "setBackgroundColor", bgColor);
            }
            applyBackground(context, views);
        }

        setVisibility(views, butterknife.R.id.time, View.VISIBLE);

        // The time shown is the moment the view is built, formatted with the device's 12- or
        // 24-hour setting.
        views.setTextViewText(butterknife.R.id.time, DateFormat.getTimeFormat(context).format(new Date()));

        if (flags.hasCustomColors) {
            views.setTextColor(butterknife.R.id.time, pushMessage.titleColor);
        }

        // Text always goes into both the plain and the marquee views; which one is visible is
        // decided afterwards by the contentMarquee and abstractMarquee flags.
        setVisibility(views, R.id.text_only_layout, View.VISIBLE);
        setVisibility(views, R.id.full_content_layout, View.GONE);


        setTextSafe(views, R.id.single_text, pushMessage.text);
        setTextSafe(views, R.id.single_text_marquee, pushMessage.text);

        if (flags.showRightButton) {
            setVisibility(views, R.id.right_view_more_button, View.VISIBLE);
        }
        if (flags.hasCustomColors) {
            views.setTextColor(R.id.single_text, pushMessage.textColor);
        }

        if (flags.showAbstract) {
            setTextSafe(views, R.id.abstract_text, pushMessage.mAbstract);
            setTextSafe(views, R.id.abstract_text_marquee, pushMessage.mAbstract);
            setVisibility(views, R.id.abstract_text, View.VISIBLE);
        }

        if (flags.contentMarquee) {
            setVisibility(views, R.id.single_text, View.GONE);
            setVisibility(views, R.id.single_text_marquee, View.VISIBLE);
        }

        if (flags.abstractMarquee) {
            setVisibility(views, R.id.abstract_text, View.GONE);
            setVisibility(views, R.id.abstract_text_marquee, View.VISIBLE);
        }

        return views;
    }

    private static void applyBackground(Context context, RemoteViews remoteViews) {
        applyVendorBackground(context, remoteViews);
    }

    private static void applyVendorBackground(Context context, RemoteViews remoteViews) {
        // Devices whose manufacturer string starts with either listed prefix get a transparent
        // root, replacing the colour set earlier in createViews.
        if (Build.MANUFACTURER.startsWith("Meizu")
                || Build.MANUFACTURER.startsWith("OPPO")) {
            remoteViews.setInt(R.id.root, "setBackgroundColor", context.getResources().getColor(R.color.transparent));
        }
    }

    private static void setTextSafe(RemoteViews remoteViews,
                                   int viewId, String strHtml) {
        if (remoteViews == null) {
            return;
        }
        try {
            // Text is passed through PushMessage.parseHtml; if that throws, the raw string is
            // shown instead, so markup may appear literally.
            remoteViews.setTextViewText(viewId, PushMessage.parseHtml(strHtml));
        } catch (Throwable th) {
            // HTML解析容错处理
            remoteViews.setTextViewText(viewId, strHtml);
        }
    }

    private static void setMaxLines(RemoteViews remoteViews, int viewId, int maxLine) {
        if (remoteViews == null) {
            return;
        }
        try {
            remoteViews.setInt(viewId, "setMaxLines", maxLine);
        } catch (Throwable e) {
            CrashReporter.logException(e);
        }
    }

    private static void setTextSize(RemoteViews remoteViews, int viewId, float size) {
        if (remoteViews == null) {
            return;
        }
        try {
            remoteViews.setFloat(viewId, "setTextSize", size);
        } catch (Throwable e) {
            CrashReporter.logException(e);
        }
    }

    private static void setVisibility(RemoteViews remoteViews, int viewId, int visibleMode) {
        if (remoteViews == null) {
            return;
        }
        try {
            remoteViews.setViewVisibility(viewId, visibleMode);
        } catch (Throwable e) {
            CrashReporter.logException(e);
        }
    }

}
