/*
 * Builds and runs a comment list for a live video that the user can close by dragging it away.
 * newInstance stores the article, the keyboard flag, the comment style and the optional source and
 * category in the fragment arguments. readArguments later copies the source and category into the
 * event parameters. The fragment acts as the drag listener of its CommentRootView: it allows a
 * drag only when the list is at its top and no comment detail is open, and it removes itself once
 * the drag finishes.
 */
package com.ss.android.application.article.comment.commentlist.livevideo;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.comment.CommentRootView;
import com.ss.android.application.article.comment.commentdetail.CommentDetailNavigator;
import com.ss.android.application.article.detail.widget.CommentToolBar;
import com.ss.android.application.article.view.ThrottledClickListener;

public class LiveVideoCommentFragment extends CommentSectionFragment implements CommentRootView.DragListener {
    private CommentRootView commentRootView;
    private View.OnClickListener clickListener = new ToolbarClickListener();

    /**
     * enterFrom and categoryName are stored only when non-empty, so readArguments finds them
     * missing rather than blank and adds nothing to the event parameters in that case.
     */
    public static LiveVideoCommentFragment newInstance(Article article, boolean needShowKeyboard, String logExtra,
                                                       String enterFrom, String categoryName) {
        LiveVideoCommentFragment fragment = new LiveVideoCommentFragment();
        Bundle args = buildArguments(article, needShowKeyboard, logExtra);
        if (!TextUtils.isEmpty(enterFrom)) {
            args.putString("key_enter_from", enterFrom);
        }
        if (!TextUtils.isEmpty(categoryName)) {
            args.putString("key_category_name", categoryName);
        }
        fragment.setArguments(args);
        return fragment;
    }

    private static Bundle buildArguments(Article article, boolean needShowKeyboard, String logExtra) {
        Bundle args = new Bundle();
        args.putParcelable("arg_article_summary", new ArticleSummary(article));
        args.putBoolean("show_keyboard", needShowKeyboard);
        // The style value is 2 when the app-wide 440 comment style is on, otherwise 0.
        args.putInt("arg_style", AppData.getInstance().isUse440CommentStyle() ? 2 : 0);
        args.putString("log_extra", logExtra);
        return args;
    }

    @Override
    protected void initComponents() {
        super.initComponents();
        // readArguments and onAfterViewCreated write the same comment_view_position value again.
        eventParamHelper.putString("comment_view_position", "comment_area");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        commentRootView = (CommentRootView) view;
        // On a first-finger ACTION_DOWN the parent is asked not to intercept the rest of the
        // gesture. ACTION_MASK strips the pointer-index bits before the compare. Returning false
        // leaves the event to normal dispatch.
        commentRootView.setOnInterceptTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if( (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });
        commentRootView.setOnDragListener(this);

        // The close button and the add-comment bar share one throttled listener, which switches on
        // the view id.
        view.findViewById(R.id.btn_close).setOnClickListener(clickListener);
        CommentToolBar bar = (CommentToolBar) view.findViewById(R.id.add_comment_bar);
        bar.setOnClickListener(clickListener);

        eventParamHelper.putString("enter_profile_click_by", "detail_page_comment_list");
    }

    /**
     * The extra arguments are read only when the base class accepts its own arguments. Either way
     * the method returns true.
     */
    @Override
    protected boolean readArguments() {
        if (super.readArguments()) {
            Bundle args = getArguments();
            if (args != null) {
                String enterFrom = args.getString("key_enter_from");
                if (!TextUtils.isEmpty(enterFrom)) {
                    eventParamHelper.putString("enter_from", enterFrom);
                }

                String categoryName = args.getString("key_category_name");
                if (!TextUtils.isEmpty(categoryName)) {
                    eventParamHelper.putString("category_name", categoryName);
                }
            }
            eventParamHelper.putString("comment_view_position", "comment_area");
        }
        return true;
    }

    private class ToolbarClickListener extends ThrottledClickListener {
        @Override
        public void onClick(View v, boolean throttled) {
            // A click flagged as throttled is dropped before the id is checked.
            if(throttled) return;

            switch (v.getId()) {
                case R.id.btn_close:
                    commentRootView.showDragView();
                    break;
                case R.id.add_comment_bar:
                    // The editor opens only while the fragment is attached, because a throttled
                    // click can still arrive after removal.
                    if(isAdded()) {
                        openCommentEditor("bottom_bar");
                    }
                    break;
            }
        }
    }

    /**
     * A drag starts only when the fragment is attached, no comment detail fragment is open,
     * isCommentVisible is false and the list is at its top. For example, if the first visible
     * position is 0 but the first completely visible position is 1, row 0 is partly scrolled off
     * and the drag is refused. A value of -1 for the completely visible position still passes the
     * <= 0 test.
     */
    @Override
    public boolean canStartDrag(View dragView) {
        if(!isAdded()) return false;
        if(CommentDetailNavigator.hasDetailFragment(getChildFragmentManager())) {
            return false;
        }
        return !isCommentVisible() && getFirstCompletelyVisiblePosition() <= 0 && getFirstVisiblePosition() == 0;
    }

    @Override
    public void onDragDismissed(View dragView) {
        // Back handling runs first. The fragment is then removed at once with no transition, and
        // state loss is allowed so the removal still works after state has been saved.
        if( isAdded()) {
            onBackPressed();
            getFragmentManager().beginTransaction().setTransition(0).remove(this).commitNowAllowingStateLoss();
        }
    }

    @Override
    protected void onAfterViewCreated() {
        // eventParamHelper is checked for null here, unlike in the other methods.
        if(eventParamHelper != null){
            eventParamHelper.putString("comment_view_position", "comment_area");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_video_comment_fragment;
    }
}
