package com.ss.android.application.article.dislike.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.article.dislike.ui.ItemEventListener;

public class FeedbackViewHolderFactory {

    /**
     * The returned holder is raw-typed, so callers can bind any ConfigState.
     */
    public static BaseFeedbackViewHolder create(Context context, int type, ViewGroup viewGroup, ItemEventListener listener) {
        switch (type) {
            case 1:
                // attachToRoot is false because RecyclerView attaches the view itself. The parent
                // is passed only so the layout's params are resolved against it.
                View checkViewTitle = LayoutInflater.from(context).inflate(R.layout.negative_feedback_item_check, viewGroup, false);
                return new CheckFeedbackViewHolder(checkViewTitle, context, listener);
            case 2:
                View clickViewTitle = LayoutInflater.from(context).inflate(R.layout.negative_feedback_item_clickable, viewGroup, false);
                return new ClickableFeedbackViewHolder(clickViewTitle, context, listener);
            case 3:
                View copyrightView = LayoutInflater.from(context).inflate(R.layout.negative_feedback_item_text, viewGroup, false);
                return new CopyrightFeedbackViewHolder(copyrightView, context, listener);
            case 4:
                View clickViewItem = LayoutInflater.from(context).inflate(R.layout.negative_feedback_item_clickable, viewGroup, false);
                return new ClickableTitleFeedbackViewHolder(clickViewItem, context, listener);
            case 5:
                View pureTextItem = LayoutInflater.from(context).inflate(R.layout.negative_feedback_item_pure_text, viewGroup, false);
                return new PureTextFeedbackViewHolder(pureTextItem, context, listener);
            case 6:
                View genderView = LayoutInflater.from(context).inflate(R.layout.gender_choose_layout, viewGroup, false);
                return new GenderFeedbackViewHolder(genderView, context, listener);
            default:
                View copyrightView1 = LayoutInflater.from(context).inflate(R.layout.negative_feedback_item_text, viewGroup, false);
                return new CopyrightFeedbackViewHolder(copyrightView1, context, listener);
        }
    }

}
