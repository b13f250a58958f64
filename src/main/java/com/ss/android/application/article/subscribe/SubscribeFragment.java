/*
 * Shows the subscribe page as a vertical list of rows, where each row is a category header, a
 * collapsed category name, or a nested four-column grid of sources with follow buttons.
 * onActivityCreated builds the outer CategoryListAdapter and a SubscribePresenter, then asks the
 * presenter to load rows. For each grid row it binds, the adapter makes a SourceListAdapter and
 * keeps it in a map keyed by that row, so updateSubscribeState can later refresh a single cell.
 * The presenter calls back through the SubscribeView methods to refresh cells, show the
 * start-reading button and record events. Statistic events take their parameters from the hosting
 * activity when it is a MainPageHost.
 */
package com.ss.android.application.article.subscribe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.event.AppEvents;
import com.ss.android.application.app.glide.GlideImageLoader2;
import com.ss.android.application.app.mainpage.MainPageHost;
import com.ss.android.application.app.mainpage.SubscribeTabFragment;
import com.ss.android.application.app.nativeprofile.entry.ProfileLauncher;
import com.ss.android.application.app.nativeprofile.follow.FollowRequestManager;
import com.ss.android.application.app.search.SearchActivityHolder;
import com.ss.android.application.subscribe.SourceSubscription;
import com.ss.android.uilib.base.page.AbsFragment;
import com.ss.android.framework.statistic.event.AbstractEvent;
import com.ss.android.framework.statistic.event.AppLogEvent;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.iconfont.IconDrawableBuilder;
import com.ss.android.uilib.ThrottledClickListener;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.base.ShiningView;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.ShiningViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Subscribe source list fragment
 */
public class SubscribeFragment extends AbsFragment implements SubscribePresenter.SubscribeView {
    private LinearLayoutManager layoutManager;
    private RecyclerView categoryList;
    private CategoryListAdapter categoryAdapter;
    private TextView startReadingButton;

    private Context context;
    private SubscribePresenter presenter;
    private SubscribePresenter.SubscribeDataListener dataListener;
    private boolean fromIntent;

    /**
     * Ids of sources whose titles measured wider than their view. Every SourceListAdapter shares
     * this list, so a recycled cell for such a source starts at 10sp instead of 12sp and then
     * shrinking again.
     */
    private ArrayList<Long> ellipsizedSourceIds = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();

