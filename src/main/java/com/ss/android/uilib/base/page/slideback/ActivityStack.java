/*
 * Keeps an app-wide list of live activities in creation order, so a page can find the activity
 * created before it. register hooks Application lifecycle callbacks: creation appends an activity
 * and destruction removes it. Activities that implement SlideExempt are never recorded.
 * getPreviousActivity walks the list from newest to oldest, so register has to run before any
 * lookup can return an activity.
 */
package com.ss.android.uilib.base.page.slideback;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.Nullable;

import java.util.LinkedList;

public final class ActivityStack {
    /**
     * Oldest entry first; the last element is the most recently created recorded activity.
     */
    private static LinkedList<Activity> activities = new LinkedList<>();

    public static void register(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (!(activity instanceof SlideExempt)) {
                    activities.remove(activity);
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                if (!(activity instanceof SlideExempt)) {
                    // Removing before adding keeps a single entry per instance and moves it to the
                    // end if its creation is reported again.
                    activities.remove(activity);
                    activities.add(activity);
                }
            }
        });
    }

    @Nullable
    public static Activity getPreviousActivity(Activity current) {
        boolean hasPrevious = false;
        // Scans from the newest entry backward; after current is found, the first older entry that
        // is not finishing is returned. Example: with [A, B, C], current C and B finishing, the
        // result is A. If current is absent or nothing older qualifies, the result is null.
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (hasPrevious) {
                Activity tmp = activities.get(i);
                // 跳过正在结束的Activity，继续向前查找
                if (tmp != null && !tmp.isFinishing()) {
                    return tmp;
                }
            } else if (activities.get(i) == current) {
                hasPrevious = true;
            }
        }
        return null;
    }

    @Nullable
    public static Activity getTopActivity() {
        // LinkedList.getLast throws NoSuchElementException on an empty list, hence the isEmpty
        // check.
        return activities.isEmpty() ? null : activities.getLast();
    }
}
