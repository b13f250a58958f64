/*
 * RecyclerView adapter for the filtered city results. setCities replaces the list, sorts it by
 * listName and redraws. Each row shows listName, and a click reports the row's current position
 * and City to the single registered listener.
 */
package com.ss.android.application.article.local;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvabex.buzzvideo.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CityListAdapter extends RecyclerView.Adapter<CityListAdapter.CityViewHolder> {

    private LayoutInflater inflater;

    /**
     * Starts empty so that getItemCount is 0 before setCities; setCities replaces this reference
     * rather than copying into it.
     */
    private List<City> cities = new ArrayList<>();

    private OnItemClickListener listener;

    public CityListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.listener = onItemClickListener;
    }


    @Override
    public CityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.city_content_item, parent, false);
        return new CityViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final CityViewHolder holder, final int position) {
        holder.nameView.setText(cities.get(position).listName);
        // A click handler is attached only if a listener is already set at bind time; rows bound
        // earlier get one only when they are rebound.
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the holder's position at click time, because the bound position may be
                    // stale after changes. A negative value, such as when the row is being
                    // removed, or a value past the end is ignored.
                    final int position = holder.getAdapterPosition();
                    if (position < 0 || position >= cities.size()) {
                        return;
                    }
                    listener.onItemClick(v, position, cities.get(position));
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return cities.size();
    }

    public void setCities(List<City> cities) {
        // Keeps the caller's list object and sorts it in place, so the caller sees the new order.
        // A null list makes the sort throw.
        this.cities = cities;
        Collections.sort(this.cities, new ListNameComparator());
        notifyDataSetChanged();
    }

    class CityViewHolder extends RecyclerView.ViewHolder{
        private TextView nameView;
        public CityViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(butterknife.R.id.text);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, City data);
    }
}
