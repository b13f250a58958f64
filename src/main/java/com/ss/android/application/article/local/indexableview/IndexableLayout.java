package com.ss.android.application.article.local.indexableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ss.android.application.article.local.indexableview.a.DataObserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * A list of sections with a bar of index keys at its side: first the header sections in the order
 * they were added, then the adapter's items sorted by index title and grouped by its first letter
 * ("#" for one that is no letter). Tapping a key scrolls to its section; while a finger is on the
 * bar an overlay shows the key, unless it is turned off.
 */
public class IndexableLayout extends FrameLayout {
    /**
     * Row view types; title rows and content rows come from the adapter's two holder factories.
     */
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_CONTENT = 1;

    private final RecyclerView recyclerView;
    private final LinearLayout indexBar;
    private final TextView overlay;
    private final List<IndexHeaderAdapter<?>> headers = new ArrayList<>();
    /**
     * The flat rows the list shows, rebuilt in full on every change: each section is a title row
     * followed by its content rows.
     */
    private final List<Row> rows = new ArrayList<>();
    private final RowAdapter rowAdapter = new RowAdapter();
    private IndexableAdapter<? extends IndexableEntity> adapter;
    private boolean overlayEnabled = true;
    private boolean fastCompare = true;

    private final DataObserver observer = new DataObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }
    };

    /**
     * title is set only on title rows, entity and content only on content rows. section counts
     * every section, header or not.
     */
    private static class Row {
        int type;
        String title;
        Object entity;
        int section;
        int content;
    }

    /**
     * Children stack in the order added, so the overlay draws above both the bar and the list.
     */
    public IndexableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(rowAdapter);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indexBar = new LinearLayout(context);
        indexBar.setOrientation(LinearLayout.VERTICAL);
        addView(indexBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.END | Gravity.CENTER_VERTICAL));
        overlay = new TextView(context);
        overlay.setTextSize(32);
        overlay.setVisibility(GONE);
        addView(overlay, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * The adapter must not be null. The old adapter is unregistered so its setItems no longer
     * rebuilds this layout.
     */
    public <T extends IndexableEntity> void setAdapter(IndexableAdapter<T> adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataObserver(observer);
        }
        this.adapter = adapter;
        adapter.registerDataObserver(observer);
        rebuild();
    }

    /**
     * Read at each tap, so the change applies from the next tap.
     */
    public void setOverlayEnabled(boolean enabled) {
        overlayEnabled = enabled;
    }

    /** With fast compare the items are ordered by the first letter of their title alone. */
    public void setFastCompare(boolean fastCompare) {
        this.fastCompare = fastCompare;
        rebuild();
    }

    /**
     * Null is ignored; the same header added twice shows twice. Each call rebuilds.
     */
    public void addHeaderAdapter(IndexHeaderAdapter<?> header) {
        if (header != null) {
            headers.add(header);
            rebuild();
        }
    }

    /**
     * Removes one occurrence, and rebuilds only if it was there.
     */
    public void removeHeaderAdapter(IndexHeaderAdapter<?> header) {
        if (header != null && headers.remove(header)) {
            rebuild();
        }
    }

    /**
     * E.g. "beijing" gives "B" and "3rd" gives "#". Any letter counts, so a title starting with a
     * non-Latin letter gets that letter as its key.
     */
    private static String keyOf(IndexableEntity entity) {
        String title = entity.getIndexTitle();
        if (title == null || title.isEmpty() || !Character.isLetter(title.charAt(0))) {
            return "#";
        }
        return title.substring(0, 1).toUpperCase(Locale.ROOT);
    }

    /**
     * E.g. an indexed header with index "H" and 3 items, then items Boston, Beijing, Cairo: rows 0
     * title, 1-3 its items, 4 title B, 5-6, 7 title C, 8; bar keys H, B, C point at rows 0, 4, 7.
     */
    private void rebuild() {
        rows.clear();
        List<String> keys = new ArrayList<>();
        List<Integer> keyRows = new ArrayList<>();
        int section = 0;
        for (IndexHeaderAdapter<?> header : headers) {
            if (header.isIndexed()) {
                keys.add(header.index);
                // Recorded before addSection, so the key points at the section's title row.
                keyRows.add(rows.size());
            }
            // A group header still gets its rows and a section number.
            addSection(header.title, new ArrayList<Object>(header.items), section++);
        }
        if (adapter != null) {
            List<IndexableEntity> items = new ArrayList<IndexableEntity>(adapter.getItems());
            // Collections.sort is stable, so with fast compare items sharing a first letter keep
            // the adapter's order; "#" sorts before the Latin letters.
            Collections.sort(items, new Comparator<IndexableEntity>() {
                @Override
                public int compare(IndexableEntity a, IndexableEntity b) {
                    String ka = fastCompare ? keyOf(a) : String.valueOf(a.getIndexTitle());
                    String kb = fastCompare ? keyOf(b) : String.valueOf(b.getIndexTitle());
                    return ka.compareToIgnoreCase(kb);
                }
            });
            int start = 0;
            // Each run of consecutive items with the same key becomes one section.
            while (start < items.size()) {
                String key = keyOf(items.get(start));
                int end = start;
                while (end < items.size() && keyOf(items.get(end)).equals(key)) {
                    end++;
                }
                keys.add(key);
                keyRows.add(rows.size());
                addSection(key, new ArrayList<Object>(items.subList(start, end)), section++);
                start = end;
            }
        }
        buildIndexBar(keys, keyRows);
        rowAdapter.notifyDataSetChanged();
    }

    private void addSection(String title, List<Object> items, int section) {
        Row titleRow = new Row();
        titleRow.type = TYPE_TITLE;
        titleRow.title = title;
        titleRow.section = section;
        rows.add(titleRow);
        for (int i = 0; i < items.size(); i++) {
            Row row = new Row();
            row.type = TYPE_CONTENT;
            row.entity = items.get(i);
            row.section = section;
            row.content = i;
            rows.add(row);
        }
    }

    /**
     * keys and keyRows run in parallel: one bar entry for each indexed section.
     */
    private void buildIndexBar(List<String> keys, final List<Integer> keyRows) {
        indexBar.removeAllViews();
        for (int i = 0; i < keys.size(); i++) {
            final String key = keys.get(i);
            final int row = keyRows.get(i);
            TextView keyView = new TextView(getContext());
            keyView.setText(key);
            // Padding is in pixels.
            keyView.setPadding(8, 2, 8, 2);
            keyView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(row, 0);
                    if (overlayEnabled) {
                        overlay.setText(key);
                        overlay.setVisibility(VISIBLE);
                        // The key shows for 500 ms after the tap.
                        overlay.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                overlay.setVisibility(GONE);
                            }
                        }, 500);
                    }
                }
            });
            indexBar.addView(keyView);
        }
    }

    private class RowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemViewType(int position) {
            return rows.get(position).type;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Header sections too are made and bound by the layout's adapter, not by the header's
            // own adapter field.
            return viewType == TYPE_TITLE ? adapter.onCreateTitleViewHolder(parent)
                    : adapter.onCreateContentViewHolder(parent);
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final Row row = rows.get(position);
            // Raw type because the field's item type is a wildcard.
            final IndexableAdapter raw = adapter;
            if (row.type == TYPE_TITLE) {
                raw.onBindTitleViewHolder(holder, row.title);
                // Title rows get no click listener.
                return;
            }
            raw.onBindContentViewHolder(holder, (IndexableEntity) row.entity);
            // Set on every bind because holders are reused for other rows. The listener is looked
            // up at click time, so a later setOnContentClickListener applies.
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    IndexableAdapter.OnContentClickListener listener = raw.getOnContentClickListener();
                    if (listener != null) {
                        // content is the item's index within its own section.
                        listener.onContentClick(v, row.section, row.content, row.entity);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Nothing shows without an adapter, not even header rows, because the adapter makes
            // every holder.
            return adapter == null ? 0 : rows.size();
        }
    }
}
