package com.ss.android.application.article.local;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ss.android.uilib.base.page.AbsFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The picker's search results: the cities whose list name holds the typed text. Picking one
 * selects it as the picker's own list does.
 */
public class CityListFragment extends AbsFragment {
    /**
     * All cities the search runs over. setCities changes these but not the shown list, which
     * changes only when a filter publishes.
     */
    private final List<City> cities = new ArrayList<>();
    private CityListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        adapter = new CityListAdapter(inflater.getContext());
        adapter.setOnItemClickListener(new CityListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, City city) {
                // A pick made outside a CityPickFragment parent is dropped.
                if (getParentFragment() instanceof CityPickFragment) {
                    ((CityPickFragment) getParentFragment()).onCitySelected(city);
                }
            }
        });
        list.setAdapter(adapter);
        return list;
    }

    public void setCities(List<City> all) {
        cities.clear();
        if (all != null) {
            cities.addAll(all);
        }
    }

    /**
     * Filter runs performFiltering on a worker thread and publishResults on the main thread. Each
     * call gives a new Filter.
     */
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence text) {
                // Locale.ROOT makes matching the same in every device locale. A null or empty
                // query matches every city that has a list name.
                String query = text == null ? "" : text.toString().toLowerCase(Locale.ROOT);
                List<City> found = new ArrayList<>();
                for (City city : cities) {
                    // A city without a list name never matches, not even the empty query.
                    if (city.listName != null && city.listName.toLowerCase(Locale.ROOT).contains(query)) {
                        found.add(city);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence text, FilterResults results) {
                // Results that arrive before the view exists are dropped.
                if (adapter != null) {
                    adapter.setCities((List<City>) results.values);
                }
            }
        };
    }
}
