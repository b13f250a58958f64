package com.ss.android.application.article.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.schema.UrlRouter;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.article.comment.CommentItem;
import com.ss.android.application.social.account.client.email.view.EmailLoginTask;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.feed.FeedLoadState;
import com.ss.android.framework.sharedpref.ShadowMMKV;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/** The content a detail page places for the row tapped in the feed: the GIF page and the full-screen video page. */
@RunWith(DetailTestApi.Runner.class)
@Config(shadows = ShadowMMKV.class)
public class DetailPagesTest {
    @Before
    public void holdFrames() {
        ShadowChoreographer.setPaused(true);
    }

    static String article(long id, String videoType, int detailType) {
        return "{\"cell_type\":0,\"group_id\":" + id + ",\"item_id\":" + id + ",\"aggr_type\":1,\"behot_time\":1765500300,"
                + "\"title\":\"Row " + id + "\",\"article_type\":0,\"article_url\":\"https://example.org/a/" + id + "\",\"detail_type\":" + detailType
                + ",\"comment_count\":1,\"video\":{\"id\":\"v" + id + "\",\"type\":\"" + videoType + "\",\"duration\":3,\"title\":\"Clip " + id + "\"}}";
    }

    /** The feed's state as ArticleFeedFragment.onItemClick leaves it, and the intent it starts. */
    static Intent fromFeed(Class<?> page, String category, String articleJson) throws Exception {
        CellRef cell = new CellRef(0, category, category, 1765500300L);
        assertTrue(CellRef.extractArticle(cell, new JSONObject(articleJson)));
        List<CellRef> cells = new ArrayList<>();
        cells.add(cell);
        FeedLoadState state = new FeedLoadState();
        state.articles = cells;
        state.offset = 0;
        AppData.getInstance().putFeedStateWithSuffix(state, 1, category, null);
        return new Intent(RuntimeEnvironment.getApplication(), page).putExtra("list_type", 1)
                .putExtra("category", category).putExtra("from_feed", true);
    }

    /** The page's list lays out its header rows when the window is drawn. */
    static TextView shownText(NewDetailActivity activity, String text) {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        return findText(content(activity).getView(), text);
    }

