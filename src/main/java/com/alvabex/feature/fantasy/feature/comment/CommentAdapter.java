package com.alvabex.feature.fantasy.feature.comment;

import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvabex.feature.fantasy.model.CommentItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The live room's comment list: each row shows the writer's name and the comment.
 */
public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.Holder> {

    private final List<CommentItem> comments = new ArrayList<>();

    /** Appends the comments; true when at least one was added. */
    public boolean addComments(List<CommentItem> newComments) {
        if (newComments == null || newComments.isEmpty()) {
            return false;
        }
        int start = comments.size();
        comments.addAll(newComments);
        notifyItemRangeInserted(start, newComments.size());
        return true;
    }

    /** Time of the newest comment shown, 0 while the list is empty. */
    public long getLastTimestamp() {
        long last = 0;
        for (CommentItem comment : comments) {
            last = Math.max(last, comment.timestamp);
        }
        return last;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        CommentItem comment = comments.get(position);
        String name = comment.user == null || TextUtils.isEmpty(comment.user.userName) ? "" : comment.user.userName + ": ";
        ((TextView) holder.itemView).setText(name + (comment.content == null ? "" : comment.content));
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(TextView itemView) {
            super(itemView);
        }
    }
}
