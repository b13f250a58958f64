package com.ss.android.application.article.portrait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.LocalApi;
import com.ss.android.application.app.display.AppLocalSettingModel;
import com.ss.android.application.article.favor.FavoriteActivity;
import com.ss.android.application.article.portrait.helper.UserPortraitPresenter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The cold-start survey the main screen asks for (UserPortraitPresenter): the server's questions show in a dialog, once. */
@RunWith(RobolectricTestRunner.class)
public class UserPortraitTest {
    static final String PATH = "/api/830/cold_boot";

    @BeforeClass
    public static void api() {
        LocalApi.server().serve(PATH, "{\"message\":\"success\",\"data\":{"
                + "\"basic\":{\"title\":\"Tell us about you\",\"next_button\":\"Next\",\"skip_button\":\"Skip\","
                + "\"gender\":{\"title\":\"Gender\",\"content\":[{\"id\":1,\"text\":\"Male\"},{\"id\":2,\"text\":\"Female\"}]}},"
                + "\"recommend_user\":{\"title\":\"Follow some writers\",\"next_button\":\"Done\",\"skip_button\":\"Skip\"}}}");
    }

    @Test
    public void surveyShowsTheServersQuestionsOnce() throws Exception {
        // FavoriteActivity only serves as the presenter's host, given the detail_source extra the
        // other tests give it.
        FavoriteActivity page = Robolectric.buildActivity(FavoriteActivity.class,
                new Intent().putExtra("detail_source", "{}")).setup().get();
        new UserPortraitPresenter(page).requestUserPortrait();
        LocalApi.await(PATH, 1);
        // Checking the title view as well rules out an unrelated dialog; the survey shows only
        // after the cold_boot response.
        assertTrue(LocalApi.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.base_selection_title) != null));
        Dialog survey = ShadowDialog.getLatestDialog();
        assertEquals("Tell us about you", ((TextView) survey.findViewById(R.id.base_selection_title)).getText().toString());
        // The shown-once flag must already be set while the dialog is up, so a later request does
        // not ask again.
        assertTrue(AppLocalSettingModel.getInstance().hasShownUserInfoCollectionDialog.getValue());

        // Skip on the basic page moves on to the recommend page; only skipping that one too closes
        // the dialog.
        survey.findViewById(R.id.base_selection_skip).performClick();
        survey.findViewById(R.id.recommend_user_skip).performClick();
        assertFalse(survey.isShowing());
    }
}
