/*
 * Backs a sticky-header grid of category cells built from two lists, my items and more items,
 * which notifyDataSetChanged copies in that order into one display list. Every count, item and
 * cell lookup reads that display list, and header lookups compare a position with the my-items
 * size. A drag caller uses reorderItems to move entries within my items and setHiddenPosition to
 * blank the dragged cell; both, like setEditMode, rebuild the display list and redraw. Edit mode,
 * the current category key and the styled flag decide how each cell and the two headers are drawn.
 */
package com.ss.android.application.article.category.dragsortgridview;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.article.category.CategoryItem;
import com.ss.android.iconfont.IconDrawableBuilder;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.string.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class CategoryGridAdapter extends BaseAdapter implements ItemMoveListener, StickyGridHeadersSimpleAdapter {
    /**
     * Caches the child views of one inflated cell; it is stored as the cell's tag so a recycled
     * cell skips the lookups.
     */
    private static class GridItemHolder {
        View itemContainer;
        TextView newFlag;
        ImageView dotView;
        TextView titleView;
        ImageView removeIcon;
    }

    private LayoutInflater inflater;
    private List<CategoryItem> moreItems;
    private List<CategoryItem> myItems;
    /**
     * Rebuilt from myItems then moreItems on every notifyDataSetChanged, so edits to either list
     * show only after a refresh.
     */
    private List<CategoryItem> displayItems;
    private Context context;
    private Resources resources;
    /**
     * Key of the current category; outside edit mode a matching cell is drawn in the highlight
     * colour.
     */
    private String category;
    private boolean editMode;
    /**
     * When true, newly inflated cells and the my-category header get the alternate drawables and
     * colours.
     */
    private boolean styled;
    /**
     * Display position drawn invisible while a drag is in progress; -1 hides no cell.
     */
    private int hiddenPosition;

    /** No cell is hidden until a drag sets one; the display starts as my items followed by more items. */
    public CategoryGridAdapter(Context context, List<CategoryItem> myItems, List<CategoryItem> moreItems,
            String category, boolean styled) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.resources = context.getResources();
        this.myItems = myItems;
        this.moreItems = moreItems;
        this.displayItems = new ArrayList<>();
        this.category = category;
        this.styled = styled;
        this.hiddenPosition = -1;
        // Fills the display list at once, so getCount is right before any outside refresh.
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return getCategoryItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    public boolean isEditMode() {
        return editMode;
    }

    @Override
    public void notifyDataSetChanged() {
        // Example: 2 my items and 3 more items give display positions 0-1 for mine and 2-4 for
        // more.
        displayItems.clear();
        displayItems.addAll(myItems);
        displayItems.addAll(moreItems);
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return displayItems.size();
    }

    public CategoryItem getCategoryItem(int position) {
        // Returns null instead of throwing for any position outside the display list.
        if (position < 0 || position >= displayItems.size()) {
            return null;
        }
        return displayItems.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position < 0 || position >= displayItems.size()) {
            return null;
        }
        CategoryItem categoryItem = displayItems.get(position);
        if (categoryItem == null) {
            return null;
        }

        GridItemHolder viewHolder = null;
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.subscribe_category_item, parent, false);
            viewHolder = new GridItemHolder();
            viewHolder.itemContainer = convertView.findViewById(R.id.root_view);
            viewHolder.newFlag = convertView.findViewById(R.id.new_flag);
            viewHolder.dotView = convertView.findViewById(R.id.category_dot);
            viewHolder.titleView = convertView.findViewById(R.id.text_item);
            viewHolder.removeIcon = convertView.findViewById(R.id.icon_remove);

            convertView.setTag(viewHolder);
            // Style is set only at inflation, because a reused holder already carries it.
            if (styled) {
                applyStyle(viewHolder, styled);
            }
        } else {
            viewHolder = (GridItemHolder) convertView.getTag();
        }

        // Each state below is reset on every bind, since a recycled cell still holds the previous
        // item's visibility, enablement, selection and colour.
        viewHolder.newFlag.setVisibility(categoryItem.isTipNew() ? View.VISIBLE : View.GONE);
        viewHolder.removeIcon.setVisibility(View.GONE);
        bindTitle(viewHolder.titleView, categoryItem.name);
        convertView.setVisibility(View.VISIBLE);
        viewHolder.itemContainer.setVisibility(View.VISIBLE);
        convertView.setEnabled(true);
        convertView.setSelected(false);
        viewHolder.titleView.setTextColor(resources.getColorStateList(R.color.ssxinzi1));

        ChannelType type = categoryItem.getChannelType();
        // Default-selected channels are drawn the same as the user's own channels.
        final boolean isMyCategories = type == ChannelType.TYPE_CHANEL_MY || type == ChannelType.TYPE_DEFAULT_SELECTED;

        if ("__more__".equals(categoryItem.category)) {
            viewHolder.titleView.setBackgroundResource(R.drawable.category_edit_item_more_bg);
        } else {
            viewHolder.titleView.setBackgroundResource(R.drawable.category_edit_item_bg);
        }
        // In edit mode the more entry and category "0" are disabled, while my channels are marked
        // selected with the remove icon shown and the dot and new flag hidden.
        if (editMode) {
            if ("__more__".equals(categoryItem.category)) {
                convertView.setEnabled(false);
                viewHolder.titleView.setTextColor(resources.getColorStateList(R.color.ssxinzi4));
            } else if ("0".equals(categoryItem.category)) {
                /** category "0" is disabled in edit mode */
                convertView.setEnabled(false);
                viewHolder.titleView.setTextColor(resources.getColorStateList(R.color.ssxinzi1_disable));
            } else if (isMyCategories) {
                convertView.setSelected(true);
                viewHolder.dotView.setVisibility(View.INVISIBLE);
                viewHolder.newFlag.setVisibility(View.INVISIBLE);
                viewHolder.removeIcon.setVisibility(View.VISIBLE);
            }
        } else {
            convertView.setSelected(false);
            // Outside edit mode the more entry always gets the highlight colour, and any other
            // cell gets it only if its key equals the current category and it is category "0" or
            // one of mine.
            if (("0".equals(categoryItem.category) || isMyCategories
                    || "__more__".equals(categoryItem.category))
                    && (TextUtils.equals(categoryItem.category, category)
                    || "__more__".equals(categoryItem.category))) {
                viewHolder.titleView.setTextColor(resources.getColorStateList(R.color.ssxinzi4));
            }
        }

        // Checked last so it overrides the VISIBLE set above for the dragged cell.
        if (position == hiddenPosition) {
            convertView.setVisibility(View.INVISIBLE);
        }
        if (categoryItem.category.equals("")) {
            viewHolder.itemContainer.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // With 3 my items, positions 0-2 get header 1 and position 3 onward gets header 2.
        if (position < myItems.size()) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.category_grid_header, parent, false);
        }
        TextView categoryTextView = convertView.findViewById(R.id.category_header_text);
        categoryTextView.setTextColor(resources.getColorStateList(R.color.ssxinzi1));
        TextView hintTextView = convertView.findViewById(R.id.my_category_hint);
        TextView editTextView = convertView.findViewById(R.id.edit_btn);

        long type = getHeaderId(position);
        if (type == 1) {
            // My Category
            categoryTextView.setText(R.string.subscribe_my_category);
            editTextView.setVisibility(View.VISIBLE);
            hintTextView.setVisibility(View.VISIBLE);
            // The toggle goes through setEditMode, whose refresh redraws every cell and this
            // header with the new button text.
            editTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editMode = !editMode;
                    setEditMode(editMode);
                }
            });
            if (styled) {
                hintTextView.setTextColor(
                        ContextCompat.getColor(context, R.color.category_hint_text));
                ViewUtils.setBackgroundResourceKeepPadding(editTextView, R.drawable.btn_order);
                editTextView.setTextColor(context.getResources().getColorStateList(R.color.ssxinzi4));
            }
            // Overrides the visibility set above: the hint shows only while editing.
            if (editMode) {
                editTextView.setText(R.string.complete);
                hintTextView.setVisibility(View.VISIBLE);
            } else {
                editTextView.setText(R.string.edit_order);
                hintTextView.setVisibility(View.INVISIBLE);
            }
        } else if (type == 2) {
            // More Category
            categoryTextView.setText(R.string.subscribe_more_category);
            editTextView.setVisibility(View.INVISIBLE);
            hintTextView.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    @Override
    public void reorderItems(int fromPosition, int toPosition) {
        // Moves only within my items; any index outside it just refreshes. Example: my items
        // a,b,c,d with reorder(0,2) removes a to give b,c,d, then inserts it at 2 to give b,c,a,d.
        if (fromPosition < 0 || toPosition < 0 || fromPosition >= myItems.size()
                || toPosition >= myItems.size()) {
            notifyDataSetChanged();
            return;
        }
        CategoryItem item = myItems.remove(fromPosition);
        myItems.add(toPosition, item);
        notifyDataSetChanged();
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Reports false so the grid does not assume that every item is enabled.
        return false;
    }

    @Override
    public void setHiddenPosition(int hiddenPosition) {
        this.hiddenPosition = hiddenPosition;
        notifyDataSetChanged();
    }

    /**
     * Shrinks the text as the title grows: up to 4 characters get 14sp, exactly 5 get 12sp and 6
     * or more get 10sp. A null view or an empty title returns without touching the view.
     */
    private void bindTitle(TextView titleView, String title) {
        if (titleView == null || StringUtils.isEmpty(title)) {
            return;
        }

        int length = title.length();
        if (length <= 4) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        } else if (length == 5) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        } else if (length >= 6) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        }
        titleView.setText(title, TextView.BufferType.SPANNABLE);
    }

    /**
     * Sets the styled background, text colour, remove glyph, new-flag background and dot image
     * once; getView still resets colour and background for each item.
     */
    private void applyStyle(GridItemHolder holder, boolean styled) {
        if (holder == null) {
            return;
        }
        holder.titleView.setBackgroundResource(R.drawable.category_edit_item_bg);
        holder.titleView.setTextColor(resources.getColorStateList(R.color.ssxinzi1));
        holder.removeIcon.setImageDrawable(IconDrawableBuilder.build(BaseApplication.getInstance(),
                R.style.FontIcon_AddChannelsCloseSmall));
        ViewUtils.setBackgroundResourceKeepPadding(holder.newFlag, R.drawable.add_channels_new);
        holder.dotView.setImageResource(R.drawable.ic_new_category_tip);
    }
}
