/*
 * Renders one ScreenCell as an article page in the lock-screen pager: createView inflates
 * lockscreen_cell_article and caches its child views, then bind fills them and installs the click
 * handlers. createView must run before bind or getView, since every cached view and the context
 * stay null until then. A tap on the cell goes to the adapter's CellListener first and then to the
 * host event listener as "lockscreen_picture". The dislike view and its overlay share one handler
 * that reports "lockscreen_dislike", passes the cell to ActionSender and then tells the adapter.
 */
package com.ss.android.lockscreen.activity.lock.cell;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.lockscreen.LockScreenHost;
import com.ss.android.lockscreen.LockScreenManager;
import com.ss.android.lockscreen.R;
import com.ss.android.lockscreen.action.ActionSender;
import com.ss.android.lockscreen.activity.lock.CellPagerAdapter;
import com.ss.android.lockscreen.activity.lock.cell2.CellViewHolder;
import com.ss.android.lockscreen.http.data.ScreenCell;
import com.ss.android.lockscreen.utils.StringUtils;
import com.ss.android.lockscreen.utils.ViewUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleCellHolder implements CellViewHolder<ScreenCell> {

    private ImageView wallpaperView;
    private TextView titleView; //标题
    private View playIcon; //play icon
    private View dislikeView; //不喜欢
    private View dislikeOverlay; //不喜欢View的overlay
    //cell的遮罩
    public View maskView;

    /**
     * The click handlers read this field at click time, so setActionListener may come before or
     * after bind; null skips the adapter calls.
     */
    private CellPagerAdapter.CellListener listener;
    private View cellRoot;
    private View rootView;
    /**
     * Set by createView and read by openDetail; it is public, so code outside the holder can reach
     * it.
     */
    public android.content.Context context;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, android.content.Context context) {
        // attachToRoot is false, so the container does not receive the view here; the caller adds
        // the returned root.
        rootView = inflater.inflate(R.layout.lockscreen_cell_article, container, false);
        cellRoot = rootView.findViewById(R.id.cell_root);
        wallpaperView = (ImageView) rootView.findViewById(R.id.img_wallpaper_standard);
        titleView = (TextView) rootView.findViewById(R.id.title);
        playIcon = rootView.findViewById(R.id.play_icon);
        dislikeView = rootView.findViewById(R.id.dislike);
        dislikeOverlay = rootView.findViewById(R.id.dislike_overlay);
        maskView = rootView.findViewById(R.id.mask);
        this.context = context;
        return rootView;
    }


    @Override
    public void bind(final ScreenCell cell, int position) {
        // A null cell returns before any view is touched, so the page keeps whatever text, image
        // and handlers it already had.
        if (cell == null) {
            return;
        }

        final String title = cell.title;
        titleView.setText(title);
        cellRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This check reads the field; the local listener declared below shadows it only
                // from its own declaration on.
                if (null != listener) {
                    listener.onCellClick(v, cell);
                }

                LockScreenHost.EventListener listener = LockScreenManager.getInstance()
                        .getEventListener();
                if (null != listener) {
                    JSONObject object = new JSONObject();
                    try {
                        object.put("action", "click_abstract_to_detail");
                        object.put("group_id", String.valueOf(cell.groupId));
                        object.put("item_id", String.valueOf(cell.itemId));
                        // Little videos report "little_video" whatever hasVideo says; other cells
                        // report "video" when hasVideo is true, else "article". Ids go out as
                        // strings, so groupId 42 becomes "42".
                        if (cell.type == ScreenCell.Type.LittleVideo) {
                            object.put("group_type", "little_video");
                        } else {
                            object.put("group_type", cell.hasVideo ? "video" : "article");
                        }
                    } catch (JSONException e) {
                        // On a JSON failure the event is still sent, with only the keys put before
                        // the failure.
                        e.printStackTrace();
                    }
                    listener.onEvent("lockscreen_picture", object);
                }
            }
        });
        // Brings the root back to full opacity and size, whatever alpha or scale it carries from
        // before.
        cellRoot.setAlpha(1f);
        cellRoot.setScaleX(1f);
        cellRoot.setScaleY(1f);
        // Order: analytics, then ActionSender, then the adapter, which gets cellRoot rather than
        // the clicked view, so both dislike views report the same view.
        View.OnClickListener dislikeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportDislike(cell);
                openDetail(cell);
                if (null != listener) {
                    listener.onCellDislike(cellRoot, cell);
                }
            }
        };
        dislikeView.setOnClickListener(dislikeListener);
        dislikeOverlay.setOnClickListener(dislikeListener);
        // With an empty URL or no host image loader, the wallpaper view keeps whatever image it
        // already showed.
        if (!StringUtils.isEmpty(cell.imageUrl)) {
            LockScreenHost.ImageLoader imageLoader = LockScreenManager.getInstance().getImageLoader();
            if (imageLoader != null) {
                imageLoader.loadImage(wallpaperView.getContext(), wallpaperView, cell.imageUrl);
            }
        }
        ViewUtils.setVisibilityIfValid(playIcon, cell.hasVideo ? View.VISIBLE : View.GONE);
    }

    private void openDetail(final ScreenCell cell) {
        if (cell==null || context ==null) {
            return;
        }
        // Passes the cell to ActionSender.sendDislike using the context from createView; returns
        // quietly if either is null.
        ActionSender.sendDislike(context, cell);
    }

    private void reportDislike(ScreenCell cell) {
        if (cell==null) {
            return;
        }
        final JSONObject json = new JSONObject();
        try {
            json.put("itemId", cell.itemId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The event goes out only after createView has set rootView and only when the host has an
        // event listener.
        if (null != rootView) {
            LockScreenHost.EventListener listener = LockScreenManager.getInstance().getEventListener();
            if (null != listener) {
                JSONObject object = new JSONObject();
                try {
                    object.put("group_id", String.valueOf(cell.groupId));
                    object.put("item_id", String.valueOf(cell.itemId));
                    // There is no little_video case here: the value is "video" when hasVideo is
                    // true, else "article".
                    object.put("group_type", cell.hasVideo ? "video" : "article");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                listener.onEvent("lockscreen_dislike", object);
            }
        }
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void setActionListener(CellPagerAdapter.CellListener listener) {
        this.listener = listener;
    }
}