        // The presenter reads this key back with getParamScoped("follow_source", 2) into every
        // follow and unfollow event, because the same eventParamHelper is handed to it below.
        eventParamHelper.putString("follow_source", "follow_page");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.subscribe_category_list_fragment, container, false);
        categoryList = (RecyclerView) view.findViewById(R.id.recycler_view_categories);
        startReadingButton = (TextView) view.findViewById(R.id.subscribe_list_start_reading);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The activity serves as the context for both adapters, the presenter and the profile
        // launch in trackFirstTimeSubscribe.
        context = getActivity();

        Bundle bundle = getArguments();
        if (bundle != null) {
            // When there are no arguments, fromIntent stays false. The flag decides whether the
            // start button appears on load and where that button navigates.
            fromIntent = bundle.getBoolean("from_intent", false);
        }

        categoryAdapter = new CategoryListAdapter(context);
        layoutManager = new LinearLayoutManager(context);
        categoryList.setLayoutManager(layoutManager);
        categoryList.setAdapter(categoryAdapter);

        // The presenter registers itself with the SubscribeManager singleton in its constructor,
        // which is why onDestroy calls detach.
        presenter = new SubscribePresenter(context, eventParamHelper, this);

        dataListener = new SubscribePresenter.SubscribeDataListener() {
            @Override
            public void onLoadError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onSourcesLoaded(List<CategoryListItem> categories) {
                categoryAdapter.setCategories(categories);
                categoryAdapter.notifyDataSetChanged();

                // The button is shown on load only when at least one source is subscribed and
                // there are pending changes or the page was opened from an intent. For example,
                // with 2 subscribed, no pending changes and fromIntent false, it stays hidden
                // until the presenter's onSubscribeChanged shows it.
                if (SubscribeManager.getInstance().getSubscribedCount() > 0 &&
                        (SubscribeManager.getInstance().hasPendingChanges() || fromIntent)) {
                    setStartReadingVisible(true);
                }
            }
        };
        // When cached rows exist, loadSources may call onSourcesLoaded before it returns, so the
        // adapter and the listener have to be set up before this call.
        presenter.loadSources(dataListener);

        startReadingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStartReadingClicked();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // Unregisters the presenter so that later subscription changes no longer call into
            // this fragment's views.
            presenter.detach();
        }
    }

    @Override
    public void updateSubscribeState(long sourceId) {
        List<CategoryListItem> categories = categoryAdapter.getCategories();
        if (categories == null) {
            return;
        }

        boolean isSourcePaged = false;
        int sourceIndex = -1;

        for (CategoryListItem sc : categories) {
            // only source grid rows hold sources
            if (sc.itemViewType != 3) {
                continue;
            }
            if (sc.sources != null && !sc.sources.isEmpty()) {
                for (int i = 0; i < sc.sources.size(); i++) {
                    SourceSubscription source = sc.sources.get(i);
                    if (source.getSourceId() == sourceId) {
                        sourceIndex = i;
                        boolean contained = SubscribeManager.getInstance().isSubscribed(sourceId);
                        int sourceState = source.getSubscribed();
                        // The state flips only on disagreement: subscribed in the manager but
                        // stored as 0, or not subscribed but stored as 1. A matching state leaves
                        // the cell alone.
                        if ((contained && sourceState == 0) || (!contained && sourceState == 1)) {
                            isSourcePaged = true;
                            sourceState = sourceState == 0 ? 1 : 0;
                            source.setSubscribed(sourceState);
                        }
                        // This exits only the inner source loop; the outer loop still goes on to
                        // the remaining rows.
                        break;
                    }
                }
            }

            if (isSourcePaged && sourceIndex >= 0) {
                // A row's adapter exists only after that row has been bound. Rows never bound pick
                // up the changed state from the shared SourceSubscription objects when they are
                // first bound.
                SourceListAdapter sourceListAdapter = categoryAdapter.getSourceAdapter(sc);
                if (sourceListAdapter != null) {
                    sourceListAdapter.notifyItemChanged(sourceIndex);
                }
            }
        }
    }

    /**
     * Bottom margins for the start button in dp: 60 inside SubscribeTabFragment and 10 elsewhere.
     */
    private static final int BTN_MARGIN_PADDING = 10;
    private static final int BTN_MARGIN_BOTTOM = 60;

    @Override
    public void setStartReadingVisible(boolean visible) {
        if (visible) {
            boolean atArticleList = getParentFragment() instanceof SubscribeTabFragment;
            int padding = atArticleList ? BTN_MARGIN_BOTTOM : BTN_MARGIN_PADDING;
            // Only the bottom margin is computed, converted from dp to pixels; for example, 60dp
            // at a density of 2 gives 120px.
            ViewUtils.setMargins(startReadingButton, -3, -3, -3, (int) ViewUtils.dpToPx(getContext(), padding));
        }
        // Hiding uses GONE, so the hidden button takes up no layout space.
        ViewUtils.setVisibilitySafely(startReadingButton, visible ? View.VISIBLE : View.GONE);
    }

    private void onStartReadingClicked() {
        // There are three ways out. Inside SubscribeTabFragment it switches to the article list
        // and hides the button. When opened from an intent it relaunches the main screen on the
        // Subscribe tab. Otherwise it returns RESULT_OK with "has_subscribe_changed" to the
        // activity that started it.
        if (getParentFragment() instanceof SubscribeTabFragment) {
            ((SubscribeTabFragment) getParentFragment()).showArticleList();
            setStartReadingVisible(false);
        } else if (fromIntent) {
            Intent intent = AppData.getInstance().getMainIntent();
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // CLEAR_TASK, together with the two flags above, clears the current task before the
            // main screen starts, so Back does not come back to this page.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("open_tab_name", "Subscribe");
            startActivity(intent);
            getActivity().finish();
        } else {
            Intent intent = new Intent();
            intent.putExtra("has_subscribe_changed", true);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    public void openSearch() {
        // Waits for the current-page enter event's observable to emit its JSON on the main thread.
        // It then reports a SearchBarClick and opens search with that JSON as "search_source".
        // onError is empty, so if the observable fails no search opens.
        buildEnterEvent(false).getObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JSONObject>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(JSONObject json) {
                        AppEvents.SearchBarClick event = new AppEvents.SearchBarClick();
                        // The click event combines the host's source parameters with the
                        // former-page parameters (true), while the observable above came from the
                        // current-page parameters (false).
                        event.combineEvent(buildSourceEvent(), buildEnterEvent(true));
                        EventReporter.reportEvent(event);

                        Intent intent = new Intent();
                        if (json != null) {
                            intent.putExtra("search_source", json.toString());
                        }
                        intent.putExtra("search_tab_source", "Subscribe");
                        intent.setClass(getContext(), SearchActivityHolder.activityClass);
                        startActivity(intent);
                    }
                });
    }

    private void openSourceList(CategoryListItem category) {
        // Both the header's view-more button and the collapsed name rows open the full list for
        // one category by name and id. The enter event then goes through recordEvent so it carries
        // the shared subscribe parameters.
        Intent intent = new Intent(getContext(), SubscribeSourceListActivity.class);
        intent.putExtra("category_name", category.name);
        intent.putExtra("category_id", category.id);
        getContext().startActivity(intent);

        AppEvents.SubscribeCategoryEnter event = new AppEvents.SubscribeCategoryEnter();
        event.mSubscribeSourceCategory = category.id;
        recordEvent(event, null);
    }

    @Override
    public void recordEvent(AbstractEvent event, Map<String, Object> params) {
        // The host's subscribe parameters are merged first and the caller's map second. Callers in
        // this class pass null for params.
        event.combineEvent(buildSubscribeEvent());
        event.combineMap(params);

        EventReporter.reportEvent(event);
    }

    private AppLogEvent buildEnterEvent(boolean formerPage) {
        // Fills a view-params event from the host's getStatParam(formerPage). When the activity is
        // not a MainPageHost the event stays empty.
        FragmentActivity curActivity = getActivity();

        AppEvents.ViewParamsBridge enterEvent = new AppEvents.ViewParamsBridge();
        if (curActivity instanceof MainPageHost) {
            enterEvent.combineEvent(((MainPageHost) curActivity).getStatParam(formerPage));
        }
        return enterEvent;
    }

    private AppLogEvent buildSourceEvent() {
        FragmentActivity curActivity = getActivity();

        AppEvents.ViewParamsBridge sourceEvent = new AppEvents.ViewParamsBridge();
        if (curActivity instanceof MainPageHost) {
            sourceEvent.combineEvent(((MainPageHost) curActivity).getSourceParam());
        }
        return sourceEvent;
    }

    private AppLogEvent buildSubscribeEvent() {
        // Combines the host's source parameters with the former-page enter parameters. recordEvent
        // adds this to every event it reports.
        FragmentActivity curActivity = getActivity();

        AppEvents.LogPbEvent subscribeEvent = new AppEvents.LogPbEvent();
        if (curActivity instanceof MainPageHost) {
            subscribeEvent.combineEvent(((MainPageHost) curActivity).getSourceParam(), buildEnterEvent(true));
        }
        return subscribeEvent;
    }

    /**
     * The presenter calls showLoading and hideLoading around a load; this fragment shows no
     * loading indicator.
     */
    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
    }

    /*
     * SourceGrid ViewHolder is a RecyclerView.ViewHolder which is used to show the grid of sources under a category header
     */
    private class SourceGridViewHolder extends RecyclerView.ViewHolder {
        public RecyclerView sourceGrid;

        public SourceGridViewHolder(Context context, View view) {
            super(view);
            sourceGrid = (RecyclerView) view.findViewById(R.id.subscribe_source_grid);
            // Four sources per grid line.
            final int spanCount = 4;
            final GridLayoutManager layoutManager = new GridLayoutManager(context, spanCount, GridLayoutManager.VERTICAL, false);
            sourceGrid.setLayoutManager(layoutManager);
            // Tells RecyclerView that changes to the adapter's contents do not change the grid
            // view's own size.
            sourceGrid.setHasFixedSize(true);
            sourceGrid.addItemDecoration(new RecyclerView.ItemDecoration() {
                private int spacingSmall = (int) ViewUtils.dpToPx(getContext(), 2);
                private int spacingLarge = (int) ViewUtils.dpToPx(getContext(), 5);

                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    GridLayoutManager gridLayoutManager = (GridLayoutManager) parent.getLayoutManager();
                    gridLayoutManager.getItemCount();
                    int position = parent.getChildAdapterPosition(view);

                    // With 4 spans, position 0 gets left 5dp and right 2dp, position 3 gets left 0
                    // and right 5dp, and position 4 starts a new line with left 5dp and top 2dp.
                    // Only the first line has no top gap.
                    if (gridLayoutManager.getOrientation() == GridLayoutManager.VERTICAL) {
                        //first column spacing is spacingLarge, right is spacingSmall
                        outRect.left = 0;
                        if (position % gridLayoutManager.getSpanCount() == 0) {
                            outRect.left = spacingLarge;
                        }
                        outRect.right = spacingSmall;
                        if ((position + 1) % gridLayoutManager.getSpanCount() == 0) {
                            outRect.right = spacingLarge;
                        }

                        outRect.top = 0;
                        if (position >= gridLayoutManager.getSpanCount()) {
                            outRect.top = spacingSmall;
                        }
                    }
                }
            });
        }
    }

    /*
    * Source ViewHolder is a RecyclerView.ViewHolder which is used to show the icon, name and follow state of a source
    */
    private class SourceViewHolder extends RecyclerView.ViewHolder {
        /**
         * The whole cell. Clicking it opens the source's profile, and the follow icon forwards
         * clicks to it when the source is already followed.
         */
        public View itemLayout;
        public SSImageView iconView;
        public ImageView followStatusView;
        public TextView titleView;
        public ShiningView shiningView;

        public SourceViewHolder(Context context, View view) {
            super(view);
            itemLayout = view.findViewById(R.id.source_list_item);
            iconView = (SSImageView) view.findViewById(R.id.subscribe_source_icon);
            followStatusView = (ImageView) view.findViewById(R.id.subscribe_source_follow_status);
            titleView = (TextView) view.findViewById(R.id.subscribe_source_title);
            shiningView = (ShiningView) view.findViewById(R.id.shining_view);
        }
    }

    /*
    * CategoryName ViewHolder is a RecyclerView.ViewHolder which is used to show the name of a collapsed category
    */
    private class CategoryNameViewHolder extends RecyclerView.ViewHolder {
        public TextView categoryNameView;

        public CategoryNameViewHolder(Context context, View view) {
            super(view);
            categoryNameView = (TextView) view.findViewById(R.id.category_name);
        }
    }

    /*
    * Header ViewHolder is a RecyclerView.ViewHolder which is used to show a header for collapsible category
    */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView headerTitleView;
        public TextView viewMoreButton;

        public HeaderViewHolder(Context context, View view) {
            super(view);
            headerTitleView = (TextView) view.findViewById(R.id.header_category_name);
            viewMoreButton = (TextView) view.findViewById(R.id.header_category_view_more);
        }
    }

    /**
     * The adapter which connected to the RecyclerView.
     */
    public class CategoryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * setCategories copies the presenter's rows into this list, but the CategoryListItem and
         * SourceSubscription objects inside are the same ones, so state flips made through one
         * side are seen by the other.
         */
        public List<CategoryListItem> categories = new ArrayList<>();
        public LayoutInflater inflater;
        private Context context;
        /**
         * Holds one source adapter per bound grid row, keyed by the row item; updateSubscribeState
         * looks cells up through it.
         */
        private HashMap<CategoryListItem, SourceListAdapter> sourceAdapters;

        public CategoryListAdapter(Context context) {
            this.sourceAdapters = new HashMap<>();
            this.inflater = LayoutInflater.from(context);
            this.context = context;
        }

        public void setCategories(List<CategoryListItem> categories) {
            this.categories.clear();
            this.categories.addAll(categories);
        }

        public List<CategoryListItem> getCategories() {
            return this.categories;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // 1: category header, 2: collapsed category name, otherwise: source grid
            if (viewType == 1) {
                return new HeaderViewHolder(context, inflater.inflate(R.layout.subscribe_category_list_header, parent, false));
            } else if (viewType == 2) {
                return new CategoryNameViewHolder(context, inflater.inflate(R.layout.subscribe_category_list_name, parent, false));
            }
            // Every view type other than 1 and 2, including the grid type 3, gets a source grid.
            return new SourceGridViewHolder(context, inflater.inflate(R.layout.subscribe_source_list_grid, parent, false));
        }

        @Override
        public int getItemViewType(int position) {
            CategoryListItem category = categories.get(position);
            return category.itemViewType;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final CategoryListItem category = categories.get(position);
            if (holder instanceof HeaderViewHolder) {
                HeaderViewHolder header = (HeaderViewHolder) holder;
                header.headerTitleView.setText(category.name);
                if (category.hasMore) {
                    ViewUtils.setVisibilitySafely(header.viewMoreButton, View.VISIBLE);
                    header.viewMoreButton.setOnClickListener(new ThrottledClickListener(300) {
                        @Override
                        public void onSafeClick(View v) {
                            openSourceList(category);
                        }
                    });
                } else {
                    // INVISIBLE rather than GONE keeps the header's layout the same whether or not
                    // there are more sources.
                    ViewUtils.setVisibilitySafely(header.viewMoreButton, View.INVISIBLE);
                }
            } else if (holder instanceof CategoryNameViewHolder) {
                CategoryNameViewHolder nameViewHolder = (CategoryNameViewHolder) holder;
                nameViewHolder.categoryNameView.setText(category.name);
                nameViewHolder.itemView.setOnClickListener(new ThrottledClickListener(300) {
                    @Override
                    public void onSafeClick(View v) {
                        openSourceList(category);
                    }
                });

            } else if (holder instanceof SourceGridViewHolder) {
                SourceGridViewHolder gridViewHolder = (SourceGridViewHolder) holder;
                ArrayList<SourceSubscription> sources = category.sources;
                // Each bind makes a fresh adapter and replaces the map entry for the row, so the
                // map always points at the adapter currently attached to that row's grid.
                SourceListAdapter listAdapter = new SourceListAdapter(getContext());
                this.sourceAdapters.put(category, listAdapter);
                gridViewHolder.sourceGrid.setAdapter(listAdapter);
                listAdapter.setSources(sources);
                listAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public int getItemCount() {
            return categories == null ? 0 : categories.size();
        }

        public SourceListAdapter getSourceAdapter(CategoryListItem category) {
            return this.sourceAdapters.get(category);
        }
    }

    public class SourceListAdapter extends RecyclerView.Adapter {
        public List<SourceSubscription> sources = new ArrayList<>();
        public LayoutInflater inflater;
        private Context context;

        public SourceListAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
            this.context = context;
        }

        public void setSources(List<SourceSubscription> sources) {
            this.sources.clear();
            this.sources.addAll(sources);
        }

        @SuppressWarnings("unchecked")
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createSourceHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindSourceHolder((SourceViewHolder) holder, position);
        }

        public SourceViewHolder createSourceHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.subscribe_source_list_grid_item, parent, false);
            return new SourceViewHolder(context, view);
        }

        public void bindSourceHolder(final SourceViewHolder holder, int position) {
            // The size is reset to 12 on each bind because holders are recycled. The tag carries
            // the source id as a string so that ellipsizeTitle's layout callback can record which
            // source was shrunk.
            final SourceSubscription source = sources.get(position);
            holder.titleView.setText(source.getSourceName());
            holder.titleView.setTextSize(12);
            holder.titleView.setTag(Long.toString(source.getSourceId()));
            if (ellipsizedSourceIds.contains(source.getSourceId())) {
                holder.titleView.setTextSize(10);
            }

            ShiningViewUtils.bindAuthJson(holder.shiningView, source.getAuthInfo());
            ellipsizeTitle(holder.titleView);
            GlideImageLoader2.loadImage(getActivity(), source.getIconUrl(), holder.iconView, 4, 0, R.drawable.ic_pgc_empty);
            // Only the value 1 counts as following; any other value is shown as not followed.
            boolean isFollowing = source.getSubscribed() == 1;
            holder.followStatusView.setImageDrawable(IconDrawableBuilder.build(getContext(), isFollowing ? R.style.FontIcon_IconToFollow : R.style.FontIcon_IconFollow));
            holder.followStatusView.setBackgroundResource(isFollowing ? R.drawable.subscribe_source_flag_following : R.drawable.subscribe_source_flag_unfollow);
            holder.followStatusView.setClickable(!isFollowing);
            holder.followStatusView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Not followed yet: the cell shows the following state at once, the source is
                    // marked 1, and the presenter asks the manager to toggle. If the toggle fails,
                    // the presenter calls updateSubscribeState; the source holds 1 while the
                    // manager reports it not subscribed, so the cell flips back to 0.
                    if (!isFollowing) {
                        holder.followStatusView.setImageDrawable(IconDrawableBuilder.build(getContext(), R.style.FontIcon_IconToFollow));
                        holder.followStatusView.setBackgroundResource(R.drawable.subscribe_source_flag_following);
                        holder.followStatusView.setClickable(false);
                        source.setSubscribed(1);

                        presenter.toggleSubscribe(23, source);
                    } else {
                        // Already followed: the tap is forwarded to the cell, which opens the
                        // profile through followSource.
                        holder.itemLayout.performClick();
                    }
                }
            });

            // Tapping the cell opens the source's profile through followSource; the subscription
            // state is not changed here.
            holder.itemLayout.setOnClickListener(new ThrottledClickListener(2 * 150) {
                @Override
                public void onSafeClick(View v) {
                    followSource(source);
                }
            });
        }

        @Override
        public int getItemCount() {
            return sources == null ? 0 : sources.size();
        }

        private void ellipsizeTitle(final TextView mSourceName) {
            // Ellipsize source name
            // If the name is wider than the view, shrink the text size.
            ViewTreeObserver observer = mSourceName.getViewTreeObserver();
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mSourceName.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    double maxWidth = mSourceName.getWidth();
                    double actualxEnd = mSourceName.getPaint().measureText(mSourceName.getText().toString());
                    if (actualxEnd > maxWidth) {
                        mSourceName.setTextSize(10);
                        ellipsizedSourceIds.add(Long.parseLong((String) mSourceName.getTag()));
                    }
                }
            });
        }
    }

    private void followSource(final SourceSubscription subscription) {
        // The click event is reported at once, but the profile opens only when the enter event's
        // observable emits. An error there means no profile opens, since onError is empty.
        buildEnterEvent(false).getObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JSONObject>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(JSONObject json) {
                        trackFirstTimeSubscribe(subscription);
                    }
                });

        AppEvents.SubscribeSourceClick event = new AppEvents.SubscribeSourceClick();
        event.mSubscribeSourceId = String.valueOf(subscription.getSourceId());
        recordEvent(event, null);
    }

    private void trackFirstTimeSubscribe(SourceSubscription subscription) {
        // These values are written into the fragment's shared eventParamHelper, which is then
        // passed to the profile launch, so they stay in place for later events from this fragment.
        eventParamHelper.putString("log_extra_v1",
                FollowRequestManager.buildStatisticJson(null, "0", 0L, 0L, null));
        FollowRequestManager.fillStatisticParams(eventParamHelper, null, "0", 0L, 0L, null);
        ProfileLauncher.getInstance().openProfileMediaFirst(context, subscription.getSourceId(), subscription.getIconUrl(),
                subscription.getSourceName(), "subscribe_tab_first_time", "subscribe_page", eventParamHelper);
    }
}
