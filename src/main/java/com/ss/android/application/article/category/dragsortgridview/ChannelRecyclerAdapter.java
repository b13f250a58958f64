/*
 * Feeds a RecyclerView with one flat list of channels: a my label, the my section, then a divider,
 * a more label and the more section, with the label and divider entries inserted by setChannels.
 * Each entry's channel type picks its view type and holder, and the holders are inner classes that
 * read and edit the adapter's list, edit mode and listeners directly. Tapping a more channel moves
 * it to the end of the my section; tapping remove in edit mode moves a my channel to the front of
 * the more section; both report to the change listener. A drag starts from a my channel's handle
 * through the ItemTouchHelper, onItemMove reorders rows as the drag passes over them, and
 * onItemDragFinished reports the start and end positions to the channel listener.
 */
package com.ss.android.application.article.category.dragsortgridview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.article.category.CategoryItem;
import com.ss.android.application.article.category.ChannelBase;
import com.ss.android.application.article.category.ChannelItem;
import com.ss.android.application.article.category.touch.ChannelChangeListener;
import com.ss.android.application.article.category.touch.ItemMoveListener;
import com.ss.android.application.article.category.touch.ItemTouchCallback;
import com.ss.android.uilib.ThrottledClickListener;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.base.SSTextView;
import com.ss.android.uilib.util.ViewUtils;

import java.util.Collections;
import java.util.LinkedList;

