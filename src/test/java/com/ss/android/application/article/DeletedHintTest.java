package com.ss.android.application.article;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.LocalApi;
import com.ss.android.application.article.favor.FavoriteActivity;
import com.ss.android.application.article.history.HistoryActivity;
import com.ss.android.application.article.liked.LikedActivity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** A dropped article in the favourites, history or liked list shows the "deleted" hint on its row. */
@RunWith(RobolectricTestRunner.class)
public class DeletedHintTest {

    /**
     * Depth-first search of the view tree for the first TextView whose text has the same
     * characters as the given string; returns null when no view matches.
     */
    private static TextView find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void droppedArticleShowsTheDeletedHintInEachList() throws Exception {
        // Only the article with group_id 7001 is marked dropped. The replace needs the exact
        // spacing "\"group_id\": 7001," from feed.json; if it finds nothing, the feed goes out
        // unchanged and the hint assert fails.
        String feed = new String(Files.readAllBytes(Paths.get("stubs/stubserver/feed.json")), StandardCharsets.UTF_8)
                .replace("\"group_id\": 7001,", "\"group_id\": 7001, \"dropped\": 1,");
        Object[][] screens = {{FavoriteActivity.class, "/api/830/favorites"},
                {HistoryActivity.class, "/api/830/history"}, {LikedActivity.class, "/api/830/liked"}};
        for (Object[] s : screens) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) s[0];
            String path = (String) s[1];
            LocalApi.server().serve(path, feed);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                    .putExtra("detail_source", "{}").putExtra("enterby", "me_tab");
            // The stub server is shared across screens, so requests already received are counted
            // first. The await then waits for this screen's own query.
            int before = LocalApi.server().received(path).size();
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            ShadowLooper.idleMainLooper(60, TimeUnit.MILLISECONDS); // the list's first query is posted 50 ms after resume
            LocalApi.await(path, before + 1);
            RecyclerView list = activity.findViewById(R.id.recycler_view);
            assertTrue(path + " rows", LocalApi.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0));
            // Rows are bound only after the list is measured and laid out. A fixed 480 by 1600
            // frame leaves room for the first rows.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 1600);
            // The expected text is the formatted hint resource, so changing its format or argument
            // changes what the search looks for.
            TextView hint = find(list, activity.getString(R.string.deleted_favor_item, new String(Character.toChars(128584))));
            assertTrue(path + " deleted hint", hint != null && hint.getVisibility() == View.VISIBLE);
        }
    }
}
