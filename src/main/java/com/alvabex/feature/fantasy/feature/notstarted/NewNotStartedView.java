package com.alvabex.feature.fantasy.feature.notstarted;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.alvabex.feature.fantasy.R;
import com.alvabex.feature.fantasy.model.LiveQuestionItem;

import java.util.List;

/** The waiting room's content in its new layout (activity_fantasy_new): it lists the show's questions too. */
public class NewNotStartedView extends NotStartedView {
    private final TextView questionsText;

    public NewNotStartedView(Activity activity, View root, boolean showPrize) {
        super(activity, root, showPrize);
        questionsText = (TextView) root.findViewById(R.id.fantasy_questions_text);
    }

    @Override
    public void setQuestions(List<LiveQuestionItem> questions) {
        // Base call first: it copies the list into this.questions, which the loop reads.
        super.setQuestions(questions);
        StringBuilder text = new StringBuilder();
        for (LiveQuestionItem question : this.questions) {
            // One "index. title" line per question.
            text.append(question.questionIndex).append(". ").append(question.questionTitle).append('\n');
        }
        // trim drops the last line break. An empty list leaves empty text and hides the view.
        questionsText.setText(text.toString().trim());
        questionsText.setVisibility(this.questions.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
