package com.alvabex.feature.fantasy.feature.question;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.alvabex.feature.fantasy.base.FantasyResultCallback;
import com.alvabex.feature.fantasy.model.AnswerItem;
import com.alvabex.feature.fantasy.model.GameState;
import com.alvabex.feature.fantasy.model.QuestionBatch;

import java.util.ArrayList;
import java.util.List;

/**
 * The guide's sample question: its options first, then the sample result with the right option
 * marked as the player's choice (the guide has the player tap it).
 */
public class GuideOptionAdapter extends RecyclerView.Adapter<OptionAdapter.OptionHolder> {

    private final Context context;
    private final List<AnswerItem> options = new ArrayList<>();
    private QuestionBatch result;
    private FantasyResultCallback liveRootView;

    public GuideOptionAdapter(Context context) {
        this.context = context;
    }

    public void setLiveRootView(FantasyResultCallback liveRootView) {
        this.liveRootView = liveRootView;
    }

    public void reset() {
        options.clear();
        result = null;
        notifyDataSetChanged();
    }

    /**
     * question must not be null. Null options leave the list empty.
     */
    public void showQuestion(GameState question) {
        options.clear();
        // A new question clears the earlier result, so rows bind without counts.
        result = null;
        if (question.options != null) {
            options.addAll(question.options);
        }
        notifyDataSetChanged();
    }

    public void showResult(QuestionBatch batch) {
        options.clear();
        // The batch's own options replace the list, so each row is its own result.
        if (batch.options != null) {
            options.addAll(batch.options);
        }
        result = batch;
        notifyDataSetChanged();
    }

    public boolean isResultShown() {
        return result != null;
    }

    @Override
    public OptionAdapter.OptionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return OptionAdapter.OptionHolder.create(context, parent);
    }

    @Override
    public void onBindViewHolder(OptionAdapter.OptionHolder holder, int position) {
        AnswerItem item = options.get(position);
        // Once the result is in, every row carries its counts and only the correct one is marked
        // chosen. Before that, no row shows counts.
        holder.bind(item, result != null ? item : null, result != null && item.correct);
    }

    @Override
    public int getItemCount() {
        return options.size();
    }
}
