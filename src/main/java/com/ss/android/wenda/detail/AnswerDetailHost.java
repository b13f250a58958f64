package com.ss.android.wenda.detail;

import com.ss.android.application.article.detail.DetailTitlebarView;
import com.ss.android.application.article.detail.DetailToolbarView;
import com.ss.android.wenda.model.Answer;
import com.ss.android.wenda.model.detail.AnswerDetailData;

/** The answer page as its content fragment sees it: the bars, the loaded answer and how it closes. */
public interface AnswerDetailHost {
    void hideToolbar();

    DetailTitlebarView getTitleBar();

    DetailToolbarView getToolBar();

    boolean finishOrOpenPrevious();

    boolean isActivityClosing();

    /**
     * The fragment reads this afresh on every action. While it is null the page stays empty and
     * the actions do nothing.
     */
    AnswerDetailData getAnswerData();

    void closeActivity();

    void bindAnswer(Answer answer);

    boolean isDataLoaded();

    /**
     * The fragment sets this to true once it has bound the answer.
     */
    void setDataLoaded(boolean dataLoaded);

    void enableToolbar();
}
