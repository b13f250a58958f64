/*
 * Sends selected analytics events to the debug log. An event whose tag name is in a fixed list has
 * its string form written by EventDebugger on a background scheduler; every other event, or null,
 * is ignored.
 */
package com.ss.android.framework.statistic.monitor;

import com.ss.android.framework.debug.EventDebugger;
import com.ss.android.framework.statistic.event.BaseV3Event;
import com.ss.android.framework.threadpool.ThreadPools;

import java.util.Arrays;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class TagFilter {
    private static List<String> tagNames = Arrays.asList("cold_app_launch_duration", "main_page_launch_duration", "refresh_result", "video_stall", "video_load", "video_stall_unique",
            "publish_gallery_post_result", "login_result", "ugc_post_network", "ugc_post_compress", "ugc_post_result");

    public static void filterEvent(final BaseV3Event baseEvent) {
        if (baseEvent != null) {
            String tagName = baseEvent.getTagName();
            if (!tagNames.contains(tagName)) {
                return;
            }
            // The Observable emits nothing. Subscribing only runs the log call on the background
            // scheduler, which keeps toString and logging off the caller's thread.
            Observable.create(new Observable.OnSubscribe<Object>() {
                @Override
                public void call(Subscriber<? super Object> subscriber) {
                    EventDebugger.log(baseEvent.toString());
                }
            }).subscribeOn(ThreadPools.backgroundScheduler()).subscribe();
        }
    }
}
