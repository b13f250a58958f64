package com.ss.android.uilib.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.detail.DetailTestApi;
import com.ss.android.application.article.detail.GifDetailFragment;
import com.ss.android.application.article.detail.NewDetailActivity;
import com.ss.android.application.article.feed.FeedLoadState;
import com.ss.android.framework.sharedpref.ShadowMMKV;

import java.time.Duration;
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

/** The like buttons of a detail page (the bottom toolbar's) and of its comments: a tap selects them with their animation, which ends on the liked image. */
@RunWith(DetailTestApi.Runner.class)
@Config(shadows = ShadowMMKV.class)
public class ActionButtonsTest {
    @Before
    public void holdFrames() {
        // the detail page's frames are run as the test moves the clock (as in DetailPagesTest)
        ShadowChoreographer.setPaused(true);
    }

    /** The GIF detail page of one article, opened from a feed row as ArticleFeedFragment.onItemClick does. */
    static NewDetailActivity gifPage(long id) throws Exception {
        String category = "gif_" + id;
        // A category built from the id keeps each page's feed state apart from the other tests'.
        CellRef cell = new CellRef(0, category, category, 1765500300L);
        // The row must parse; its group_id and item_id are the ids repeated in the content path
        // served below.
        assertTrue(CellRef.extractArticle(cell, new JSONObject("{\"cell_type\":0,\"group_id\":" + id + ",\"item_id\":" + id
                + ",\"aggr_type\":1,\"behot_time\":1765500300,\"title\":\"Row " + id + "\",\"article_type\":0,"
                + "\"article_url\":\"https://example.org/a/" + id + "\",\"detail_type\":1,\"comment_count\":1,"
                + "\"video\":{\"id\":\"v" + id + "\",\"type\":\"gif\",\"duration\":3,\"title\":\"Clip " + id + "\"}}")));
        List<CellRef> cells = new ArrayList<>();
        cells.add(cell);
        FeedLoadState state = new FeedLoadState();
        state.articles = cells;
        state.offset = 0;
        // The page reads its article from the feed state stored under this category with list type
        // 1, so the intent's extras must match both.
        AppData.getInstance().putFeedStateWithSuffix(state, 1, category, null);
        // The id appears twice, once as group_id and once as item_id.
        DetailTestApi.serve("/api/830/article/content/1/" + id + "/" + id + "/1/", "{\"message\":\"success\",\"data\":{\"content\":\"<p>gif</p>\"}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewDetailActivity.class).putExtra("list_type", 1)
                .putExtra("category", category).putExtra("from_feed", true);
        NewDetailActivity activity = Robolectric.buildActivity(NewDetailActivity.class, intent).setup().get();
        // The content fragment arrives after setup, so the test waits until it is the GIF one and
        // has its view.
        DetailTestApi.waitFor(() -> content(activity) instanceof GifDetailFragment && content(activity).getView() != null);
        return activity;
    }

    static Fragment content(NewDetailActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    @Test
    public void tapOnTheToolbarsLikePopsAPlusOneAndAnimatesToTheLikedImage() throws Exception {
        NewDetailActivity activity = gifPage(8401);
        AnimationImageView like = activity.findViewById(R.id.bottom_dig_img);
        assertFalse(like.isSelected());

        // one frame: the window's first traversal attaches and lays out the page
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        // Taps before the first traversal would reach a page that is not yet laid out.
        like.performClick();
        assertTrue("the like button does not animate", like.isAnimating());
        // the page's digg (DiggBuryController) pops a "+1" over the page
        PopupWindow plusOne = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue("no +1 pops up", plusOne != null && plusOne.isShowing());
        runToEnd(like);
        // the +1's scale-in and fade take 400 ms
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse("the +1 stays after its animation", plusOne.isShowing());
        assertTrue(like.isSelected());
        // The like button ends on the liked image, not just in the selected state.
        assertEquals(R.drawable.vector_feed_toolbar_like1, shadowOf(like.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void tapOnACommentsLikeCountsItAndAnimatesToTheLikedImage() throws Exception {
        DetailTestApi.serve("/api/830/comment/comments", "{\"message\":\"success\",\"data\":{\"has_more\":false,\"total_count\":1,"
                + "\"data\":[{\"id\":601,\"text\":\"Lovely loop\",\"user_name\":\"ann\",\"user_id\":7,\"digg_count\":4}]}}");
        NewDetailActivity activity = gifPage(8402);
        View root = content(activity).getView();
        // The layout is forced on each check because frames are paused and the comment rows appear
        // only after a layout pass.
        DetailTestApi.waitFor(() -> {
            layout(activity);
            return row(root, "Lovely loop") != null;
        });
        DetailActionItemView digg = row(root, "Lovely loop").findViewById(R.id.dig_view);
        assertNotNull(digg);
        assertFalse(digg.isSelected());
        // The served digg_count of 4 shows as "4". The tap must raise it to "5".
        assertNotNull(find(digg, "4"));

        digg.performClick();
        assertTrue(digg.isSelected());
        AnimationImageView icon = (AnimationImageView) digg.getImageView();
        assertTrue("the comment's like does not animate", icon.isAnimating());
        assertNotNull("the count does not go up", find(digg, "5"));
        runToEnd(icon);
        // The selection stays after the animation ends, on both the item and its icon.
        assertTrue(digg.isSelected() && icon.isSelected());
        assertEquals(R.drawable.vector_feed_toolbar_like1, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertNotNull(find(digg, "5"));
    }

    /** Moves the clock frame by frame and steps the icon's running animation as each drawn frame does, until its fade-out and fade-in end. */
    static void runToEnd(AnimationImageView icon) {
        // The loop runs at most 100 frames of 16 ms, which is 1.6 s of clock. An animation running
        // longer fails the assert below.
        for (int frame = 0; frame < 100 && icon.isAnimating(); frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            if (icon.getAnimation() != null) {
                // With frames paused nothing draws the icon, so its animation is stepped here at
                // the current animation time. Without this step isAnimating would not turn false.
                icon.getAnimation().getTransformation(AnimationUtils.currentAnimationTimeMillis(), new Transformation());
            }
        }
        assertFalse("the animation does not end", icon.isAnimating());
    }

    static void layout(NewDetailActivity activity) {
        View decor = activity.getWindow().getDecorView();
        // Exact 1080 x 1920 specs give the page a screen-sized area to lay its rows out in.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
    }

    /** The comment row (the nearest view around the text that holds a dig_view) that shows the text. */
    static View row(View root, String text) {
        View view = find(root, text);
        // Climbs from the text's view through its parents until one contains a dig_view. Returns
        // null when the text is absent or no ancestor holds one.
        while (view != null && view.findViewById(R.id.dig_view) == null) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return view;
    }

    private static View find(View view, String text) {
        // Depth-first, returning the first TextView whose text equals the given text.
        // contentEquals compares with any CharSequence, including styled text.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
