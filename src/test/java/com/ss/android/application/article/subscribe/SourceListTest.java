package com.ss.android.application.article.subscribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.android.application.LocalApi;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The explore page (source categories) and a profile's followers list, opened through ClassRefs (set at the start). */
@RunWith(RobolectricTestRunner.class)
public class SourceListTest {
    /**
     * The same path is used both for the stub and for reading back the requests it received.
     */
    static final String PATH = "/api/830/user/profile/follower";

    @BeforeClass
    public static void api() {
        // has_more is false, so the list asks for one page only. User 501 is not followed and 502
        // is followed.
        LocalApi.server().serve(PATH, "{\"message\":\"success\",\"data\":{\"cursor\":2,\"has_more\":false,\"data\":["
                + "{\"user_id\":501,\"name\":\"Ann Reader\",\"is_following\":0},"
                + "{\"user_id\":502,\"name\":\"Bo Writer\",\"is_following\":1}]}}");
        // Science (31) is a top category and lists its source Lab Notes (901). Gardening (32)
        // comes only through the collapsed group, and its id is what the category test expects.
        LocalApi.server().serve("/api/830/subscription/media_category", "{\"message\":\"success\",\"data\":{\"top\":["
                + "{\"id\":31,\"name\":\"Science\",\"has_more\":true,\"source\":[{\"source_id\":901,\"source_name\":\"Lab Notes\"}]}],"
                + "\"collapse\":[{\"title\":\"More topics\",\"category\":[{\"id\":32,\"name\":\"Gardening\"}]}]}}");
    }

