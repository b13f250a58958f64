/*
 * Builds feed row holders from an integer view type. Two static tables pair types with holder
 * classes and are copied into SparseArrays when the class loads, one for item holders and one for
 * card holders. createViewHolder looks up the class, calls its five-argument constructor by
 * reflection and falls back to DefaultItemHolder when the type is unknown or construction fails;
 * it then applies the adapter's edit mode and app core and the source-5 selection.
 * createItemViewHolder builds cards the same way but returns null instead of a fallback. When the
 * settings flag is on, both attach a small label naming the holder class.
 */
package com.ss.android.application.article.feed.holder;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.common.utility.Logger;
import com.crashlytics.android.Crashlytics;
import com.ss.android.application.article.feed.ArticleListAdapter;
import com.ss.android.application.article.feed.FeedItemViewBase;
import com.ss.android.application.article.feed.adapter.ArticleItemActionCallback;
import com.ss.android.application.article.feed.card.BannerCard;
import com.ss.android.application.article.feed.card.BreakingNewsCardViewHolder;
import com.ss.android.application.article.feed.card.DiscoveryCardHolder;
import com.ss.android.application.article.feed.card.DoubleListContainerHolder;
import com.ss.android.application.article.feed.card.FeedAdCard;
import com.ss.android.application.article.feed.card.FeedCardType;
import com.ss.android.application.article.feed.card.FeedCardViewHolder;
import com.ss.android.application.article.feed.card.ListPanelViewHolder;
import com.ss.android.application.article.feed.card.MultiItemSubscribeClient;
import com.ss.android.application.article.feed.lastread.LastReadNotifyCell;
import com.ss.android.application.article.feed.venus.AbemaVideoCard;
import com.ss.android.application.article.feed.venus.AdHolder;
import com.ss.android.application.article.feed.venus.GifLargeImageCell;
import com.ss.android.application.article.feed.venus.LargeImageVideoCell;
import com.ss.android.application.article.feed.venus.LeftImageCell;
import com.ss.android.application.article.feed.venus.NoImageCell;
import com.ss.android.application.article.feed.venus.RightImageCell;
import com.ss.android.application.article.feed.venus.ThumbnailsTitleAboveCell;
import com.ss.android.application.article.feed.venus.TripleImageCell;
import com.ss.android.framework.setting.SettingsManager;
import com.ss.android.framework.statistic.context.EventParams;

import java.lang.reflect.Constructor;

public class ViewHolderFactory {

    /**
     * Fetched once when the class loads, but the debug-label flag is still read on every creation
     * call.
     */
    private static final SettingsManager settings = SettingsManager.getInstance();
    /**
     * Internal usage. Defines the view holder type.
     */

    private static ViewTypeInfo[] viewTypeInfos = new ViewTypeInfo[]{
            new ViewTypeInfo(ArticleListAdapter.VIEW_TYPE_6, StaggeredItemHolder.class),
            new ViewTypeInfo(ArticleListAdapter.VIEW_TYPE_7, PureTextItemHolder.class),
            new ViewTypeInfo(ArticleListAdapter.VIEW_TYPE_8, TopImageViewHolder.class),
            new ViewTypeInfo(ArticleListAdapter.VIEW_TYPE_17, LargeImageVideoCell.class),
            new ViewTypeInfo(ArticleListAdapter.VIEW_TYPE_18, TripleImageCell.class),
            new ViewTypeInfo(ArticleListAdapter.VIEW_TYPE_19, RightImageCell.class),
            new ViewTypeInfo(ArticleListAdapter.VIEW_TYPE_20, NoImageCell.class),
            new ViewTypeInfo(ArticleListAdapter.VIEW_TYPE_14, AdHolder.class),
            new ViewTypeInfo(ArticleListAdapter.VIEW_TYPE_15, GifLargeImageCell.class),
            new ViewTypeInfo(ArticleListAdapter.VIEW_TYPE_16, ThumbnailsTitleAboveCell.class),
            new ViewTypeInfo(ArticleListAdapter.VIEW_TYPE_22, AbemaVideoCard.class),
            new ViewTypeInfo(ArticleListAdapter.VIEW_TYPE_30, LeftImageCell.class)
    };
    private static SparseArray<ViewTypeInfo> viewTypeMap = new SparseArray<>();

    static {
        for (ViewTypeInfo viewTypeInfo : viewTypeInfos) {
            // SparseArray.append accepts keys in any order by falling back to put, and if a view
            // type is repeated, the last entry wins.
            viewTypeMap.append(viewTypeInfo.viewType, viewTypeInfo);
        }
    }

    // Stores the info map for item view holder types.
    private static FeedCardType[] holderInfos = new FeedCardType[]{
            new FeedCardType(ArticleListAdapter.VIEW_TYPE_4, FeedAdCard.class),
            new FeedCardType(ArticleListAdapter.VIEW_TYPE_3, ListPanelViewHolder.class),
            new FeedCardType(ArticleListAdapter.VIEW_TYPE_9, DoubleListContainerHolder.class),
            new FeedCardType(ArticleListAdapter.VIEW_TYPE_10, MultiItemSubscribeClient.class),
            new FeedCardType(ArticleListAdapter.VIEW_TYPE_28, DiscoveryCardHolder.class),
            new FeedCardType(ArticleListAdapter.VIEW_TYPE_11, BreakingNewsCardViewHolder.class),
            new FeedCardType(ArticleListAdapter.VIEW_TYPE_12, BannerCard.class),
            new FeedCardType(ArticleListAdapter.VIEW_TYPE_21, LastReadNotifyCell.class)
    };
    private static SparseArray<FeedCardType> holderInfoMap = new SparseArray<>();