public class ChannelRecyclerAdapter extends RecyclerView.Adapter implements
        ItemTouchCallback.ItemDragListener, ItemMoveListener {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Holds both sections plus the label and divider entries, so adapter positions index it
     * directly; entries passed in are added to this list rather than the caller's list being kept.
     */
    private LinkedList<ChannelBase> channels = new LinkedList<>();
    private ItemTouchHelper touchHelper;
    /**
     * Kept so later code can find the label rows with indexOf.
     */
    private ChannelItem moreLabel;
    private ChannelItem myLabel;
    private ChannelItem dividerItem;
    /**
     * Adapter position at touch-down on a drag handle; it is reported as the start position when
     * the drag ends.
     */
    private int dragPosition;
    private ChannelChangeListener changeListener;
    private View.OnClickListener itemClickListener;
    private ItemMoveListener channelListener;
    private boolean editMode = false;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseChannelViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
        return createHolder(group, viewType);
    }

    public ChannelRecyclerAdapter(Context context, ItemTouchHelper touchHelper, LinkedList<ChannelBase> channels) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.touchHelper = touchHelper;
        // Builds the list with its labels and divider but sends no change notification.
        this.setChannels(channels);
    }

    public void updateChannels(LinkedList<ChannelBase> channels) {
        // A null list keeps the current contents.
        if (channels == null) {
            return;
        }
        setChannels(channels);
        notifyDataSetChanged();
    }

    /**
     * Example: A and B (my) and C (more) give first more index 2; the more label and then the
     * divider are inserted at 2, giving A,B,divider,moreLabel,C, and the my label goes first. With
     * no more channel the divider and more label are appended. Any my channel listed after a more
     * channel ends up under the more label.
     */
    private void insertSpecialItems() {
        if (indexOfMoreLabel() >= 0 || indexOfMyLabel() >= 0) {
            channels.remove(moreLabel);
            channels.remove(myLabel);
            moreLabel = null;
            myLabel = null;
        }

        moreLabel = new ChannelItem(ChannelType.TYPE_LABEL);
        myLabel = new ChannelItem(ChannelType.TYPE_LABEL);
        dividerItem = new ChannelItem(ChannelType.TYPE_DIVIDER);

        moreLabel.setLabel(context.getResources().getString(R.string.more_channels));
        myLabel.setLabel(context.getResources().getString(R.string.my_channels));

        int pos = findFirstMoreChannelIndex();
        if (pos >= 0) {
            channels.add(pos, moreLabel);
            channels.add(pos, dividerItem);

        } else {
            channels.addLast(dividerItem);
            channels.addLast(moreLabel);
        }
        channels.addFirst(myLabel);
    }

    /**
     * Clearing the label references makes the removal check in insertSpecialItems find nothing.
     */
    private void clearChannels() {
        if (channels != null) {
            channels.clear();
        }
        this.myLabel = null;
        this.moreLabel = null;
    }

    private void setChannels(LinkedList<ChannelBase> channels) {
        if (channels == null) {
            return;
        }
        clearChannels();
        this.channels.addAll(channels);
        insertSpecialItems();
    }

    public LinkedList<ChannelBase> getChannels() {
        if (channels == null) {
            channels = new LinkedList<>();
        }
        return channels;
    }

    private boolean hasSelectedChannels() {
        for (ChannelBase channel : channels) {
            if (channel.getChannelType() == ChannelType.TYPE_CHANEL_MY
                    || channel.getChannelType() == ChannelType.TYPE_DEFAULT_SELECTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Get the index in list of the first more channel.
     */
    private int findFirstMoreChannelIndex() {
        for (int i = 0; i < channels.size(); i++) {
            if (channels.get(i).getChannelType() == ChannelType.TYPE_CHANNEL_MORE) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Get the index of the last selected item in the list.
     */
    private int findLastSelectedIndex() {
        // Scans the whole list rather than stopping at the divider; returns -1 when no my or
        // default-selected channel exists.
        int lastPosition = -1;
        for (int i = 0; i < channels.size(); i++) {
            ChannelBase category = channels.get(i);
            if (category.getChannelType() == ChannelType.TYPE_CHANEL_MY
                    || category.getChannelType() == ChannelType.TYPE_DEFAULT_SELECTED) {
                lastPosition = i;
            }
        }
        return lastPosition;
    }

    public void setChangeListener(ChannelChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public void setChannelListener(ItemMoveListener channelListener) {
        this.channelListener = channelListener;
    }

    public void setItemClickListener(View.OnClickListener clickListener) {
        this.itemClickListener = clickListener;
    }

    public void setEditMode(boolean editMode) {
        // Refreshes only positions 0 through the last selected channel, covering the my label and
        // the my section; more rows, labels and dividers do not read edit mode. With no selected
        // channel nothing is refreshed.
        this.editMode = editMode;
        int pos = findLastSelectedIndex();
        if (pos >= 0) {
            notifyItemRangeChanged(0, pos + 1);
        }
    }

    public BaseChannelViewHolder createHolder(ViewGroup group, int viewType) {
        return createHolderForType(group, ChannelType.getCategoryTypeByValue(viewType));
    }

    public void bindHolder(BaseChannelViewHolder holder, int position) {
        // The casts rely on the holder having been created for this position's view type;
        // setChannel runs first so click handling reads the bound entry.
        ChannelBase channel = channels.get(position);
        holder.setChannel(channel);
        switch (channel.getChannelType()) {
            case TYPE_DEFAULT_SELECTED:
                SelectedChannelViewHolder selectChannelHolder = (SelectedChannelViewHolder) holder;
                selectChannelHolder.bindItem((CategoryItem) channel, position);
                selectChannelHolder.setupListeners();
                break;

            case TYPE_CHANEL_MY:
                MyChannelViewHolder channelHolder = (MyChannelViewHolder) holder;
                channelHolder.bindItem((CategoryItem) channel, position);
                channelHolder.setupListeners();
                break;

            case TYPE_CHANNEL_MORE:
                MoreChannelViewHolder moreChannelHolder = (MoreChannelViewHolder) holder;
                moreChannelHolder.bindItem((CategoryItem) channel, position);
                moreChannelHolder.setupListeners();
                break;

            case TYPE_LABEL:
                LabelViewHolder labelViewHolder = (LabelViewHolder) holder;
                labelViewHolder.bindItem((ChannelItem) channel, position);
                break;

            case TYPE_DIVIDER:
                DividerViewHolder dividerViewHolder = (DividerViewHolder) holder;
                dividerViewHolder.bindItem((ChannelItem) channel, position);
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A position outside the list reports the more-channel type value, which onItemMove
        // refuses as a target.
        if (position >= channels.size() || position < 0) {
            return ChannelType.TYPE_CHANNEL_MORE.value;
        }
        return channels.get(position).getChannelType().ordinal();
    }

    /**
     * Selected and my channels share one layout, and the selected holder hides its remove button
     * and drag handle. An unhandled type returns null.
     */
    private BaseChannelViewHolder createHolderForType(ViewGroup parent, ChannelType categoryType) {
        View view;
        switch (categoryType) {
            case TYPE_DEFAULT_SELECTED:
                view = inflater.inflate(R.layout.category_channel_my_item, parent, false);
                return new SelectedChannelViewHolder(view);

            case TYPE_CHANEL_MY:
                view = (ViewGroup) inflater.inflate(R.layout.category_channel_my_item, parent, false);
                return new MyChannelViewHolder(view);

            case TYPE_CHANNEL_MORE:
                view = (ViewGroup) inflater.inflate(R.layout.category_channel_more_item, parent, false);
                return new MoreChannelViewHolder(view);

            case TYPE_LABEL:
                view = inflater.inflate(R.layout.category_channel_label, parent, false);
                return new LabelViewHolder(view);

            case TYPE_DIVIDER:
                view = inflater.inflate(R.layout.category_channel_divider, parent, false);
                return new DividerViewHolder(view);

            default:
                return null;
        }
    }

    private int indexOfMoreLabel() {

        return channels.indexOf(moreLabel);
    }

    private int indexOfMyLabel() {

        return channels.indexOf(myLabel);
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition, String GroupId) {
        // A drag may land only on another my channel: default-selected rows, label and divider
        // rows and the more section all refuse it, as does a position outside the list.
        ChannelType categoryTypeByValue = ChannelType.getCategoryTypeByValue(getItemViewType(toPosition));

        if ((categoryTypeByValue == ChannelType.TYPE_DEFAULT_SELECTED)
                || (categoryTypeByValue == ChannelType.TYPE_DIVIDER)
                || (categoryTypeByValue == ChannelType.TYPE_LABEL)
                || (categoryTypeByValue == ChannelType.TYPE_CHANNEL_MORE)) {
            return;
        }

        ChannelBase remove = channels.get(fromPosition);
        ChannelType category = remove.getChannelType();
        // Only my channels move; default-selected ones stay in place.
        if (category != ChannelType.TYPE_CHANEL_MY) {
            return;
        }

        // The row moves by adjacent swaps. From 4 to 1 it swaps 4 with 3, then 3 with 2, then 2
        // with 1, which leaves the row at 1 and the three rows it passed one step down, matching
        // what notifyItemMoved reports.
        if (fromPosition > toPosition) {
            // Reverse traverse
            int fromIndex = fromPosition;
            for (int i = fromPosition - 1; i >= toPosition; i--) {
                Collections.swap(channels, fromIndex, i);
                fromIndex = i;
            }
        } else {
            // Traverse from front to back.
            int fromIndex = fromPosition;
            for (int i = fromPosition + 1; i <= toPosition; i++) {
                Collections.swap(channels, fromIndex, i);
                fromIndex = i;
            }
        }
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onItemDragFinished(int position) {
        // Reports only when the end position holds a category, passing the start recorded at
        // touch-down and that category's key.
        if (position >= 0 && position < channels.size()) {
            ChannelBase obj = channels.get(position);
            if (obj instanceof CategoryItem) {
                channelListener.onItemMove(dragPosition, position, ((CategoryItem) obj).getCategory());
            }
        }
    }

    /**
     * Here selected means showing the indicator, unlike findLastSelectedIndex, which goes by
     * channel type.
     */
    private int findFirstSelectedIndex() {
        for (int i = 0; i < channels.size(); i++) {
            ChannelBase obj = channels.get(i);
            if (obj instanceof CategoryItem && ((CategoryItem) obj).getShowIndicator()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Only changes the flags; rows redraw only after a notify elsewhere.
     */
    public void clearSelection() {
        for (int i = 0; i < channels.size(); i++) {
            ChannelBase obj = channels.get(i);
            if (obj instanceof CategoryItem) {
                ((CategoryItem) obj).setShowIndicator(false);
            }
        }
    }

    /**
     * An index outside the list returns false with no change. Any other index clears every
     * indicator first, so an index holding a label or divider leaves nothing selected and returns
     * false.
     */
    public boolean selectItem(int index) {
        if (index >= 0 && index < channels.size()) {
            clearSelection();
        } else {
            return false;
        }
        ChannelBase current = channels.get(index);
        if (current instanceof CategoryItem) {
            ((CategoryItem) current).setShowIndicator(true);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void onItemDragStarted(int position) {
    }

    /**
     * Draws default-selected channels: there is no drag handle, and only the title gets a
     * listener, so these rows are neither dragged nor removed here.
     */
    public class SelectedChannelViewHolder extends MyChannelViewHolder implements View.OnClickListener {
        public SelectedChannelViewHolder(View itemView) {
            super(itemView);
            removeButton.setVisibility(View.GONE);
            dragHandle.setVisibility(View.GONE);
        }

        @Override
        protected void setupListeners() {
            titleView.setOnClickListener(this);
        }

        @Override
        protected void bindItem(CategoryItem item, int position) {
            if (item == null) {
                return;
            }
            if (editMode) {
                currentChannelView.setVisibility(View.GONE);
                // Invisible rather than gone, so the button keeps its space while editing.
                removeButton.setVisibility(View.INVISIBLE);
            } else {
                currentChannelView.setVisibility(item.getShowIndicator() ? View.VISIBLE : View.GONE);
                removeButton.setVisibility(View.GONE);

            }

            titleView.setText(item.getName());
        }

        @Override
        public void onClick(View v) {
            if (v == titleView) {
                dispatchClick(v);
            }
        }
    }

    public class MyChannelViewHolder extends BaseChannelViewHolder<CategoryItem> implements View.OnTouchListener {
        protected View removeButton;
        protected ImageView dragHandle;
        protected View currentChannelView;
        protected TextView titleView;

        /**
         * The remove button acts only in edit mode, and a tap on the whole row goes to
         * dispatchClick.
         */
        private ThrottledClickListener throttledClickListener = new ThrottledClickListener(400L) {
            @Override
            public void onSafeClick(View view) {
                if (view == removeButton) {
                    if (editMode) {
                        removeChannel();
                    }
                } else if (view == itemView) {
                    dispatchClick(view);
                }
            }
        };

        public MyChannelViewHolder(View itemView) {
            super(itemView);
            removeButton = itemView.findViewById(R.id.channel_remove_bt);
            dragHandle = itemView.findViewById(R.id.drag_bt);
            currentChannelView = itemView.findViewById(R.id.current_channel);
            titleView = itemView.findViewById(R.id.channel_tv);
        }

        @Override
        protected void setupListeners() {
            dragHandle.setOnTouchListener(this);
            removeButton.setOnClickListener(throttledClickListener);
            itemView.setOnClickListener(throttledClickListener);
        }

        protected void bindItem(CategoryItem item, int position) {
            if (item == null) {
                return;
            }
            if (editMode) {
                removeButton.setVisibility(View.VISIBLE);
                currentChannelView.setVisibility(View.GONE);
            } else {
                removeButton.setVisibility(View.GONE);
                currentChannelView.setVisibility(item.getShowIndicator() ? View.VISIBLE : View.GONE);
            }
            titleView.setText(item.getName());
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Action 0 is ACTION_DOWN; returning false leaves the event to other handlers.
            if (MotionEventCompat.getActionMasked(event) == 0) {
                //如果触碰到的是左侧移动图标的话,执行后续逻辑
                touchHelper.startDrag(this);
                dragPosition = getAdapterPosition();
                ChannelRecyclerAdapter.this.onItemDragStarted(dragPosition);
            }
            return false;
        }

        /**
         * Example: myLabel, A, B (showing the indicator), divider, moreLabel, C; removing B at 2
         * gives lastFirst 2. After removal, last is 1 and the first more index is 4. Because B
         * held the indicator and 1 < 2, A is selected. B goes back in at 4, giving myLabel, A,
         * divider, moreLabel, B, C, and the move from 2 to 4 is notified.
         */
        protected void removeChannel() {
            int removePosition = getAdapterPosition();
            ChannelBase item = channels.get(removePosition);
            // Stops when the list has no my or default-selected channel at all.
            if (item == null || !(item instanceof CategoryItem) || !hasSelectedChannels()) {
                return;
            }
            int lastFirst = findFirstSelectedIndex();
            CategoryItem item1 = (CategoryItem) item;
            //delete
            if (channels.remove(item1)) {
                int last = findLastSelectedIndex();
                int position = -1;
                if (findFirstMoreChannelIndex() >= 0) {
                    position = findFirstMoreChannelIndex();
                } else {
                    position = channels.size();
                }
                // The indicator passes to the row that took the removed row's index, or to the
                // last my channel if the removed row was after it.
                if (removePosition == lastFirst) {
                    item1.setShowIndicator(false);
                    if (last >= 0 && last < lastFirst) {
                        lastFirst = last;
                    }
                    selectItem(lastFirst);
                }
                if (position < channels.size() && position >= 0) {
                    channels.add(position, item1);
                } else {
                    channels.addLast(item1);
                }
                // Set after the move so the rebind at the new position creates a more-channel
                // holder.
                item1.setChannelType(ChannelType.TYPE_CHANNEL_MORE);
                removeButton.setVisibility(View.GONE);
                titleView.setPadding((int) ViewUtils.dpToPx(context, 16), 0, 0, 0);

                changeListener.onChannelChanged(removePosition, item1.getCategory(), "Remove");

                notifyItemMoved(removePosition, position);
                notifyItemChanged(position);
                notifyItemChanged(lastFirst);

                // Rebinds the more label when more channels now follow it, so a label hidden as
                // the final row shows again.
                int moreLabelPos = indexOfMoreLabel();
                if (moreLabelPos >= 0 && moreLabelPos < (channels.size() - 1)) {
                    notifyItemChanged(moreLabelPos);
                }
            }
        }

        /**
         * Only my and default-selected channels reach the item click listener, only outside edit
         * mode, with the category set as the view's tag.
         */
        protected void dispatchClick(View view) {
            if (channel instanceof CategoryItem) {
                CategoryItem category = (CategoryItem) channel;
                if (category.getChannelType() == ChannelType.TYPE_CHANEL_MY
                        || category.getChannelType() == ChannelType.TYPE_DEFAULT_SELECTED) {
                    if (itemClickListener != null && !editMode) {
                        view.setTag(category);
                        itemClickListener.onClick(view);
                    }
                }
            }
        }
    }

    /**
     * Tapping anywhere on a more row adds that channel to the my section.
     */
    public class MoreChannelViewHolder extends BaseChannelViewHolder<CategoryItem> {
        protected SSImageView addButton;
        protected SSTextView titleView;
        protected ThrottledClickListener throttledClickListener = new ThrottledClickListener(400L) {
            @Override
            public void onSafeClick(View view) {
                if (view == itemView) {
                    addChannel();
                }
            }
        };

        public MoreChannelViewHolder(View itemView) {
            super(itemView);
            addButton = itemView.findViewById(R.id.add_bt);
            titleView = itemView.findViewById(R.id.channel_tv);
        }

        @Override
        protected void setupListeners() {
            itemView.setOnClickListener(throttledClickListener);
        }

        protected void bindItem(CategoryItem item, int position) {
            titleView.setText(item.getName());
        }

        /**
         * Example: myLabel, A, divider, moreLabel, C; tapping C at 4 removes it, then inserts it
         * after the last my channel at 2, giving myLabel, A, C, divider, moreLabel. With no my
         * channel it goes just after the my label.
         */
        private void addChannel() {
            int addChannelPos = getAdapterPosition();
            ChannelBase item = channels.get(addChannelPos);
            if (item == null || !(item instanceof CategoryItem)) {
                return;
            }
            CategoryItem item1 = (CategoryItem) item;
            if (channels.remove(item1)) {
                int position;
                if (findLastSelectedIndex() < 0) {
                    if (indexOfMyLabel() >= 0) {
                        position = indexOfMyLabel() + 1;
                    } else {
                        position = 0;
                    }
                } else {
                    position = findLastSelectedIndex() + 1;
                }
                if (position >= 0 && position < channels.size()) {
                    channels.add(position, item1);
                } else {
                    channels.addLast(item1);
                }
                item1.setChannelType(ChannelType.TYPE_CHANEL_MY);

                changeListener.onChannelChanged(addChannelPos, item1.getCategory(), "Add");

                notifyItemMoved(addChannelPos, position);
                notifyItemChanged(position);

                int moreLabelPos = indexOfMoreLabel();
                // If the added channel was the last more one, the more label is now the final row
                // and is rebound so it hides.
                if (moreLabelPos >= 0 && moreLabelPos == (channels.size() - 1)) {
                    notifyItemChanged(moreLabelPos);
                }
            }
        }
    }

    /**
     * Draws both the my and the more label rows from the entry's label text.
     */
    public class LabelViewHolder extends BaseChannelViewHolder<ChannelItem> {
        private View labelContainer;
        private TextView labelText;

        public LabelViewHolder(View labelContainer) {
            super(labelContainer);
            this.labelContainer = labelContainer;
            this.labelText = labelContainer.findViewById(R.id.category_channel_label_text);
        }

        @Override
        protected void setupListeners() {
        }

        protected void bindItem(ChannelItem obj, int position) {
            if (obj == null) {
                return;
            }

            labelText.setText(obj.getLabel());
            // Size minus 1 is where the more label sits when no more channel follows it.
            // Its visibility is decided by position alone, not by which label it is.
            if (position == channels.size() - 1) {
                labelContainer.setVisibility(View.GONE);
            } else {
                labelContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    public class DividerViewHolder extends BaseChannelViewHolder<ChannelItem> {
        private View dividerView;

        public DividerViewHolder(View dividerView) {
            super(dividerView);
            this.dividerView = dividerView;
        }

        @Override
        protected void setupListeners() {
        }

        /**
         * Hidden only as the final row; with the more section empty the divider sits just before
         * the more label and stays visible.
         */
        protected void bindItem(ChannelItem obj, int position) {
            if (obj == null) {
                return;
            }

            if (position == channels.size() - 1) {
                dividerView.setVisibility(View.GONE);
            } else {
                dividerView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Keeps the entry last bound by bindHolder, which dispatchClick reads instead of looking up a
     * position.
     */
    public abstract class BaseChannelViewHolder<T extends ChannelBase> extends RecyclerView.ViewHolder {
        protected ChannelBase channel;

        public BaseChannelViewHolder(View itemView) {
            super(itemView);
        }

        protected abstract void setupListeners();

        public void setChannel(ChannelBase channel) {
            this.channel = channel;
        }

        public ChannelBase getChannel() {
            return this.channel;
        }
    }
}
