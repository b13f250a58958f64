/*
 * Hosts the city picker as a slide-back screen. initViews reads the launch extras and adds a
 * CityPickFragment that is told to hide its own search box and open on the given tab. It then
 * wires the activity's search view: gaining focus reports a search-click event, and each text
 * change is forwarded to the registered QueryListener. The activity also supplies the view and
 * source parameters that it and the fragment merge into log events.
 */
package com.ss.android.application.article.local;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.SearchView;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.event.AppEvents;
import com.ss.android.application.article.detail.SourceParamProvider;
import com.ss.android.framework.page.slideback.AbsSlideBackActivity;
import com.ss.android.framework.statistic.event.AppLogEvent;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.utils.app.LocaleUtils;

public class CityPickActivity extends AbsSlideBackActivity implements SourceParamProvider {

    private SearchView searchView;
    private QueryListener queryListener;
    /**
     * Defaults to empty so that a launch without extras still passes combineJsonObject a string.
     * If extras exist but lack this key, getStringExtra sets it to null.
     */
    private String channelDetailSource = "";
    private int currentTab;

    /**
     * CityPickFragment implements this and registers itself in onCreateView; until then, text
     * changes are dropped.
     */
    interface QueryListener {
        void onQueryTextChange(String text);
    }

    public void setQueryListener(QueryListener queryListener) {
        this.queryListener = queryListener;
    }

    @Override
    protected void initViews() {
        super.initViews();

        if (getIntent().getExtras() != null) {
            channelDetailSource = getIntent().getStringExtra("channel_detail_source");
            currentTab = getIntent().getIntExtra("current_tab", 0);
        }

        CityPickFragment f = new CityPickFragment();
        Bundle b = new Bundle();
        // The fragment hides its own search view because this activity's search view drives it
        // through QueryListener.
        b.putBoolean("key_show_search_view_in_fragment", false);
        b.putInt("current_tab", currentTab);
        f.setArguments(b);

        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fragment_container, f)
                .commitAllowingStateLoss();

        searchView = (SearchView) findViewById(R.id.search_view);
        // The zip-code hint is used only when the locale key, lower-cased, is exactly en_us; every
        // other locale gets the plain hint.
        int searchHintId = "en_us".equals(LocaleUtils.localeToKey(AppData.getInstance().getCurrentLocale()).toLowerCase()) ?
                R.string.local_search_hint_with_zip_code : R.string.local_search_hint;
        searchView.setQueryHint(getResources().getText(searchHintId));
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only gaining focus reports an event; losing focus does nothing.
                if (hasFocus) {
                    AppEvents.LocalCitySearchClick searchClick = new AppEvents.LocalCitySearchClick();
                    searchClick.combineEvent(buildEvent());
                    EventReporter.reportEvent(searchClick);
                }

            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to SearchView's default handling. Filtering
                // happens on every text change, not on submit.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (queryListener != null) {
                    queryListener.onQueryTextChange(newText);
                }
                return false;
            }
        });
    }

    @Override
    public AppLogEvent getSourceParam() {
        AppEvents.SourceParamsBridge source = new AppEvents.SourceParamsBridge();
        // channelDetailSource is passed on as the JSON text received at launch.
        source.combineJsonObject(channelDetailSource);
        return source;
    }

    @Override
    public AppLogEvent getStatParam(boolean isView) {
        // Both branches carry the same "City Local" label; isView only chooses whether it goes out
        // as a view bridge or a source bridge.
        if (isView) {
            AppEvents.ViewParamsBridge bridge = new AppEvents.ViewParamsBridge();
            bridge.mView = "City Local";
            return bridge;
        } else {
            AppEvents.SourceParamsBridge bridge = new AppEvents.SourceParamsBridge();
            bridge.mSource = "City Local";
            return bridge;
        }
    }

    public AppLogEvent buildEvent() {
        AppEvents.LogPbEvent logPbEvent = new AppEvents.LogPbEvent();
        // Merges the view-side stat parameter with the launch source parameter into one
        // LogPbEvent, which the search-click and select events then combine with.
        logPbEvent.combineEvent(getStatParam(true), getSourceParam());
        return logPbEvent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_city_pick;
    }
}
