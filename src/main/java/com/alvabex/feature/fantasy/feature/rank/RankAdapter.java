package com.alvabex.feature.fantasy.feature.rank;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvabex.feature.fantasy.pb.RankData;

import java.util.ArrayList;
import java.util.List;

/**
 * The leaderboard's rows under an optional header: place, name and bonus of each player. The
 * overall list leaves out the first three places, which the header shows, so its places start at 4.
 */
public class RankAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private final Context context;
    private final List<RankData.RankItemStruct> items = new ArrayList<>();
    private boolean lastRank;
    private View header;

    public RankAdapter(Context context, boolean lastRank) {
        this.context = context;
        this.lastRank = lastRank;
    }

    /**
     * A null header removes the header row.
     */
    public void setHeader(View header) {
        this.header = header;
        notifyDataSetChanged();
    }

    /** true for the last game's winners, false for the overall ranking. */
    public void setLastRank(boolean lastRank) {
        this.lastRank = lastRank;
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void addItems(List<RankData.RankItemStruct> newItems) {
        // start counts the header row, so the notice lands after it.
        int start = getItemCount();
        items.addAll(newItems);
        notifyItemRangeInserted(start, newItems.size());
    }

    private boolean hasHeader() {
        return header != null;
    }

    @Override
    public int getItemViewType(int position) {
        return hasHeader() && position == 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_HEADER) {
            // A view can have only one parent, so the header leaves any earlier one before
            // RecyclerView adds it.
            if (header.getParent() instanceof ViewGroup) {
                ((ViewGroup) header.getParent()).removeView(header);
            }
            view = header;
        } else {
            view = new TextView(context);
        }
        // Replaces the header's own layout params too.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Anonymous subclass because RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_HEADER) {
            return;
        }
        // Skips the header row when indexing items.
        int index = hasHeader() ? position - 1 : position;
        RankData.RankItemStruct item = items.get(index);
        // Example: index 0 is place 1 on the last game's list and place 4 on the overall list.
        int place = lastRank ? index + 1 : index + 4;
        String name = item.user == null || item.user.userName == null ? "" : item.user.userName;
        ((TextView) holder.itemView).setText(place + "  " + name + "  " + item.bonus / 100d);
    }

    @Override
    public int getItemCount() {
        return items.size() + (hasHeader() ? 1 : 0);
    }
}