    /**
     * Finds a TextView whose characters equal the text exactly, at any depth. contentEquals
     * compares styled text by its characters.
     */
    static boolean shows(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * setClass replaces any component the intent already names, so an intent taken from
     * getNextStartedActivity opens in the given class. The cast is unchecked, so screen must be an
     * Activity subclass.
     */
    @SuppressWarnings("unchecked")
    static Activity open(Class<?> screen, Intent intent) {
        return Robolectric.buildActivity((Class<? extends Activity>) screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    /**
     * Measures and lays out again on every call, so rows bound after a late response get created.
     * Returns true only when every text is on screen. It is meant to be polled through
     * LocalApi.until.
     */
    static boolean laidOutShows(Activity page, String... texts) {
        View decor = page.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 1600);
        for (String text : texts) {
            if (!shows(decor, text)) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void explorePageShowsTheSourceCategories() throws Exception {
        Activity explore = open(ClassRefs.secondClass, new Intent());
        LocalApi.await("/api/830/subscription/media_category", 1);
        assertTrue(LocalApi.until(() -> laidOutShows(explore, "Science", "Lab Notes", "Gardening")));
    }

    @Test
    public void followersListShowsTheServersUsers() throws Exception {
        Intent intent = new Intent()
                .putExtra("category_name", "").putExtra("category_id", -1).putExtra("is_follower", true)
                .putExtra("user_id", 77L).putExtra("user_name", "Someone").putExtra("is_myself", false);
        // The stub server may keep requests from earlier tests, so the request this test sends is
        // the one at index before.
        int before = LocalApi.server().received(PATH).size();
        Activity list = open(ClassRefs.firstClass, intent);
        String sent = LocalApi.await(PATH, before + 1).get(before).pathAndQuery;
        // The user_id extra has to reach the request's query.
        assertEquals("77", Uri.parse(sent).getQueryParameter("user_id"));
        assertTrue(LocalApi.until(() -> laidOutShows(list, "Ann Reader", "Bo Writer")));
    }

    /**
     * Unlike rowWithText, this returns null when the TextView has no RecyclerView ancestor.
     */
    static View rowOf(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            while (v != null && !(v.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
                v = v.getParent() instanceof View ? (View) v.getParent() : null;
            }
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = rowOf(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The source tile (ancestor with the follow badge) that shows the text. */
    static View tileOf(View v, String text) {
        // Starts at the TextView itself and walks up. Returns null if the text is absent or no
        // ancestor holds the follow badge.
        for (View at = findText(v, text); at != null; at = at.getParent() instanceof View ? (View) at.getParent() : null) {
            if (at.findViewById(com.alvabex.buzzvideo.R.id.subscribe_source_follow_status) != null) {
                return at;
            }
        }
        return null;
    }

    static View findText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void exploreCategoryOpensItsSourceList() throws Exception {
        LocalApi.server().serve("/api/830/subscription/media_collection", "{\"message\":\"success\",\"data\":{"
                + "\"has_more\":false,\"next_cursor\":0,\"source\":[{\"source_id\":951,\"source_name\":\"Seed Savers\"}]}}");
        Activity explore = open(ClassRefs.secondClass, new Intent());
        assertTrue(LocalApi.until(() -> laidOutShows(explore, "Gardening")));
        View name = findText(explore.getWindow().getDecorView(), "Gardening");
        // Climbs from the label to the nearest ancestor with a click listener. It throws if it
        // reaches a parent that is not a View before finding one.
        while (!name.hasOnClickListeners()) {
            name = (View) name.getParent();
        }
        name.performClick();
        Intent next = org.robolectric.Shadows.shadowOf(explore).getNextStartedActivity();
        // 32 is Gardening's id in the category stub.
        assertEquals(32L, next.getLongExtra("category_id", 0));

        // Opens whatever class the category click named, so the test follows the real target
        // screen.
        Activity sources = open(Class.forName(next.getComponent().getClassName()), next);
        String sent = LocalApi.await("/api/830/subscription/media_collection", 1).get(0).pathAndQuery;
        assertEquals("32", Uri.parse(sent).getQueryParameter("category_id"));
        assertTrue(LocalApi.until(() -> laidOutShows(sources, "Seed Savers")));
    }

    @Test
    public void explorePagesFollowBadgeFollowsTheSource() throws Exception {
        LocalApi.server().serve("/api/830/action/push", "{\"message\":\"success\"}");
        Activity explore = open(ClassRefs.secondClass, new Intent());
        assertTrue(LocalApi.until(() -> laidOutShows(explore, "Lab Notes")));
        View badge = tileOf(explore.getWindow().getDecorView(), "Lab Notes").findViewById(com.alvabex.buzzvideo.R.id.subscribe_source_follow_status);
        // Both follow tests post to the same path, so only requests after this count are this
        // click's.
        int before = LocalApi.server().received("/api/830/action/push").size();
        badge.performClick();

        String body = LocalApi.await("/api/830/action/push", before + 1).get(before).body;
        // The body must name the subscribe action and Lab Notes' source id 901.
        assertTrue(body, body.contains("\"subscribe\"") && body.contains("901"));
        assertTrue(LocalApi.until(() -> SubscribeManager.getInstance().isSubscribed(901L)));
        // Once followed, the badge no longer takes clicks.
        assertTrue(!badge.isClickable());
    }

    @Test
    public void aRowsFollowButtonFollowsThatUser() throws Exception {
        LocalApi.server().serve("/api/830/action/push", "{\"message\":\"success\"}");
        Intent intent = new Intent()
                .putExtra("category_name", "").putExtra("category_id", -1).putExtra("is_follower", true)
                .putExtra("user_id", 78L).putExtra("user_name", "Someone").putExtra("is_myself", false);
        Activity list = open(ClassRefs.firstClass, intent);
        assertTrue(LocalApi.until(() -> laidOutShows(list, "Ann Reader")));
        TextView follow = rowOf(list.getWindow().getDecorView(), "Ann Reader").findViewById(com.alvabex.buzzvideo.R.id.follow_btn);
        // Ann Reader comes with is_following 0, so the button starts with the follow label.
        assertEquals(list.getString(com.alvabex.buzzvideo.R.string.subscribe_follow), follow.getText().toString());
        int before = LocalApi.server().received("/api/830/action/push").size();
        follow.performClick();

        String body = LocalApi.await("/api/830/action/push", before + 1).get(before).body;
        assertTrue(body, body.contains("\"subscribe\"") && body.contains("501"));
        // Both the manager's state and the button label have to change.
        assertTrue(LocalApi.until(() -> SubscribeManager.getInstance().isSubscribed(501L)
                && list.getString(com.alvabex.buzzvideo.R.string.subscribe_following).contentEquals(follow.getText())));
    }
}
