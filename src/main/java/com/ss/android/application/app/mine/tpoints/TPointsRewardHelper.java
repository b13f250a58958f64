package com.ss.android.application.app.mine.tpoints;

import android.app.Activity;
import android.widget.Toast;

import com.ss.android.article.pagenewark.R;
import com.ss.android.uilib.toast.ToastUtil;

/**
 * Tells the user the points a task earned.
 */
public class TPointsRewardHelper {

    /** Shows "+points points"; nothing when there is no reward. */
    public void showReward(Integer points, Activity activity) {
        // Null, zero and negative points show no toast; the string takes the count as its one
        // format argument.
        if (points == null || points <= 0) {
            return;
        }
        ToastUtil.showText(activity.getString(R.string.tpoints_reward, points), Toast.LENGTH_SHORT);
    }
}