    // Initializes the static map.
    static {
        for (FeedCardType holderInfo : holderInfos) {
            // Card types are indexed the same way; each create method reads only its own map.
            holderInfoMap.append(holderInfo.type, holderInfo);
        }
    }

    /**
     * Creates a new {@link FeedItemViewBase} according to the given {@code viewType}.
     *
     * @param viewType viewType.
     * @param parent parent.
     * @param adapter adapter.
     * @param context context.
     * @param actionCallback actionCallback.
     * @param source source.
     * @return new {@link FeedItemViewBase} instance.
     */
    public static FeedItemViewBase createViewHolder(int viewType, ViewGroup parent,
                                                    ArticleListAdapter adapter, Context context,
                                                    ArticleItemActionCallback actionCallback, int source) {
        // get returns null for a view type that was never registered, which skips reflection and
        // goes straight to the fallback.
        ViewTypeInfo viewTypeInfo = viewTypeMap.get(viewType);
        FeedItemViewBase viewBase = null;
        Constructor<?> constructor;
        if (null != viewTypeInfo) {
            Class<? extends FeedItemViewBase> viewHolderClass = viewTypeInfo.holderClass;
            try {
                // getDeclaredConstructor needs the exact parameter types, so int.class must match
                // a primitive int parameter; source is the value passed to that int.
                constructor = viewHolderClass.getDeclaredConstructor(ViewGroup.class,
                        ArticleListAdapter.class, Context.class, ArticleItemActionCallback.class, int.class);
                viewBase = (FeedItemViewBase) constructor.newInstance(parent, adapter,
                        context, actionCallback, source);
            } catch (Exception e) {
                final RuntimeException exception = new RuntimeException("viewType: " + viewType + " ==> " + e);
                Crashlytics.logException(exception);
                Logger.logException(exception);
                viewBase = null;
            }
        }
        // One fallback covers both unknown types and failed construction, so this method either
        // returns a holder or throws; it never returns null.
        if (viewBase == null) {
            viewBase = new DefaultItemHolder(parent, adapter, context, actionCallback, source);
        }

        // With a null adapter, both the edit-mode delete stub and the app core are skipped.
        if (adapter != null) {
            if (adapter.editMode) {
                viewBase.inflateDeleteStub();
            }
            viewBase.setAppCore(adapter.appCore);
        }
        // Rows of the my-posts list (list type 5) are the user's own posts: their status and menu.
        if (source == 5) {
            viewBase.setSelected(true);
        }

        if (settings.getShowViewHolderTypeEnable()) {
            // The label shows the simple name of the class actually built, for example
            // DefaultItemHolder after the fallback.
            showDebugLabel(viewBase.mViewHolder, parent.getContext(), viewBase.getClass().getSimpleName());
        }

        return viewBase;
    }

    /**
     * Adds a white-on-black 8sp TextView as the last child of the holder's itemView, which must be
     * a ViewGroup for the cast to succeed.
     */
    private static void showDebugLabel(RecyclerView.ViewHolder v, Context context, String name) {
        final TextView textView = new TextView(context);
        textView.setBackgroundColor(Color.BLACK);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(8.F);
        textView.setText(name);
        ((ViewGroup) v.itemView).addView(textView);
    }

    public static FeedCardViewHolder createItemViewHolder(int type, ViewGroup parent,
                                                          Context context, ArticleListAdapter adapter,
                                                          ArticleItemActionCallback actionCallback,
                                                          EventParams eventParams) {
        // Unlike createViewHolder, there is no fallback here. An unknown type returns null, and so
        // does any failure below, so callers must check for null.
        FeedCardType holderInfo = holderInfoMap.get(type);
        if (holderInfo == null) {
            return null;
        }
        final Class<? extends FeedCardViewHolder> holderClass = holderInfo.holderClass;
        try {
            // Card holders use a different constructor order, with Context before
            // ArticleListAdapter and EventParams last, and every class in holderInfos must match
            // it exactly.
            Constructor<?> c = holderClass.getDeclaredConstructor(ViewGroup.class,
                    Context.class, ArticleListAdapter.class, ArticleItemActionCallback.class, EventParams.class);
            final FeedCardViewHolder viewHolder = (FeedCardViewHolder) c.newInstance(parent,
                    context, adapter, actionCallback, eventParams);
            // The label step runs inside the try, so an exception while adding the label is caught
            // as well, and the method then returns null.
            if (settings.getShowViewHolderTypeEnable()) {
                final RecyclerView.ViewHolder vh = viewHolder.getViewHolder();
                showDebugLabel(vh, context, viewHolder.getClass().getSimpleName());
            }
            return viewHolder;
        } catch (Exception e) {
            final RuntimeException exception = new RuntimeException("viewType: " + type + " ==> " + e);
            Crashlytics.logException(exception);
            Logger.logException(exception);
        }
        return null;
    }
}
