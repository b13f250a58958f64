/*
 * Fills a horizontal RecyclerView of recommended users for a feed card, feeding one
 * RecommendUserAdapter from either an article's profile list (page type 28) or a recommend-follow
 * model (page type 27). bindViews must run first, because both bind methods use the title and list
 * views it looks up. The adapter is created on the first bind of either kind and reused
 * afterwards. Scroll callbacks report impressions as new items become fully visible.
 * Subscribe-change callbacks update follow states in the adapter. The "more" label opens another
 * activity, and onResume/onPause forward to the adapter.
 */
package com.ss.android.application.article.feed.card;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.BVApplication;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.feed.adapter.ArticleItemActionCallback;
import com.ss.android.application.article.feed.cards.RecommendUserAdapter;
import com.ss.android.application.article.subscribe.ClassRefs;
import com.ss.android.application.subscribe.AbsSubscribeManager;
import com.ss.android.framework.impression.ImpressionHolder;
import com.ss.android.nativeprofile.ProfileInfoModel;
import com.ss.android.nativeprofile.RecommendFollowModel;
import com.ss.android.nativeprofile.RecommendUserItemModel;
import com.ss.android.uilib.feed.LayoutManagerUtils;
import com.ss.android.uilib.util.ViewUtils;

import java.util.Iterator;

