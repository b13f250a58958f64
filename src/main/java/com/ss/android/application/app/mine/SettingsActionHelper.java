package com.ss.android.application.app.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ss.android.application.app.display.AppLocalSettingModel;
import com.ss.android.feedback.FeedBackActivity;
import com.alvabex.buzzvideo.R;
import com.ss.android.uilib.base.page.PageState;

/**
 * Actions of the me tab's and the alerts' setting rows: the feedback page and the gender name.
 */
public class SettingsActionHelper {
    private final Context context;

    public SettingsActionHelper(Context context, PageState pageState) {
        this.context = context;
    }

    /** Opens the feedback page, telling it whether a reply is waiting. */
    public void openFeedback(Boolean hasNewFeedback) {
        Intent intent = new Intent(context, FeedBackActivity.class);
        // A null value counts as no new feedback.
        intent.putExtra("has_new_feedback", hasNewFeedback != null && hasNewFeedback);
        intent.putExtra("enter_feedback_position", "me_tab");
        // A context that is not an activity can start one only with NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The name of the gender the user picked (user_gender_id: 1 male, 2 female, otherwise none). */
    public static String getGenderName(Context context) {
        // Any value but 1 or 2, including 0 when nothing was picked, shows "none".
        switch (AppLocalSettingModel.getInstance().userGenderId.get()) {
            case 1:
                return context.getString(R.string.setting_gender_male);
            case 2:
                return context.getString(R.string.setting_gender_female);
            default:
                return context.getString(R.string.setting_gender_none);
        }
    }
}
