package com.alvabex.feature.fantasy.feature.question;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.alvabex.feature.fantasy.R;
import com.alvabex.feature.fantasy.base.FantasyResultCallback;
import com.alvabex.feature.fantasy.feature.FantasyController;
import com.alvabex.feature.fantasy.model.AnswerItem;
import com.alvabex.feature.fantasy.model.GameState;
import com.alvabex.feature.fantasy.model.QuestionBatch;

import java.util.ArrayList;
import java.util.List;

/**
 * The live question's options: while the question is open a tap answers it (once, and only while
 * the player is in the game); once the result is in, each row shows its count and share.
 */
public class OptionAdapter extends RecyclerView.Adapter<OptionAdapter.OptionHolder> {

    /** One option row, filled by OptionBinder. */
    public static class OptionHolder extends RecyclerView.ViewHolder {
        final OptionBinder binder;

        public OptionHolder(View itemView) {
            super(itemView);
            binder = new OptionBinder(itemView);
        }

        /** Shows the option's text, and its result when one is given. */
        void bind(AnswerItem item, AnswerItem result, boolean chosen) {
            binder.setText(item.text);
            // The selected state follows chosen for the row's drawing.
            itemView.setSelected(chosen);
            if (result != null) {
                binder.setCount(result.count);
                binder.setRatio(result.ratio);
                // Only a chosen option that is wrong gets the wrong-choice colour. Every other row
                // gets type 0.
                binder.setType(chosen && !result.correct ? OptionBinder.TYPE_WRONG_CHOICE : 0);
            } else {
                // Holders are recycled from rows that showed a result, so the bar and count are
                // cleared here.
                binder.setRatio(0f);
                ((android.widget.TextView) itemView.findViewById(R.id.option_count)).setText(null);
            }
        }

        static OptionHolder create(Context context, ViewGroup parent) {
            // attachToRoot is false because RecyclerView adds the row itself.
            return new OptionHolder(LayoutInflater.from(context).inflate(R.layout.fantasy_item_option, parent, false));
        }
    }

    private final Context context;
    private final List<AnswerItem> options = new ArrayList<>();
    private QuestionBatch result;
    /**
     * The player's answer: at most one per question, cleared by reset and startQuestion.
     */
    private AnswerItem chosen;
    private FantasyResultCallback liveRootView;

    public OptionAdapter(Context context) {
        this.context = context;
    }

    public void setLiveRootView(FantasyResultCallback liveRootView) {
        this.liveRootView = liveRootView;
    }

    public void reset() {
        options.clear();
        result = null;
        chosen = null;
        notifyDataSetChanged();
    }

    /** Shows the options of the question being asked, open for an answer. */
    public void startQuestion() {
        GameState question = FantasyController.getInstance().getGameState();
        options.clear();
        result = null;
        chosen = null;
        // With no game state the list stays empty.
        if (question != null && question.options != null) {
            options.addAll(question.options);
        }
        notifyDataSetChanged();
    }

    /** Shows the last question's result, with the player's answer marked, when rejoining. */
    public void restoreResult() {
        QuestionBatch batch = FantasyController.getInstance().getQuestionBatch();
        if (batch == null || batch.options == null) {
            return;
        }
        // Keeps the options already shown; only an empty list takes the batch's. Rows then find
        // their counts by id in resultOf.
        if (options.isEmpty()) {
            options.addAll(batch.options);
        }
        result = batch;
        // chosen stays null when the player did not answer.
        chosen = FantasyController.getInstance().getSelectedAnswer();
        notifyDataSetChanged();
    }

    @Override
    public OptionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return OptionHolder.create(context, parent);
    }

    @Override
    public void onBindViewHolder(final OptionHolder holder, int position) {
        final AnswerItem item = options.get(position);
        // Matched by id, so an answer held by the controller marks the row even when it is another
        // object.
        holder.bind(item, resultOf(item), chosen != null && chosen.id == item.id);
        // Set again at each bind; the listener keeps this position's item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FantasyController controller = FantasyController.getInstance();
                // Taps are ignored once an answer is chosen or a result is in. They are also
                // ignored when the question is not active or isAlive() is false.
                if (chosen != null || result != null || !controller.isQuestionActive() || !controller.isAlive()) {
                    return;
                }
                chosen = item;
                controller.selectAnswer(item);
                // The whole list redraws so the chosen row shows as selected.
                notifyDataSetChanged();
            }
        });
    }

    /**
     * null when there is no result or the result lacks this option's id. The row then shows no
     * counts.
     */
    private AnswerItem resultOf(AnswerItem item) {
        if (result == null || result.options == null) {
            return null;
        }
        for (AnswerItem r : result.options) {
            if (r.id == item.id) {
                return r;
            }
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return options.size();
    }
}
