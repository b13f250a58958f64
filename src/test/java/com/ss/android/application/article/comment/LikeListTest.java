package com.ss.android.application.article.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.ss.android.application.article.comment.likelist.LikeListFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.ApiStubServer;

/** Who liked a comment: the like list a comment detail opens loads the likers from the comment stats API. */
@RunWith(RobolectricTestRunner.class)
public class LikeListTest {
    static final String STATS = "/api/830/comment/stats";

    private final ApiStubServer server = new ApiStubServer();

    @Before
    public void setUp() throws Exception {
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void likersOfACommentAreListed() throws Exception {
        // digg_count matches the two entries in diggs.
        server.serve(STATS, "{\"message\":\"success\",\"data\":{\"digg_count\":2,\"has_more\":false,\"cursor\":2,\"diggs\":["
                + "{\"user_id\":11,\"user_name\":\"Liker One\",\"user_profile_image_url\":\"\",\"user_verified\":false},"
                + "{\"user_id\":12,\"user_name\":\"Liker Two\",\"user_profile_image_url\":\"\",\"user_verified\":true}]}}");
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        FrameLayout container = new FrameLayout(activity);
        // The fragment is placed by id, so the container must carry android.R.id.custom before
        // showInContainer is called.
        container.setId(android.R.id.custom);
        activity.setContentView(container);
        CommentItem comment = new CommentItem();
        // The request's comment_id and group_id come from this comment's id, 801, and its
        // group_id, 9001.
        comment.parseFromJson(new JSONObject("{\"id\":801,\"text\":\"liked a lot\",\"group_id\":9001,\"digg_count\":2}"));

        LikeListFragment.showInContainer(comment, activity.getSupportFragmentManager(), android.R.id.custom);
        // Runs the fragment transaction so its view and list exist before findViewById.
        shadowOf(Looper.getMainLooper()).idle();
        androidx.recyclerview.widget.RecyclerView list = container.findViewById(com.alvabex.buzzvideo.R.id.comment_list);
        long end = System.currentTimeMillis() + 30000;
        // Assumes the adapter is already set once the fragment's view exists, and waits only for
        // the second liker.
        while (list.getAdapter().getItemCount() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Uri sent = Uri.parse(server.received(STATS).get(0).pathAndQuery);
        assertEquals("801", sent.getQueryParameter("comment_id"));
        assertEquals("9001", sent.getQueryParameter("group_id"));
        // both likers reach the list (rows show avatars through Glide 3: see CommentDetailTest)
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
