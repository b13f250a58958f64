package com.ss.android.feedback;

import static org.junit.Assert.assertEquals;

import android.os.Message;

import com.ss.android.application.app.feedback.FeedbackQuery;
import com.ss.android.framework.handler.MessageHandler2;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ApiStubServer;
import stubserver.SharedApiServer;

/** Feedback fetch and post: the server's answers map to the result codes the screens act on. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackFetchTaskTest {
    static final String LIST = "/api/830/feedback/list";
    static final String POST = "/api/830/feedback/post_message";
    /**
     * Shared with other classes, so each test serves its answer just before the request. A later
     * serve for the same path replaces the earlier answer.
     */
    static ApiStubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = SharedApiServer.get();
    }

    /**
     * Copies are kept because the looper recycles a Message after dispatch, so the original's
     * fields would not last.
     */
    final List<Message> messages = new ArrayList<>();
    // MessageHandler2 holds its callback weakly: the test keeps it
    final MessageHandler2.MessageCallback callback = msg -> messages.add(Message.obtain(msg));
    final MessageHandler2 handler = new MessageHandler2(callback);

    /**
     * run() executes on the test thread. Idling the main looper then delivers the message the task
     * sent to the handler.
     */
    Message fetch(int queryType) {
        new FeedbackFetchTask(handler, RuntimeEnvironment.getApplication(),
                new FeedbackQuery("k", 0L, 0L, -1, 1, queryType)).run();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // Takes the latest message. If no message came, remove(-1) throws
        // IndexOutOfBoundsException.
        return messages.remove(messages.size() - 1);
    }

    Message post(String content) {
        FeedbackDraft draft = new FeedbackDraft();
        draft.appKey = "k";
        draft.content = content;
        new FeedbackFetchTask(handler, RuntimeEnvironment.getApplication(), draft).run();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        return messages.remove(messages.size() - 1);
    }

    @Test
    public void fullLoadStoresTheListAndTheDefaultItem() {
        server.serve(LIST, "{\"message\":\"success\",\"has_more\":false,\"data\":{\"list\":["
                + "{\"id\":7,\"content\":\"a\"},{\"id\":-1,\"content\":\"skipped\"}],"
                + "\"default_item\":{\"id\":0,\"content\":\"welcome\"}}}");
        Message msg = fetch(1);
        // 10 is the success code. Two entries were served but one is kept, because the entry with
        // id -1 is left out.
        assertEquals(10, msg.what);
        FeedbackQuery query = (FeedbackQuery) msg.obj;
        assertEquals(1, query.items.size());
        assertEquals(7L, query.items.get(0).id);
        assertEquals(1, query.defaultItems.size());
        assertEquals("welcome", query.defaultItems.get(0).content);
    }

    @Test
    public void errorAnswersGiveTheirCodes() {
        server.serve(LIST, "{\"message\":\"error\",\"data\":{\"name\":\"session_expired\"}}");
        Message expired = fetch(1);
        // An error answer gives 11. Its arg1 follows data.name: session_expired gives 105, and
        // another name gives 18, checked for query types 4 and 9.
        assertEquals(11, expired.what);
        assertEquals(105, expired.arg1);
        server.serve(LIST, "{\"message\":\"error\",\"data\":{\"name\":\"other\"}}");
        assertEquals(18, fetch(4).arg1);
        assertEquals(18, fetch(9).arg1);

        server.serve(POST, "{\"message\":\"error\",\"data\":{\"name\":\"session_expired\"}}");
        Message posted = post("hello");
        assertEquals(11, posted.what);
        assertEquals(105, posted.arg1);
        server.serve(POST, "{\"message\":\"success\",\"data\":{\"list\":[{\"id\":99,\"content\":\"hello\"}]}}");
        Message ok = post("hello");
        assertEquals(10, ok.what);
        // A successful post gives 10 with arg1 0.
        assertEquals(0, ok.arg1);
    }
}