public class MultiItemView extends ImpressionHolder implements View.OnClickListener,
        AbsSubscribeManager.OnSubscribeChangedListener {

    /**
     * Passed to each adapter built here; bindArticle also asks it whether video is allowed before
     * flushing a category.
     */
    private ArticleItemActionCallback feedListener;
    private TextView titleView;
    private TextView moreView;
    private RecyclerView recyclerView;
    private Context context;
    /**
     * Null until the first bindArticle or bindRecommendFollow creates it; every later bind of
     * either kind reuses it.
     */
    private RecommendUserAdapter adapter;
    /**
     * Compared by reference in bindArticle to spot a rebind of the same cell; bindRecommendFollow
     * sets it to null.
     */
    private CellRef article;
    /**
     * Starts at 0. Example: if position 3 becomes the last fully visible item while this holds 2,
     * impression 3 is reported and the max index becomes 3; further scroll events that still see 3
     * do nothing.
     */
    private int lastScrollPosition;

    public MultiItemView(Context context, ArticleItemActionCallback feedListener) {
        this.context = context;
        this.feedListener = feedListener;
    }

    public void bindViews(View view) {
        titleView = (TextView) view.findViewById(R.id.multi_item_title);
        moreView = (TextView) view.findViewById(R.id.multi_item_more);
        // The label is made visible on every bindViews, and its clicks are routed to onClick.
        ViewUtils.setVisibilitySafely(moreView, View.VISIBLE);
        moreView.setOnClickListener(this);

        recyclerView = (RecyclerView) view.findViewById(R.id.multi_item_recycleview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                applyItemOffsets(outRect, view, parent);
            }
        });
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        // This runs right after setItemAnimator, so the animator is never null here.
        recyclerView.getItemAnimator().setRemoveDuration(400);
        recyclerView.getItemAnimator().setAddDuration(200);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only notify the adapter when the last visible position actually changes
                int lastCompletelyVisibleItemPosition = LayoutManagerUtils.getLastCompletelyVisiblePosition(layoutManager);
                if (lastScrollPosition != lastCompletelyVisibleItemPosition) {
                    lastScrollPosition = lastCompletelyVisibleItemPosition;
                    adapter.reportImpression(lastCompletelyVisibleItemPosition);
                    adapter.setMaxImpressionIndex(lastScrollPosition);
                }
            }
        });
        ((DefaultItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    // 16dp on the outer edges of the list, 5dp between items
    private void applyItemOffsets(Rect outRect, View view, RecyclerView parent) {
        // Example with 5 items: position 0 gets 16dp left and 5dp right, position 4 gets 5dp left
        // and 16dp right, and positions 1 to 3 get 5dp on each side, so neighbours sit 10dp apart.
        // With one item the first branch wins, so its right edge gets 5dp.
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.left = (int) ViewUtils.dpToPx(BVApplication.getInstance(), 16);
            outRect.right = (int) ViewUtils.dpToPx(BVApplication.getInstance(), 5);
            outRect.bottom = 0;
            outRect.top = 0;
        } else if (parent.getChildAdapterPosition(view) == adapter.getItemCount() - 1) {
            outRect.set((int) ViewUtils.dpToPx(BVApplication.getInstance(), 5), 0, (int) ViewUtils.dpToPx(BVApplication.getInstance(), 16), 0);
        } else {
            outRect.set((int) ViewUtils.dpToPx(BVApplication.getInstance(), 5), 0, (int) ViewUtils.dpToPx(BVApplication.getInstance(), 5), 0);
        }
    }

    public void onDestroy() {

    }

    public void bindArticle(CellRef article) {
        // Rebinding the same cell only flushes the adapter for its category, and only if video is
        // allowed and the category is non-empty; the next check then returns.
        if (this.article == article && article != null && feedListener != null) {
            if (feedListener.isVideoAllowed()) {
                if (adapter != null && !TextUtils.isEmpty(article.category)) {
                    adapter.flushCategory(article.category);
                }
            }
        }
        // Returns for the same cell or for a cell without profiles, leaving the previous content
        // shown.
        if (this.article == article || article.profiles == null) {
            return;
        }
        if (adapter == null) {
            // The adapter gets the same page type that is stamped on each profile below.
            adapter = new RecommendUserAdapter(article, feedListener, 28);
            recyclerView.setAdapter(adapter);
        }
        this.article = article;
        for (ProfileInfoModel info : this.article.profiles) {
            info.pageType = 28;
        }
        if (!TextUtils.isEmpty(article.title)) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(article.title);
        } else {
            // INVISIBLE rather than GONE keeps the title's space, so the list does not shift up.
            titleView.setVisibility(View.INVISIBLE);
        }
        adapter.updateMaxImpressionIndex(context);
        adapter.setArticle(this.article);
        adapter.resume();
        adapter.addProfiles(article.profiles);
        // The full redraw comes last, after the adapter has the new article and profiles, so it
        // shows the new data.
        adapter.notifyDataSetChanged();
    }


    public void bindRecommendFollow(RecommendFollowModel model) {
        if (model == null) {
            return;
        }
        // Each recommended item is stamped with page type 27 through a cast to ProfileInfoModel.
        for (RecommendUserItemModel info : model.getFollowRecommendsList()) {
            ((ProfileInfoModel)info).pageType = 27;
        }
        if (adapter == null) {
            adapter = new RecommendUserAdapter(null, feedListener, 27);
            recyclerView.setAdapter(adapter);
        }
        // Clearing the article means a later bindArticle with any cell is not taken as a rebind.
        this.article = null;
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(R.string.recommend_user);
        adapter.updateMaxImpressionIndex(context);
        adapter.setArticle((CellRef) null);
        adapter.resume();
        adapter.addRecommends(model);
        adapter.notifyDataSetChanged();
    }

    /**
     * Resumes the adapter that onPause paused.
     */
    public void onResume() {
        if (adapter != null) {
            adapter.resume();
        }
    }

    public void onPause() {
        if (adapter != null) {
            adapter.pause();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == moreView) {
            openSubscribePage();
        }
    }

    private void openSubscribePage() {
        // Starts the activity from the context given to the constructor, using the class held in
        // ClassRefs.secondClass.
        Intent intent = new Intent(context, ClassRefs.secondClass);
        context.startActivity(intent);
    }

    @Override
    public void onSubscribeChanged(long birthday, boolean isExpert) {
        // Values of zero or below are ignored, as are updates that arrive before any bind has
        // created the adapter.
        if (birthday > 0 && adapter != null) {
            adapter.updateFollowState(birthday, isExpert);
        }
    }
}
