/*
 * Shows the dislike reasons for one ad in a bottom dialog, taking them from AdDislikeHelper when
 * the base class builds its list. Removing an item calls submitDislike, which starts the
 * slide-out, sends the chosen reason to AdDislikeHelper and hands the adapter's selected items to
 * the callback.
 */
package com.ss.android.application.article.dislike.ui;

import android.app.Activity;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ss.android.application.article.ad.model2.AdItem;
import com.ss.android.application.article.dislike.AdDislikeHelper;
import com.ss.android.detailaction.WrapHeightLinearLayoutManager;
import com.ss.android.framework.statistic.event.ConfigState;
import com.ss.android.framework.statistic.event.DislikeConfig;

import java.util.List;

/**
 * Desc: dislike dialog for ad
 */
public class AdDislikeDialog extends BaseDislikeDialog {
    /**
     * Ad the reasons are built for and the dislike is sent against. It is set in the constructor,
     * which runs before onCreate reads it through getItems.
     */
    private AdItem adData;

    public AdDislikeDialog(Activity ac, AdItem data) {
        super(ac);

        adData = data;
    }

    @Override public void onItemRemoved(ConfigState item, int pos) {
        submitDislike((DislikeConfig.DislikeOption) item, pos);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override protected List<DislikeConfig.DislikeOption> getItems() {
        return AdDislikeHelper.getInstance().getDislikeReasons(context, adData);
    }

    public void submitDislike(DislikeConfig.DislikeOption item, int pos) {
        // The base implementation starts the animated dismissal, and the submit and callback below
        // still run while the panel slides out.
        super.onItemRemoved(item, pos);
        AdDislikeHelper.getInstance().submitDislike(adData, context, item);

        if (callback != null) {
            callback.onWordsSelected(adapter.getSelectedItems());
        }
    }

    @Override protected RecyclerView.LayoutManager createLayoutManager() {
        return new WrapHeightLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
    }

    @Override
    protected int getMode() {
        return MODE_EMPTY;
    }
}