    static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static Fragment content(NewDetailActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    @Test
    public void gifRowOpensTheGifPageWithItsTitle() throws Exception {
        DetailTestApi.serve("/api/830/article/content/1/8201/8201/1/", "{\"message\":\"success\",\"data\":{\"content\":\"<p>gif</p>\"}}");
        NewDetailActivity activity = Robolectric.buildActivity(NewDetailActivity.class,
                fromFeed(NewDetailActivity.class, "gif_feed", article(8201, "gif", 1))).setup().get();

        DetailTestApi.waitFor(() -> content(activity) instanceof GifDetailFragment && content(activity).getView() != null);
        TextView title = shownText(activity, "Row 8201");
        assertNotNull(title);
        assertTrue(title.getVisibility() == View.VISIBLE);
    }

    @Test
    public void gifPageWhoseInfoFailsToLoadShowsTheNoNetworkState() throws Exception {
        DetailTestApi.serve("/api/830/article/content/1/8202/8202/1/", "{\"message\":\"success\",\"data\":{\"content\":\"<p>gif</p>\"}}");
        NewDetailActivity activity = Robolectric.buildActivity(NewDetailActivity.class,
                fromFeed(NewDetailActivity.class, "gif_feed", article(8202, "gif", 1))).setup().get();
        DetailTestApi.waitFor(() -> content(activity) instanceof GifDetailFragment && content(activity).getView() != null);
        GifDetailFragment gif = (GifDetailFragment) content(activity);
        gif.onArticleInfoLoaded(null, gif.getArticle());
        View page = gif.getView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.retry).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.no_network).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.loading_view_section).getVisibility());
    }

    /** Opens the GIF page of a row with one comment, with comments answered by json; returns the toolbar's comment badge once they loaded. */
    static TextView commentBadgeAfterLoad(long id, String json) throws Exception {
        DetailTestApi.serve("/api/830/article/content/1/" + id + "/" + id + "/1/", "{\"message\":\"success\",\"data\":{\"content\":\"<p>gif</p>\"}}");
        DetailTestApi.serve("/api/830/comment/comments", json);
        NewDetailActivity activity = Robolectric.buildActivity(NewDetailActivity.class,
                fromFeed(NewDetailActivity.class, "gif_feed", article(id, "gif", 1))).setup().get();
        DetailTestApi.waitFor(() -> activity.commentLoaded);
        return activity.findViewById(R.id.action_view_badge);
    }

    @Test
    public void gifPageWhoseCommentsFailToLoadKeepsItsCommentCount() throws Exception {
        TextView badge = commentBadgeAfterLoad(8204, "{\"message\":\"error\"}");
        assertEquals("1", badge.getText().toString());
    }

    @Test
    public void gifPageKeepsItsCommentCountAfterTheCommentsLoad() throws Exception {
        TextView badge = commentBadgeAfterLoad(8205, "{\"message\":\"success\",\"data\":{\"has_more\":false,\"total_count\":1,"
                + "\"data\":[{\"id\":611,\"text\":\"Loop again\",\"user_name\":\"ann\"}]}}");
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
    }

    @Test
    public void fullScreenVideoRowOpensTheVideoPage() throws Exception {
        NewDetailActivity activity = Robolectric.buildActivity(NewVideoDetailActivity.class,
                fromFeed(NewVideoDetailActivity.class, "video_feed", article(8202, "native", 6))).setup().get();

        DetailTestApi.waitFor(() -> content(activity) instanceof VideoDetailFragment && content(activity).getView() != null);
        // the description header above the comments shows the video's title
        TextView title = ((VideoDetailFragment) content(activity)).detailContainer.summaryHolder.titleView;
        assertEquals("Clip 8202", title.getText().toString());
        assertEquals(View.VISIBLE, title.getVisibility());
    }

    static String adCell(int id, String title) {
        return "{\"cell_type\":5,\"ad_id\":" + id + ",\"placement_id\":\"related\",\"ad_data\":{\"id\":" + id
                + ",\"type\":\"web\",\"ad_substyle\":1,\"title\":\"" + title + "\",\"web_url\":\"http://shop.example/" + id + "\"}}";
    }

    @Test
    public void videoPageShowsTheRelatedItemsAndAdsOfItsInfo() throws Exception {
        String related = "[" + article(8211, "native", 6).replace("\"comment_count\"", "\"middle_image\":{\"url\":\"https://example.org/8211.jpg\"},\"comment_count\"")
                + "," + adCell(92, "Related shoes") + ","
                + article(8212, "native", 6).replace("\"comment_count\"", "\"middle_image\":{\"url\":\"https://example.org/8212.jpg\"},\"comment_count\"") + "]";
        DetailTestApi.serve("/api/830/article/full/1/8210/8210/1/", "{\"message\":\"success\",\"data\":"
                + article(8210, "native", 6).replace("\"comment_count\"", "\"related_articles\":" + related + ",\"top_ad\":"
                + adCell(91, "Top shoes") + ",\"bottom_ad\":" + adCell(93, "Bottom shoes") + ",\"comment_count\"") + "}");
        NewDetailActivity activity = Robolectric.buildActivity(NewVideoDetailActivity.class,
                fromFeed(NewVideoDetailActivity.class, "related_feed", article(8210, "native", 6))).setup().get();
        DetailTestApi.waitFor(() -> content(activity) instanceof VideoDetailFragment
                && ((VideoDetailFragment) content(activity)).detailContainer.footerHolder.relatedNewsList.getChildCount() == 3);

        com.ss.android.application.article.detail.holder.ArticleInfoHolder footer =
                ((VideoDetailFragment) content(activity)).detailContainer.footerHolder;
        assertNotNull(findText(footer.relatedNewsList.getChildAt(0), "Row 8211"));
        assertNotNull(findText(footer.relatedNewsList.getChildAt(1), "Related shoes"));
        assertNotNull(findText(footer.relatedNewsList.getChildAt(2), "Row 8212"));
        assertNotNull(findText(footer.topAdView, "Top shoes"));
        assertNotNull(findText(footer.bottomAdView, "Bottom shoes"));
    }

    @Test
    public void deletingOwnCommentOnTheVideoPageAsksAndTellsTheServer() throws Exception {
        DetailTestApi.serve("/api/830/login/email", "{\"message\":\"success\",\"data\":{\"name\":\"Ann\",\"user_id\":42}}");
        DetailTestApi.serve("/api/830/comment/delete_comment", "{\"message\":\"success\",\"data\":{}}");
        // the app's own handling of the new account (AppData.onResult, on the background pool) clears the feed states
        FeedLoadState beforeLogin = new FeedLoadState();
        beforeLogin.offset = 5;
        AppData.getInstance().putFeedStateWithSuffix(beforeLogin, 1, "before_login", null);
        SocialAccountManager accounts = SocialAccountManager.getInstance();
        accounts.loginWithEmail(RuntimeEnvironment.getApplication(), "ann@example.com", "pw", new EmailLoginTask.EmailLoginCallback() {
            @Override
            public void onLoginSuccess() {
            }

            @Override
            public void onLoginFailed(String message) {
            }
        });
        DetailTestApi.waitFor(() -> accounts.isLoggedIn() && accounts.getUserId() == 42L
                && AppData.getInstance().getLocalFeedKey(1, "before_login").offset != 5);

        NewDetailActivity activity = Robolectric.buildActivity(NewVideoDetailActivity.class,
                fromFeed(NewVideoDetailActivity.class, "video_feed2", article(8203, "native", 6))).setup().get();
        DetailTestApi.waitFor(() -> content(activity) instanceof VideoDetailFragment && content(activity).getView() != null);
        CommentItem own = new CommentItem();
        own.mId = 777L;
        own.mUserId = 42L;
        // the comment row's action, as CommentAdapter hands it to the page's CommentActionListener
        ((VideoDetailFragment) content(activity)).onCommentDeleted(own);
        Object dialog = ShadowDialog.getLatestDialog();
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        DetailTestApi.waitFor(() -> DetailTestApi.received("/api/830/comment/delete_comment") == 1);
    }

    @Test
    public void videoLinkOpensTheVideoPageWithTheLinksStartTime() throws Exception {
        DetailTestApi.serve("/api/830/article/full/1/8204/8204/1/", "{\"message\":\"success\",\"data\":"
                + article(8204, "native", 6).replace("\"comment_count\"", "\"content\":\"<p>v</p>\",\"comment_count\"") + "}");
        android.app.Activity from = Robolectric.setupActivity(android.app.Activity.class);
        assertTrue(UrlRouter.getInstance().openUrl(from,
                UrlRouter.getScheme() + "://detail?group_id=8204&item_id=8204&aggr_type=1&detail_type=6", null));
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(NewVideoDetailActivity.class.getName(), intent.getComponent().getClassName());

        NewDetailActivity activity = Robolectric.buildActivity(NewVideoDetailActivity.class, intent).setup().get();
        // the page took the start time the link left for it: it is handed on once
        assertEquals(8204L, activity.getPageListener().groupId);
        assertNull(StartParamCache.take(8204L));
        DetailTestApi.waitFor(() -> content(activity) instanceof VideoDetailFragment);
        assertTrue(DetailTestApi.received("/api/830/article/full/1/8204/8204/1/") > 0);
    }

    @Test
    public void videoOpenedByLinkIsMarkedRead() throws Exception {
        DetailTestApi.serve("/api/830/article/full/1/8207/8207/1/", "{\"message\":\"success\",\"data\":"
                + article(8207, "native", 6).replace("\"comment_count\"", "\"content\":\"<p>v</p>\",\"comment_count\"") + "}");
        android.app.Activity from = Robolectric.setupActivity(android.app.Activity.class);
        assertTrue(UrlRouter.getInstance().openUrl(from,
                UrlRouter.getScheme() + "://detail?group_id=8207&item_id=8207&aggr_type=1&detail_type=6", null));
        NewDetailActivity activity = Robolectric.buildActivity(NewVideoDetailActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        DetailTestApi.waitFor(() -> content(activity) instanceof VideoDetailFragment && content(activity).isResumed());
        // an article never read before is marked read when its page shows
        assertTrue(((VideoDetailFragment) content(activity)).getArticle().mReadTimestamp > 0);
    }

    @Test
    public void youtubeVideoPlaysInTheEmbeddedPlayerOnTheVideoPage() throws Exception {
        NewDetailActivity activity = Robolectric.buildActivity(NewVideoDetailActivity.class,
                fromFeed(NewVideoDetailActivity.class, "yt_feed", article(8205, "youtube", 5))).setup().get();
        DetailTestApi.waitFor(() -> content(activity) instanceof VideoDetailFragment && content(activity).getView() != null);
        VideoDetailFragment page = (VideoDetailFragment) content(activity);
        assertTrue(String.valueOf(page.videoController),
                page.videoController instanceof com.ss.android.application.article.video.YoutubeVideoController);
        assertNotNull(findType(page.getView(), com.pierfrancescosoffritti.youtubeplayer.YouTubePlayerView.class));
    }

    @Test
    public void leechVideoWithAFallbackIdPlaysTheFallbackVideo() throws Exception {
        String leech = article(8206, "leech", 5).replace("\"duration\":3", "\"duration\":3,\"degrade\":{\"type\":1,\"id\":\"enc8206\"}");
        NewDetailActivity activity = Robolectric.buildActivity(NewVideoDetailActivity.class,
                fromFeed(NewVideoDetailActivity.class, "leech_feed", leech)).setup().get();
        DetailTestApi.waitFor(() -> content(activity) instanceof VideoDetailFragment && content(activity).getView() != null);
        VideoDetailFragment page = (VideoDetailFragment) content(activity);
        assertTrue(String.valueOf(page.videoController),
                page.videoController instanceof com.ss.android.application.article.video.degrade.DegradeVideoController);
        com.ss.android.application.article.article.Article playing = page.videoController.getArticle();
        assertEquals("native_encrypt", playing.mVideo.type);
        assertEquals("enc8206", playing.mVideo.id);
    }

    @Test
    public void leechVideoWithAnUnknownFallbackKeepsItsOwnPlayer() throws Exception {
        String leech = article(8208, "leech", 5).replace("\"duration\":3", "\"duration\":3,\"degrade\":{\"type\":3,\"id\":\"x8208\"}");
        NewDetailActivity activity = Robolectric.buildActivity(NewVideoDetailActivity.class,
                fromFeed(NewVideoDetailActivity.class, "leech_unknown_feed", leech)).setup().get();
        DetailTestApi.waitFor(() -> content(activity) instanceof VideoDetailFragment && content(activity).getView() != null);
        com.ss.android.application.article.article.Article playing = ((VideoDetailFragment) content(activity)).videoController.getArticle();
        assertNotNull(playing);
        assertEquals("v8208", playing.mVideo.id);
    }

    @Test
    public void commentListCountsAsAtBottomOnlyAtItsEnd() {
        // the check the video page makes before it asks for the next comments (ArticleUtils.isAtBottom)
        android.app.Activity activity = Robolectric.setupActivity(android.app.Activity.class);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 100; i++) {
            rows.add("Comment " + i);
        }
        ListView list = new ListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
        activity.setContentView(list);
        layOut(list);
        assertFalse(com.ss.android.application.article.article.ArticleUtils.isAtBottom(list));
        list.setSelection(99);
        layOut(list);
        assertTrue(com.ss.android.application.article.article.ArticleUtils.isAtBottom(list));
    }

    static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    static View findType(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findType(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
