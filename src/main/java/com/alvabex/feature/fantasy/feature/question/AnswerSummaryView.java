/*
 * Shows, after a question, a line with the number of players still in the game and a line with the
 * resurgence count, then fades both in. The two text fields are found when inflation finishes, and
 * the format patterns are read in every constructor. show() must therefore run only after the view
 * has been inflated from a layout that holds both ids. show() reads the current question batch
 * from the shared controller singleton and fills both lines before starting the fade.
 */
package com.alvabex.feature.fantasy.feature.question;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alvabex.feature.fantasy.R;
import com.alvabex.feature.fantasy.model.AnswerItem;
import com.alvabex.feature.fantasy.model.QuestionBatch;
import com.alvabex.feature.fantasy.base.locale.LocaleProvider;
import com.alvabex.feature.fantasy.feature.FantasyController;
import com.alvabex.feature.fantasy.utils.NumberFormatter;

public class AnswerSummaryView extends FrameLayout {

    private TextView lifeCountView;
    private TextView resurgenceCountView;
    /**
     * Patterns read once in init and filled by String.format, with the formatted number as the
     * only argument.
     */
    private String aliveCountFormat;
    private String resurgenceCountFormat;

    public AnswerSummaryView(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public AnswerSummaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public AnswerSummaryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    public AnswerSummaryView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        aliveCountFormat = context.getString(R.string.still_alive_count);
        resurgenceCountFormat = context.getString(R.string.resurgence_life_count);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Looked up here and not in init because children declared in XML exist only after
        // inflation. refreshSummary uses both without a null check.
        lifeCountView = (TextView) findViewById(R.id.life_count);
        resurgenceCountView = (TextView) findViewById(R.id.resurgence_count);
    }

    void show() {
        refreshSummary();
        // 显示存活人数
        setVisibility(VISIBLE);
        // Alpha is reset to 0 first, so the fade always starts from invisible, even if the view
        // was already showing.
        setAlpha(0);
        // The view waits 1000 ms and then fades over 500 ms, so it is fully opaque about 1.5 s
        // after show().
        animate().alpha(1).setStartDelay(1000).setDuration(500).start();
    }

    private void refreshSummary() {
        QuestionBatch questionBatch = FantasyController.getInstance().getQuestionBatch();
        // With no batch, both lines keep whatever text they had before.
        if(questionBatch != null) {
            // 设置存活人数和复活卡数目
            for (AnswerItem item : questionBatch.options) {
                if (item.correct) {
                    // The alive total is the correct option's count plus the batch's resurgence
                    // count. For example, 10430 + 20 gives the formatted 10450.
                    String lifeCount = NumberFormatter.format(item.count+ questionBatch.resurgenceCount);
                    String text = String.format(LocaleProvider.getLocale(), aliveCountFormat, lifeCount);
                    SpannableString sText = new SpannableString(text);
                    // 存活人数用大字体
                    sText.setSpan(new AbsoluteSizeSpan(32, true), 0, lifeCount.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    sText.setSpan(new TextBadgeSpan(getContext(), 28), lifeCount.length(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    lifeCountView.setText(sText);
                    break;
                }
            }
            String resurgenceCount = NumberFormatter.format(questionBatch.resurgenceCount);
            String text2 = String.format(LocaleProvider.getLocale(), resurgenceCountFormat, resurgenceCount);
            SpannableString sText2 = new SpannableString(text2);
            // 复活卡用小字体
            sText2.setSpan(new AbsoluteSizeSpan(16, true), 0, resurgenceCount.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sText2.setSpan(new TextBadgeSpan(getContext(), 14), resurgenceCount.length(), text2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            resurgenceCountView.setText(sText2);
        }
    }
}
