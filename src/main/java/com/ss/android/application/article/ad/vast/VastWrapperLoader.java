package com.ss.android.application.article.ad.vast;

import android.text.TextUtils;

import com.ss.android.ad.core.AdExtra;
import com.ss.android.ad.core.AdExtra.AdGroup;
import com.ss.android.ad.core.AdExtra.AdGroup.AdDetail;
import com.ss.android.ad.core.AdExtra.AdGroup.AdDetail.Assets;
import com.ss.android.ad.core.AdExtra.AdGroup.AdDetail.Assets.Asset;
import com.ss.android.ad.core.AdExtra.AdGroup.AdDetail.Assets.Asset.AssetDetail;
import com.ss.android.ad.core.AdExtra.AdGroup.AdDetail.Assets.Asset.AssetDetail.AssetAction.ActionItem;
import com.ss.android.ad.core.AdExtra.AdGroup.AdDetail.Assets.Asset.AssetDetail.AssetAction.ActionItem.ActionBody.BodyTag;
import com.ss.android.ad.core.AdExtra.AdGroup.AdDetail.Assets.Asset.AssetDetail.AssetChannel.ChannelItem;
import com.ss.android.ad.core.AdExtra.AdGroup.AdDetail.Assets.Asset.AssetDetail.AssetStats.StatsItem;
import com.ss.android.ad.core.AdExtra.AdGroup.AdDetail.Layout.Title;
import com.ss.android.ad.core.AdExtra.AdGroup.AdDetail.Rating;
import com.ss.android.ad.core.AdExtra.AdSource;
import com.ss.android.framework.retrofit.NetApiClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends the tracking URLs of a parsed VAST chain (every inline and wrapper step): impressions,
 * clicks, errors, playback events, offset progress events and the AdChoices icon's click tracking.
 */
public class VastWrapperLoader {

    private final List<AdExtra> extras;
    private Long duration;
    private String videoUrl;
    /**
     * Code reported by onLoadFailed until setStatusCode replaces it.
     */
    private int statusCode = 405;
    private List<Item> progressItems;

    public VastWrapperLoader(List<AdExtra> extras) {
        // A null list becomes an empty one, so every call then just sends nothing.
        this.extras = extras == null ? new ArrayList<AdExtra>() : extras;
    }

    public static VastWrapperLoader create(List<AdExtra> extras) {
        return new VastWrapperLoader(extras);
    }

    public static VastWrapperLoader of(List<AdExtra> extras) {
        return new VastWrapperLoader(extras);
    }

    /** Impression URLs of every step. */
    public void load() {
        // Impressions come from the ratings of both the detail and the info of each group; nothing
        // marks them sent, so each call sends them again.
        List<String> urls = new ArrayList<>();
        for (AdExtra extra : extras) {
            AdGroup group = extra == null ? null : extra.getGroup();
            if (group == null) {
                continue;
            }
            if (group.getDetail() != null) {
                addRatings(urls, group.getDetail().getRatings());
            }
            if (group.getInfo() != null) {
                addRatings(urls, group.getInfo().getRatings());
            }
        }
        ping(urls);
    }

    /** Click tracking URLs of every linear creative. */
    public void send() {
        List<String> urls = new ArrayList<>();
        for (AssetDetail linear : linears()) {
            if (linear.getStats() != null && linear.getStats().getItems() != null) {
                for (StatsItem item : linear.getStats().getItems()) {
                    // Every value is collected; null and empty ones are dropped later in ping.
                    urls.add(item.getValue());
                }
            }
        }
        ping(urls);
    }

    /** Error URLs of the documents and their ads, with [ERRORCODE] set to code. */
    public void reportError(int code) {
        // Error URLs come from three levels: the extra itself, its group's detail and its group's
        // info.
        List<String> urls = new ArrayList<>();
        for (AdExtra extra : extras) {
            if (extra == null) {
                continue;
            }
            addSources(urls, extra.getSources());
            AdGroup group = extra.getGroup();
            if (group != null && group.getDetail() != null) {
                addSources(urls, group.getDetail().getSources());
            }
            if (group != null && group.getInfo() != null) {
                addSources(urls, group.getInfo().getSources());
            }
        }
        List<String> coded = new ArrayList<>();
        for (String url : urls) {
            // Every [ERRORCODE] becomes the code, e.g. code 12 turns e=[ERRORCODE] into e=12; ping
            // then fills [ASSETURI].
            coded.add(url.replace("[ERRORCODE]", String.valueOf(code)));
        }
        ping(coded);
    }

    public void setVideoUrl(String videoUrl) {
        // Read by ping for [ASSETURI]; while null the macro is left in the URL as is.
        this.videoUrl = videoUrl;
    }

    public Long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
        // Until a duration is set there are no offset items and updatePosition sends nothing; each
        // call builds them anew for the given duration.
        progressItems = AdUtils.buildAdItems(extras, duration);
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    /** Sends each offset event whose time has been reached, once. */
    public void updatePosition(long position) {
        if (progressItems == null) {
            return;
        }
        List<String> urls = new ArrayList<>();
        for (Item item : progressItems) {
            // Position must be in the item times' unit (ms). A negative time never fires; the
            // fired mark keeps each URL to one send as positions repeat. Position 5000 fires every
            // unfired item at or below 5000.
            if (!item.fired && item.time >= 0 && item.time <= position && "progress".equals(item.media.getName())) {
                item.fired = true;
                urls.add(item.media.getDesc());
            }
        }
        ping(urls);
    }

