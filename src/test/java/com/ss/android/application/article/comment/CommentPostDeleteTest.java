package com.ss.android.application.article.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.comment.action.CommentDeleteHelper;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ApiStubServer;

/** Posting a comment or reply (PostCommentThread, as CommentInputDialog.submit starts it) and deleting one (CommentDeleteHelper). */
@RunWith(RobolectricTestRunner.class)
public class CommentPostDeleteTest {
    static final String POST = "/api/830/comment/post_comment";
    static final String DELETE = "/api/830/comment/delete_comment";

    private final ApiStubServer server = new ApiStubServer();
    private Message answer;
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            answer = Message.obtain(msg);
        }
    };

    @Before
    public void setUp() throws Exception {
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void awaitAnswer() throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (answer == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("no answer", answer);
    }

    private static List<ApiStubServer.Received> await(ApiStubServer server, String path) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (server.received(path).isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return server.received(path);
    }

    @Test
    public void replyIsPostedAndComesBackAsComment() throws Exception {
        server.serve(POST, "{\"message\":\"success\",\"data\":{\"id\":88,\"text\":\"Agreed\",\"user_name\":\"me\"}}");
        Application app = RuntimeEnvironment.getApplication();
        Article article = new Article(9001L, 9002L, 1);
        new PostCommentThread(app, handler, "Agreed", article, 9001L, "comment", false, 3, 77L).start();
        awaitAnswer();

        assertEquals(1009, answer.what);
        assertEquals(3, answer.arg2);
        CommentItem posted = (CommentItem) answer.obj;
        assertEquals(88L, posted.mId);
        assertEquals(9001L, posted.mGroupId);
        JSONObject body = new JSONObject(server.received(POST).get(0).body);
        assertEquals(9002L, body.getLong("item_id"));
        assertEquals("Agreed", body.getString("text"));
        assertEquals(77L, body.getLong("reply_to_comment_id"));
    }

    @Test
    public void postFailuresCarryTheirCode() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server.serve(POST, "{\"message\":\"error\",\"data\":{\"name\":\"session_expired\"}}");
        new PostCommentThread(app, handler, "Hi", new Article(1L, 1L, 1), 1L, "comment", false, 0, 0L).start();
        awaitAnswer();
        assertEquals(1010, answer.what);
        assertEquals(105, answer.arg1);

        answer = null;
        server.serve(POST, "{\"message\":\"error\",\"data\":{\"name\":\"too_fast\"}}");
        new PostCommentThread(app, handler, "Hi", new Article(1L, 1L, 1), 1L, "comment", false, 0, 0L).start();
        awaitAnswer();
        assertEquals(1010, answer.what);
        assertEquals(18, answer.arg1);
    }

    @Test
    public void deleteSendsTheCommentId() throws Exception {
        server.serve(DELETE, "{\"message\":\"success\",\"data\":{}}");
        CommentDeleteHelper.getInstance().deleteComment(4242L);
        List<ApiStubServer.Received> sent = await(server, DELETE);
        assertEquals(4242L, new JSONObject(sent.get(0).body).getLong("comment_id"));
    }

    @Test
    public void deleteAnswersTellSuccessFromFailure() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server.serve(DELETE, "{\"message\":\"success\",\"data\":{\"dongtai_id\":12,\"dongtai_comment_id\":5,\"reply_dongtai_id\":6}}");
        new DeleteCommentThread(app, handler, 31L, 4, false).start();
        awaitAnswer();
        DeleteCommentThread.DeleteResult ok = (DeleteCommentThread.DeleteResult) answer.obj;
        assertEquals(10001, answer.what);
        assertEquals(0, ok.errorCode);
        assertEquals(Long.valueOf(12), ok.deletedDongtaiIds.get(0));
        assertEquals(Long.valueOf(6), ok.deletedReplyPairs.get(0).first);

        answer = null;
        server.serve(DELETE, "{\"message\":\"error\",\"data\":{\"name\":\"no_permission\"}}");
        new DeleteCommentThread(app, handler, 32L, 4, false).start();
        awaitAnswer();
        DeleteCommentThread.DeleteResult failed = (DeleteCommentThread.DeleteResult) answer.obj;
        assertEquals(18, failed.errorCode);
        assertEquals("no_permission", failed.name);
    }

    @Test
    public void submittingAWriteBoxWithNoItemJustClosesIt() {
        // as CommentPostController opens the box for a new comment while signed out, where its item may be null
        CommentInputDialog dialog = new CommentInputDialog(Robolectric.setupActivity(Activity.class), null, 0, false, null);
        dialog.setPendingAction(1);
        dialog.showComment(null, "", null, "comment_area");
        shadowOf(Looper.getMainLooper()).idle();
        dialog.submit();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
