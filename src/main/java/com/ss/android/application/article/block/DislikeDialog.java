/*
 * Lists an article's block words in a BaseDislikeDialog with a vertical, wrap-height list.
 * Removing a word follows one path: onItemRemoved calls onItemClick. That runs the base removal,
 * reports the word through DislikeOptionsManager with the source "Floating Window", then calls the
 * listener's onDislike. The back button and every key release notify onDismiss. setListener has to
 * be called before a word is chosen, because onItemClick uses the listener without a null check.
 */
package com.ss.android.application.article.block;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.dislike.DislikeOptionsManager;
import com.ss.android.application.article.dislike.ui.ArticleDislikeDialog;
import com.ss.android.application.article.dislike.ui.BaseDislikeDialog;
import com.ss.android.application.article.dislike.ui.DislikeWord;
import com.ss.android.detailaction.WrapHeightLinearLayoutManager;
import com.ss.android.framework.statistic.context.EventParams;

import java.util.List;

public class DislikeDialog extends BaseDislikeDialog<DislikeWord> {
  @Override
  public void onItemRemoved(DislikeWord dislikeWord, int position) {
    onItemClick(dislikeWord, position);
  }

  public void setListener(Listener mListener) {
    this.mListener = mListener;
  }

  public interface Listener {
    void onDislike(DislikeWord dislikeWord);

    void onDismiss();
  }

  public DislikeDialog(Activity activity, Article article, EventParams impressionCtx) {
    super(activity);
    mArticle = article;
    mStatsReporter = impressionCtx;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    updateButtons();
  }

  private void updateButtons() {
    titleText.setText(getContext().getResources().getString(R.string.block_dlg_title));
    backButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // The back button closes the dialog only when a listener is set.
            if (mListener != null) {
              mListener.onDismiss();
              dismissWithAnimation();
            }
          }
        });
  }

  @Override
  protected List<DislikeWord> getItems() {
    return mArticle.mBlockWordsList;
  }

  public void onItemClick(DislikeWord dislikeWord, int position) {
    super.onItemRemoved(dislikeWord, position);

    // A new EventParams built from the impression context and ArticleDislikeDialog's class carries
    // the stats for this report.
    DislikeOptionsManager.getInstance()
        .reportDislikeWord(
            mArticle,
            dislikeWord,
            new EventParams(mStatsReporter, ArticleDislikeDialog.class),
            "Floating Window",
            getContext());

    mListener.onDislike(dislikeWord);
  }

  @Override
  protected RecyclerView.LayoutManager createLayoutManager() {
    return new WrapHeightLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
  }

  private Listener mListener;
  private Article mArticle;
  private EventParams mStatsReporter;

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    // onDismiss fires on every key release, not only back, before the base class handles the key.
    if (mListener != null) {
      mListener.onDismiss();
    }
    return super.onKeyUp(keyCode, event);
  }

  @Override
  protected int getMode() {
    return 2;
  }
}