    public void onFirstQuartile() {
        // The names must match the tracking event names of the linear creatives exactly.
        track("firstQuartile");
    }

    public void onMidpoint() {
        track("midpoint");
    }

    public void onThirdQuartile() {
        track("thirdQuartile");
    }

    public void onPlayCompleted() {
        track("complete");
    }

    public void onPlayResumed() {
        // Resume and pause pair up: onPlayStopped sends the pause event.
        track("resume");
    }

    public void onPlayStopped() {
        track("pause");
    }

    public void onMute() {
        track("mute");
    }

    public void onUnmute() {
        track("unmute");
    }

    public void onEnterFullscreen() {
        track("fullscreen");
    }

    public void onExitFullscreen() {
        track("exitFullscreen");
    }

    public void onDislikeClick() {
        // A dislike click is tracked as closeLinear.
        track("closeLinear");
    }

    /** Two seconds played: the viewable impression URLs. */
    public void onTwoSecondsPlayed() {
        // Viewable URLs are the names of each detail's layout titles.
        List<String> urls = new ArrayList<>();
        for (AdExtra extra : extras) {
            AdDetail detail = extra == null || extra.getGroup() == null ? null : extra.getGroup().getDetail();
            if (detail != null && detail.getLayout() != null && detail.getLayout().getTitles() != null) {
                for (Title title : detail.getLayout().getTitles()) {
                    urls.add(title.getName());
                }
            }
        }
        ping(urls);
    }

    public void onLoadFailed() {
        // Reports the code from setStatusCode, else the field's initial value.
        reportError(statusCode);
    }

    /** Click tracking of the AdChoices icon. */
    public void onAdChoiceClick() {
        List<String> urls = new ArrayList<>();
        for (AssetDetail linear : linears()) {
            if (linear.getAction() == null || linear.getAction().getItems() == null) {
                continue;
            }
            for (ActionItem icon : linear.getAction().getItems()) {
                // Only icons whose id is exactly AdChoices, case included, count.
                if (icon != null && "AdChoices".equals(icon.getId()) && icon.getBody() != null
                        && icon.getBody().getTags() != null) {
                    for (BodyTag tag : icon.getBody().getTags()) {
                        urls.add(tag.getValue());
                    }
                }
            }
        }
        ping(urls);
    }

    /**
     * Matches across every linear creative of every step, so the wrapper's and the inline's URLs
     * for the event all go out.
     */
    private void track(String event) {
        List<String> urls = new ArrayList<>();
        for (AssetDetail linear : linears()) {
            if (linear.getChannel() == null || linear.getChannel().getItems() == null) {
                continue;
            }
            for (ChannelItem item : linear.getChannel().getItems()) {
                if (item != null && event.equals(item.getName())) {
                    urls.add(item.getDesc());
                }
            }
        }
        ping(urls);
    }

    /**
     * Creatives of both detail and info of every group, in the extras' order; a fresh list per
     * call.
     */
    private List<AssetDetail> linears() {
        List<AssetDetail> result = new ArrayList<>();
        for (AdExtra extra : extras) {
            AdGroup group = extra == null ? null : extra.getGroup();
            if (group == null) {
                continue;
            }
            addLinears(result, group.getDetail() == null ? null : group.getDetail().getAssets());
            addLinears(result, group.getInfo() == null ? null : group.getInfo().getAssets());
        }
        return result;
    }

    private static void addLinears(List<AssetDetail> out, Assets creatives) {
        if (creatives == null || creatives.getAssets() == null) {
            return;
        }
        for (Asset creative : creatives.getAssets()) {
            // Null creatives and creatives without a detail are skipped.
            if (creative != null && creative.getDetail() != null) {
                out.add(creative.getDetail());
            }
        }
    }

    private static void addRatings(List<String> out, List<Rating> ratings) {
        if (ratings != null) {
            for (Rating rating : ratings) {
                out.add(rating.getText());
            }
        }
    }

    private static void addSources(List<String> out, List<AdSource> sources) {
        if (sources != null) {
            for (AdSource source : sources) {
                out.add(source.getValue());
            }
        }
    }

    private void ping(List<String> urls) {
        // URLs and videoUrl are read now, before the thread starts, so later changes do not affect
        // this batch.
        final List<String> targets = new ArrayList<>();
        for (String url : urls) {
            // Null and empty URLs are dropped here rather than by each collector.
            if (!TextUtils.isEmpty(url)) {
                // [ASSETURI] is filled only once setVideoUrl has given a URL, e.g. v=[ASSETURI]
                // becomes v= followed by the video URL.
                targets.add(videoUrl == null ? url : url.replace("[ASSETURI]", videoUrl));
            }
        }
        // No thread is started when nothing is left to send.
        if (targets.isEmpty()) {
            return;
        }
        // One new thread per batch; URLs go one after another, and a failing one is logged and
        // skipped so the rest still go.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (String url : targets) {
                    try {
                        NetApiClient.getInstance().getPlain(url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, "vast-tracking").start();
    }

    /** One offset tracking event of a linear ad, with its time in ms (-1 when unreadable). */
    public static class Item {
        final ChannelItem media;
        /**
         * The only mutable field; updatePosition sets it so the event is sent once.
         */
        boolean fired;
        final long time;
        final long duration;

        public Item(ChannelItem media, boolean fired, long time, long duration) {
            this.media = media;
            this.fired = fired;
            this.time = time;
            this.duration = duration;
        }
    }
}
