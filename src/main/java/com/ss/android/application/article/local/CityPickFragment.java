/*
 * Shows a pickable list of places, either inside CityPickActivity or inside another host, and
 * handles a pick. When its view is created it sets up an indexable list backed by CityIndexAdapter
 * and adds a CityListFragment child for search results. It then loads data twice: first the cached
 * JSON file on a pool thread, then, once that pass completes or fails, the server copy, which is
 * written back to the same file before parsing. Each non-null result rebuilds the states and GPS
 * header sections and the full item list on the main thread. Typed text shows and filters the
 * results child. A pick posts a CitySelectEvent, resets that city's feed state and cached feed,
 * and reports analytics built from the host's parameters.
 */
package com.ss.android.application.article.local;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;

import com.bytedance.common.utility.Logger;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.api.ApiResponse;
import com.ss.android.application.app.bus.CitySelectEvent;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.core.ArticleStore;
import com.ss.android.application.app.event.AppEvents;
import com.ss.android.application.app.mainpage.MainPageHost;
import com.ss.android.application.article.category.CategoryItem;
import com.ss.android.application.article.detail.SourceParamProvider;
import com.ss.android.application.article.feed.ArticleApiClient;
import com.ss.android.application.article.feed.FeedLoadState;
import com.ss.android.application.article.local.indexableview.GroupHeaderAdapter;
import com.ss.android.application.article.local.indexableview.IndexHeaderAdapter;
import com.ss.android.application.article.local.indexableview.IndexableAdapter;
import com.ss.android.application.article.local.indexableview.IndexableLayout;
import com.ss.android.application.article.local.indexableview.SimpleGroupHeaderAdapter;
import com.ss.android.application.article.local.indexableview.SimpleIndexHeaderAdapter;
import com.ss.android.uilib.base.page.AbsFragment;
import com.ss.android.framework.statistic.event.AppLogEvent;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.threadpool.ThreadPools;
import com.ss.android.network.task.BackgroundTask;
import com.ss.android.utils.app.LocaleUtils;
import com.ss.android.utils.kit.string.StringUtils;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import org.greenrobot.eventbus.EventBus;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class CityPickFragment extends AbsFragment implements SourceParamProvider, CityPickActivity.QueryListener {

    private static final String TAG = "h";

    private IndexableLayout indexableLayout;
    private SearchView searchView;
    private View separator;
    private View progressView;
    private View fragmentContainer;
    /**
     * Backs the indexable list; its items are the merged list built in showCityList.
     */
    private IndexableAdapter<City> adapter;
    /**
     * Child fragment shown over the index while the query is non-empty; it receives the same
     * merged list.
     */
    private CityListFragment cityListFragment;
    private Context context;
    /**
     * False when the host supplies its own search view, as CityPickActivity does.
     */
    private boolean showSearchView;
    private int currentTab;

    /**
     * Kept so the next showCityList can remove the previous header before adding a new one. Both
     * stay null until the first list that has states or top cities arrives.
     */
    private IndexHeaderAdapter<City> statesSection;
    private GroupHeaderAdapter<City> gpsSection;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        context = getActivity();
        // A fragment created without arguments, such as by the module's factory, shows its search
        // view and keeps currentTab at 0.
        showSearchView = true;
        if (b != null) {
            showSearchView = b.getBoolean("key_show_search_view_in_fragment", true);
            currentTab = b.getInt("current_tab", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_city_pick, container, false);
        indexableLayout = (IndexableLayout) v.findViewById(R.id.indexable_layout);
        searchView = (SearchView) v.findViewById(R.id.search_view);
        int searchHintId = "en_us".equals(LocaleUtils.localeToKey(AppData.getInstance().getCurrentLocale()).toLowerCase()) ?
                R.string.local_search_hint_with_zip_code : R.string.local_search_hint;
        searchView.setQueryHint(getResources().getText(searchHintId));
        separator = v.findViewById(R.id.separator);
        fragmentContainer = v.findViewById(R.id.fragment_container);
        progressView = v.findViewById(R.id.progress_view);
        adapter = new CityIndexAdapter(getActivity());
        adapter.setOnContentClickListener(new IndexableAdapter.OnContentClickListener<City>() {
            @Override
            public void onContentClick(View sourceView, int sectionIndex, int contentIndex, City entity) {
                onCitySelected(entity);
            }
        });
        // Registers for the activity's search text, so both search views feed the same
        // onQueryTextChange.
        if (getActivity() instanceof CityPickActivity) {
            ((CityPickActivity) getActivity()).setQueryListener(this);
        }
        indexableLayout.setAdapter(adapter);
        indexableLayout.setOverlayEnabled(false);
        indexableLayout.setFastCompare(false);

        // currentTab is handed on unchanged to the results child through its arguments.
        cityListFragment = new CityListFragment();
        Bundle b = new Bundle();
        b.putInt("current_tab", currentTab);
        cityListFragment.setArguments(b);
        getChildFragmentManager().beginTransaction()
                .add(R.id.fragment_container, cityListFragment)
                .commitAllowingStateLoss();

        // Must run after indexableLayout, adapter, progressView and cityListFragment are assigned,
        // because the subscriber's showCityList and handleCityList use them.
        loadCities();

        searchView.setVisibility(showSearchView ? View.VISIBLE : View.GONE);
        separator.setVisibility(showSearchView ? View.VISIBLE: View.GONE);

        // The fragment's own search view feeds the same handler that the activity reaches through
        // QueryListener.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                CityPickFragment.this.onQueryTextChange(newText);
                return false;
            }
        });
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Reports a search-click only on gaining focus, using host parameters gathered by
                // buildEvent.
                if (hasFocus) {
                    AppEvents.LocalCitySearchClick searchClick = new AppEvents.LocalCitySearchClick();
                    searchClick.combineEvent(buildEvent());
                    EventReporter.reportEvent(searchClick);
                }

            }
        });
        return v;
    }


    /**
     * Null is ignored. Otherwise the City becomes a CategoryItem keyed by its decimal id (for
     * example, id 42 becomes "42") and is announced on the default EventBus. The city's feed state
     * is then fetched, reset and stored back under the same arguments, and its cached feed is
     * removed.
     */
    void onCitySelected(final City entity) {
        if (entity == null) {
            return;
        }

        final String cityId = String.valueOf(entity.id);
        CategoryItem city = new CategoryItem(cityId, entity.name);
        city.category_parameter = entity.parameter;
        EventBus.getDefault().post(new CitySelectEvent(city));
        FeedLoadState f = AppData.getInstance().getLocalFeedKey(1, cityId);
        f.reset();
        AppData.getInstance().putFeedState(f, 1, cityId);

        new BackgroundTask() {
            @Override
            public void run() {
                ArticleStore.getInstance().removeCachedFeed(cityId);
            }
        }.run();

        // Only the standalone picker screen closes; in any other host the fragment stays on
        // screen.
        if (getActivity() instanceof CityPickActivity) {
            getActivity().finish();
        }

        // The select event still goes out after finish, because finish does not stop this method.
        // cityType records whether a State, GPS or City entry was chosen.
        AppEvents.LocalSelectClick selectClick = new AppEvents.LocalSelectClick();
        selectClick.mSelectedCityType = entity.cityType;
        selectClick.combineEvent(buildEvent());
        EventReporter.reportEvent(selectClick);
    }

    /**
     * Reads the cached JSON on the pool scheduler, parses it with an Expose-only Gson and delivers
     * the result on the main thread to the cache-pass subscriber. With no cache file the raw
     * string is empty, Gson returns null for it and getData throws. That sends the pass to
     * onError, which still starts the server load.
     */
    private void loadCities() {
        subscriptions.add(readCachedCityList()
                .subscribeOn(ThreadPools.getScheduler())
                .map(new Func1<String, CityListData>() {
                    @Override
                    public CityListData call(final String raw) {
                        GsonBuilder builder = new GsonBuilder();
                        builder.excludeFieldsWithoutExposeAnnotation();
                        ApiResponse<CityListData> response =
                                builder.create().fromJson(raw, new TypeToken<ApiResponse<CityListData>>() {}.getType());

                        return response.getData();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(createCityListSubscriber(true)));
    }

    /**
     * Fetches the raw JSON on the background scheduler, saves it to the cache file before parsing,
     * then parses it and delivers it to the server-pass subscriber, which does not reload again. A
     * failed fetch emits null: saveCityListFile skips it, and parsing ends in onError. If the
     * cache pass showed nothing either, the progress view stays visible.
     */
    private void loadCitiesFromServer() {
        subscriptions.add(fetchCityListRaw()
                .subscribeOn(ThreadPools.getBackgroundScheduler())
                .doOnNext(new Action1<String>() {
                    @Override
                    public void call(String raw) {
                        // Here "this" is the anonymous Action1, whose private helper writes the
                        // file.
                        this.saveCityList(raw);
                    }

                    private void saveCityList(String raw) {
                        saveCityListFile(raw);
                    }
                })
                .map(new Func1<String, CityListData>() {
                    @Override
                    public CityListData call(final String raw) {
                        GsonBuilder builder = new GsonBuilder();
                        builder.excludeFieldsWithoutExposeAnnotation();
                        ApiResponse<CityListData> response =
                                builder.create().fromJson(raw, new TypeToken<ApiResponse<CityListData>>() {}.getType());
                        return response.getData();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(createCityListSubscriber(false)));
    }

    private Observable<String> fetchCityListRaw() {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                String raw = null;
                try {
                    // Any fetch exception is swallowed and null is emitted instead, so downstream
                    // code sees null as a failed fetch.
                    raw = ArticleApiClient.getInstance().getCityList();
                } catch (Exception e) {}
                subscriber.onNext(raw);
                subscriber.onCompleted();
            }
        });
    }

    private Observable<String> readCachedCityList() {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                subscriber.onNext(readCityListFile());
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Returns the contents of cacheDir/file/city_list as UTF-8, or an empty string on any
     * IOException, including a missing file. It is synchronized with saveCityListFile on this
     * fragment, so a read on the pool thread never interleaves with a write on the background
     * thread.
     */
    private synchronized String readCityListFile() {
        BufferedSource source = null;
        String raw;
        try {
            String path = context.getCacheDir() + File.separator + "file";
            source = Okio.buffer(Okio.source(new File(path, "city_list")));
            raw = source.readUtf8();
            Logger.debug(TAG, "read from file successful, result-->" + raw);

        } catch (IOException e) {
            return "";
        } finally {
            closeQuietly(source);
        }
        return raw;
    }

    /**
     * Skips null or empty text, so a failed fetch never replaces the cache. Otherwise it creates
     * the directory and file if needed and writes raw; any IOException is dropped.
     */
    private synchronized void saveCityListFile(String raw) {
        if (StringUtils.isEmpty(raw)) {
            return;
        }
        BufferedSink sink = null;
        try {
            String path = context.getCacheDir() + File.separator + "file";
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }

            File cityFile = new File(file, "city_list");
            if (!cityFile.exists()) {
                cityFile.createNewFile();
            }

            // Okio.sink on a File opens it without append, so earlier contents are replaced, not
            // extended.
            sink = Okio.buffer(Okio.sink(cityFile));
            sink.writeUtf8(raw);
            Logger.debug(TAG, "save to file successful, result-->" + raw);
        } catch (IOException e) {
            return;
        } finally {
            closeQuietly(sink);
        }
    }

    /**
     * Closes a resource that may be null. Runtime exceptions propagate, while checked ones such as
     * an IOException from close are discarded.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (RuntimeException rethrown) {
            throw rethrown;
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onQueryTextChange(String text) {
        // An empty query hides the results child so the index list shows again. Any other text
        // shows the child and passes the text to its filter.
        if (TextUtils.isEmpty(text)) {
            fragmentContainer.setVisibility(View.GONE);
        } else {
            fragmentContainer.setVisibility(View.VISIBLE);
            cityListFragment.getFilter().filter(text);
        }
    }

    @Override
    public AppLogEvent getSourceParam() {
        // Delegates to the host's source parameters; a host of any other type gets an empty source
        // bridge.
        if (getActivity() instanceof CityPickActivity) {
            return ((CityPickActivity)getActivity()).getSourceParam();
        } else if (getActivity() instanceof MainPageHost) {
            return ((MainPageHost)getActivity()).getSourceParam();
        } else {
            return new AppEvents.SourceParamsBridge();
        }
    }

    @Override
    public AppLogEvent getStatParam(boolean isView) {
        // Uses the same host order as getSourceParam, with an empty view bridge as the fallback.
        if (getActivity() instanceof CityPickActivity) {
            return ((CityPickActivity) getActivity()).getStatParam(isView);
        } else if (getActivity() instanceof MainPageHost) {
            return ((MainPageHost)getActivity()).getStatParam(isView);
        } else {
            return new AppEvents.ViewParamsBridge();
        }
    }

    /**
     * Combines the host's view and source parameters into the event that the search, select and
     * show events merge in.
     */
    public AppLogEvent buildEvent() {
        AppEvents.LogPbEvent logPbEvent = new AppEvents.LogPbEvent();
        logPbEvent.combineEvent(getStatParam(true), getSourceParam());
        return logPbEvent;
    }

    // After the cached list has been handled, the list is requested again from the server.
    private Subscriber<CityListData> createCityListSubscriber(boolean fromCache) {
        // fromCache selects the pass: the cache pass starts the server load when it completes or
        // errors, while the server pass reports the show event.
        return new Subscriber<CityListData>() {
            @Override
            public void onNext(CityListData data) {
                handleCityList(data);
            }

            @Override
            public void onCompleted() {
                // isNotDestroyed stops a new request from starting after the fragment is gone. The
                // server pass never reloads, so there are at most two loads.
                if (fromCache && isNotDestroyed()) {
                    loadCitiesFromServer();
                }
            }

            @Override
            public void onError(Throwable e) {
                // Errors in the cache pass, such as the null parse of an empty file, still lead to
                // the server request.
                if (fromCache && isNotDestroyed()) {
                    loadCitiesFromServer();
                }
            }

            public void handleCityList(CityListData data) {
                // Null data, or data arriving after the fragment is destroyed, is ignored. The
                // progress view is hidden by the first pass that delivers data.
                if (data != null && isNotDestroyed()) {
                    showCityList(data);
                    progressView.setVisibility(View.GONE);
                    if (!fromCache) {
                        AppEvents.LocalSelectShow selectShow = new AppEvents.LocalSelectShow();
                        // mHasGpsCity is 1 only when the top list has at least one entry; a
                        // missing or empty list gives 0.
                        if (data.mTopCities == null || data.mTopCities.isEmpty()) {
                            selectShow.mHasGpsCity = 0;
                        } else {
                            selectShow.mHasGpsCity = 1;
                        }
                        selectShow.combineEvent(buildEvent());
                        EventReporter.reportEvent(selectShow);
                    }
                }
            }
        };
    }

    /**
     * Rebuilds the index from whichever lists are present. States are tagged State, sorted by
     * listName and shown under the "!" index header. Top cities are tagged GPS and shown in server
     * order under the "#" group header. Cities are tagged City and become the items. Each header
     * is removed before its replacement is added, so the server pass replaces the cache pass's
     * sections instead of adding a second copy.
     */
    private void showCityList(CityListData data) {
        List<City> list = data.mCities;
        List<City> stateList = data.mStates;
        List<City> topList = data.mTopCities;
        if (stateList != null) {
            for (City city: stateList) {
                city.cityType = "State";
            }
            Collections.sort(stateList, new ListNameComparator());
            indexableLayout.removeHeaderAdapter(statesSection);
            statesSection = new SimpleIndexHeaderAdapter<>(adapter, "!",
                    context.getResources().getString(R.string.local_title_states), stateList);
            indexableLayout.addHeaderAdapter(statesSection);
        }
        if (topList != null) {
            for (City city: topList) {
                city.cityType = "GPS";
            }
            indexableLayout.removeHeaderAdapter(gpsSection);
            gpsSection = new SimpleGroupHeaderAdapter<>(adapter, "#",
                    context.getResources().getString(R.string.local_title_gps), topList);
            indexableLayout.addHeaderAdapter(gpsSection);
        }
        // Items change only when the city list is present; states or top cities alone update just
        // the headers.
        if (list != null) {
            for (City city: list) {
                city.cityType = "City";
            }
            // The item list starts with the cities, then appends top and state entries not already
            // present. contains relies on City.equals, which City does not override, so only the
            // same object counts as present. For example, cities [A, B] with top [C] and states
            // [S] give [A, B, C, S].
            List<City> completeList = new ArrayList<>(list);
            if (topList != null) {
                for (int i = 0; i < topList.size(); i++) {
                    if (!completeList.contains(topList.get(i))) {
                        completeList.add(topList.get(i));
                    }
                }
            }
            if (stateList != null) {
                for (int i = 0; i < stateList.size(); i++) {
                    if (!completeList.contains(stateList.get(i))) {
                        completeList.add(stateList.get(i));
                    }
                }
            }

            // The same list object goes to both the indexed adapter and the results child.
            adapter.setItems(completeList);
            cityListFragment.setCities(completeList);
        }
    }
}
