package com.ss.android.wenda.editor.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.ss.android.article.pagenewark.R;
import com.ss.android.uilib.toast.ToastUtil;
import com.ss.android.wenda.model.Answer;
import com.ss.android.wenda.network.WendaApiClient;
import com.ss.android.wenda.response.SimpleApiResponse;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Writes an answer to a question and posts it. The editor page's intent names the question: "qid",
 * and "post_answer_url", where its answers are posted (the question's post_answer_url). A posted
 * answer closes the editor with RESULT_OK and the answer's "ansid".
 */
public class AnswerEditorFragment extends Fragment {
    private EditText editView;
    private View postView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.answer_editor_fragment, container, false);
        editView = view.findViewById(R.id.answer_edit);
        postView = view.findViewById(R.id.answer_post);
        postView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                post();
            }
        });
        return view;
    }

    private void post() {
        Activity activity = getActivity();
        // The question comes from the activity's intent, not the fragment's arguments.
        Bundle args = activity == null ? null : activity.getIntent().getExtras();
        String content = editView.getText().toString().trim();
        // Whitespace-only text or missing extras post nothing and leave the button enabled.
        if (args == null || TextUtils.isEmpty(content)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        // A missing qid is sent as an empty string.
        params.put("qid", args.getString("qid", ""));
        params.put("content", content);
        // One post at a time: the button waits for the server's answer.
        postView.setEnabled(false);
        WendaApiClient.getApi().postAnswer(args.getString("post_answer_url"), params)
                .enqueue(new Callback<SimpleApiResponse<Answer>>() {
                    @Override
                    public void onResponse(Call<SimpleApiResponse<Answer>> call, Response<SimpleApiResponse<Answer>> response) {
                        // body() is null for non-2xx HTTP codes, so those show the default failure
                        // text.
                        SimpleApiResponse<Answer> body = response.body();
                        if (body != null && body.isSuccess() && body.data != null) {
                            onPosted(body.data);
                        } else {
                            // The server's err_tips is shown when it has one.
                            onFailed(body == null ? null : body.err_tips);
                        }
                    }

                    @Override
                    public void onFailure(Call<SimpleApiResponse<Answer>> call, Throwable t) {
                        onFailed(null);
                    }
                });
    }

    private void onPosted(Answer answer) {
        ToastUtil.show(R.string.answer_editor_posted, 0);
        Activity activity = getActivity();
        // The answer can arrive after the fragment has left its activity; then nothing is
        // finished.
        if (activity != null) {
            activity.setResult(Activity.RESULT_OK, new Intent().putExtra("ansid", answer.ansid));
            activity.finish();
        }
    }

    private void onFailed(String tips) {
        if (TextUtils.isEmpty(tips)) {
            ToastUtil.show(R.string.answer_editor_post_failed, 0);
        } else {
            ToastUtil.show(tips, 0);
        }
        // Re-enabled so the user can post again after a failure.
        if (postView != null) {
            postView.setEnabled(true);
        }
    }
}
