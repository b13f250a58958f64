/*
 * Hosts the comment detail screen. start packs the reply item, the reply list, the event params as
 * JSON, the current item, a log extra and a keyboard flag into intent extras. onCreate passes
 * those extras unchanged as the arguments of a CommentDetailFragment placed in a FrameLayout built
 * in code. Activity results are forwarded to that fragment. The slide-in animation is applied in
 * onCreate and the slide-out in finish.
 */
package com.ss.android.application.article.detail.newdetail.commentdetail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.ss.android.application.article.comment.CommentItem;
import com.ss.android.application.article.detail.CommentActionHelper;
import com.ss.android.application.article.detail.DetailActionListener;
import com.ss.android.utils.GsonHolder;
import com.ss.android.framework.page.BaseActivity;
import com.ss.android.media.R;

import java.util.ArrayList;

public class CommentDetailActivity extends BaseActivity {

    private Fragment contentFragment;

    /**
     * Both listeners are only read here, not kept: their event params and current item travel in
     * the extras. Both must be non-null because they are dereferenced directly.
     */
    public static void start(Context context, CommentItem replyItem, ArrayList<CommentItem>replyList, boolean showPublish, CommentActionHelper.CommentActionListener commentActionListener, DetailActionListener detailActionListener, String logExtra) {
        Intent intent = new Intent(context, CommentDetailActivity.class);
        Bundle bundle = new Bundle();
        Gson gson = GsonHolder.getGson();
        bundle.putParcelable("ext_comment_item", replyItem);
        bundle.putParcelableArrayList("ext_comment_replies", replyList);
        // A Bundle cannot hold the event params object, so the shared Gson instance turns it into
        // a JSON string.
        bundle.putString("ext_source_param", gson.toJson(detailActionListener.getEventParams(false)));
        bundle.putParcelable("ext_curr_item", commentActionListener.getCurrentItem());
        bundle.putString("log_extra", logExtra);
        bundle.putBoolean("show_keyboard", showPublish);
        intent.putExtras(bundle);
        // An Activity caller gets the result back under request code 0xFF. Any other context
        // cannot start an activity without FLAG_ACTIVITY_NEW_TASK, and that path gets no result.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 0xFF);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The container is created in code and given the fragment_container id, so both the
        // transaction and findFragmentById can target it.
        View view = new FrameLayout(this);
        view.setId(R.id.fragment_container);
        setContentView(view);
        final int colorId = com.ss.android.uilib.R.color.transparent;
        colorHelper.setColor(colorId);

        slideMode = 1;
        applyPendingTransition(com.ss.android.article.pagenewark.R.anim.card_slide_in_from_bottom, 0);
        // On recreation the fragment manager restores the fragment itself, so adding again would
        // stack a duplicate; contentFragment is looked up from the container in that case.
        if (savedInstanceState == null) {
            CommentDetailFragment fragment = new CommentDetailFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).setCustomAnimations(0, 0).commitAllowingStateLoss();
            contentFragment = fragment;

        } else {
            contentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        }

        // -1 is MATCH_PARENT, so the window fills the screen in both directions.
        getWindow().setLayout(-1, -1);
    }
    @Override
    public void finish() {
        super.finish();
        applyPendingTransition(0, com.ss.android.article.pagenewark.R.anim.card_slide_out_to_bottom);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // contentFragment is null when the restored container holds no fragment, and then results
        // stop here.
        if (contentFragment != null) {
            contentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
