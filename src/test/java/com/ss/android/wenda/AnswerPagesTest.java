package com.ss.android.wenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.config.ApiEndpoints;
import com.ss.android.framework.sharedpref.ShadowMMKV;
import com.ss.android.wenda.detail.NewAnswerDetailActivity;
import com.ss.android.wenda.editor.ui.AnswerEditorActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import stubserver.StandInServer;

/** The Q&A pages: an answer opened from its entry, and the answer editor posting an answer. */
@RunWith(StandInServer.Runner.class)
@Config(shadows = ShadowMMKV.class)
public class AnswerPagesTest {
    private static final String DETAIL = "/wenda/v1/answer/detail/";

    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static NewAnswerDetailActivity openAnswer(long groupId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewAnswerDetailActivity.class)
                .putExtra("group_id", groupId)
                .putExtra("gd_ext_json", "{\"enter_from\":\"click_feed\"}");
        return Robolectric.buildActivity(NewAnswerDetailActivity.class, intent).setup().get();
    }

    @Test
    public void answerPageShowsTheServersAnswer() throws Exception {
        StandInServer.serve(DETAIL, "{\"err_no\":0,\"data\":{\"answer\":{\"ansid\":\"42\","
                + "\"content\":\"<p>Boil the water first.</p>\",\"user\":{\"uname\":\"Ann\"}}}}");
        final NewAnswerDetailActivity page = openAnswer(42L);

        waitUntil(() -> page.findViewById(R.id.answer_content) != null);
        assertEquals("Boil the water first.", ((TextView) page.findViewById(R.id.answer_content)).getText().toString().trim());
        assertEquals("Ann", ((TextView) page.findViewById(R.id.answer_author)).getText().toString());
        Uri sent = Uri.parse(StandInServer.received(DETAIL).get(0));
        assertEquals("42", sent.getQueryParameter("ansid"));
        JSONObject apiParam = new JSONObject(sent.getQueryParameter("api_param"));
        assertEquals("click_feed", apiParam.getString("enter_from"));
        assertEquals("answer_detail", apiParam.getString("source"));
    }

    @Test
    public void aServerErrorOffersARetry() throws Exception {
        StandInServer.serve(DETAIL, "{\"err_no\":1001,\"err_tips\":\"answer deleted\"}");
        final NewAnswerDetailActivity page = openAnswer(43L);

        waitUntil(() -> page.findViewById(R.id.retry).getVisibility() == View.VISIBLE);
        assertEquals(null, page.findViewById(R.id.answer_content));
    }

    @Test
    public void anAnswerReplyWithoutDataOffersARetry() throws Exception {
        StandInServer.serve(DETAIL, "{\"err_no\":0}");
        final NewAnswerDetailActivity page = openAnswer(44L);

        waitUntil(() -> page.findViewById(R.id.retry).getVisibility() == View.VISIBLE);
        assertEquals(null, page.findViewById(R.id.answer_content));
    }

    @Test
    public void editorKeepsTheDraftWhenRecreated() {
        ActivityController<AnswerEditorActivity> controller = Robolectric.buildActivity(AnswerEditorActivity.class).setup();
        ((EditText) controller.get().findViewById(R.id.answer_edit)).setText("Use a lid");

        controller.recreate();

        assertEquals("Use a lid", ((EditText) controller.get().findViewById(R.id.answer_edit)).getText().toString());
    }

    @Test
    public void editorPostsTheAnswerAndCloses() throws Exception {
        String path = "/wenda/v1/answer/post/";
        StandInServer.serve(path, "{\"err_no\":0,\"data\":{\"ansid\":\"77\"}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnswerEditorActivity.class)
                .putExtra("qid", "5")
                .putExtra("post_answer_url", ApiEndpoints.API_HOST + path);
        final AnswerEditorActivity editor = Robolectric.buildActivity(AnswerEditorActivity.class, intent).setup().get();

        ((EditText) editor.findViewById(R.id.answer_edit)).setText("Use a lid");
        editor.findViewById(R.id.answer_post).performClick();

        waitUntil(editor::isFinishing);
        Uri form = Uri.parse("?" + StandInServer.received(path).get(0).split(" ", 2)[1]);
        assertEquals("5", form.getQueryParameter("qid"));
        assertEquals("Use a lid", form.getQueryParameter("content"));
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals("77", shadowOf(editor).getResultIntent().getStringExtra("ansid"));
    }
}
