package com.ss.android.feedback;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ss.android.application.app.core.AppConfig;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.share.base.ShareProvider;
import com.ss.android.detailaction.ShareAction;
import com.ss.android.framework.sharedpref.ShadowMMKV;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** Feedback config: the server's feedback_in_feed_more setting (saved as AppData.applySettings saves it) decides whether an article's "more" panel offers feedback. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class)
public class FeedbackSettingsTest {

    /**
     * Asks the share provider for the article "more" panel's actions. Returns true if the extra
     * row holds an action with id 32.
     */
    static boolean moreOffersFeedback() {
        List<ShareAction> content = new ArrayList<>();
        List<ShareAction> extra = new ArrayList<>();
        ShareProvider.getInstance().fillActions(ShareProvider.ShareActionsGroup.ARTICLE_MORE_FLOAG_DIALOG, content, extra,
                Article.createShareProvider(new Article(3001L, 3002L, 0)));
        for (ShareAction action : extra) {
            if (action.getId() == 32) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void serverSettingDecidesWhetherTheMorePanelOffersFeedback() throws Exception {
        // Before any server setting is saved, the entry is expected to be offered.
        assertTrue(moreOffersFeedback());

        FeedbackSettings.getInstance().saveSettings(AppConfig.parseFromJson(new JSONObject("{\"feedback_in_feed_more\":false}")));
        // The saved setting may reach the panel later, so the check is retried for up to 30 s with
        // the main looper drained each round.
        long end = System.currentTimeMillis() + 30000;
        while (moreOffersFeedback() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertFalse(moreOffersFeedback());
    }
}
