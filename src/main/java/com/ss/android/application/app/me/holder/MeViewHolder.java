/*
 * Base holder for the Me tab's RecyclerView rows. It keeps the context and the item model, and its
 * factory maps a row's layout resource, used as the view type, to the matching holder subclass.
 */
package com.ss.android.application.app.me.holder;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alvabex.buzzvideo.R;

public abstract class MeViewHolder extends RecyclerView.ViewHolder {
    protected Context context;
    protected MeItemModel model;

    public MeViewHolder(View v) {
        super(v);
        // Defaults to the view's context; subclasses may replace it, as AccountLoginHolder does.
        context = v.getContext();
    }

    public abstract void bind();

    /**
     * Only the expand and account holders get the passed context. Divider and blank-info layouts
     * share MeDividerHolder, and an unknown view type returns null.
     */
    public static MeViewHolder create(View v, int viewType, Context context) {
        switch (viewType) {
            case R.layout.bottom_tab_me_item_expand: {
                return new MeExpandHolder(v, context);
            }
            case R.layout.bottom_tab_me_item_button:
                return new MeButtonHolder(v);
            case R.layout.bottom_tab_me_item_divider:
                return new MeDividerHolder(v);
            case R.layout.bottom_tab_me_item_account:
                return new AccountLoginHolder(v, context);
            case R.layout.bottom_blank_info_layout:
                return new MeDividerHolder(v);
            case R.layout.bottom_tab_me_notice:
                return new MeNoticeHolder(v);
            case R.layout.bottom_tab_me_banner:
                return new BannerHolder(v);
            default:
                break;
        }
        return null;
    }

    public void setModel(MeItemModel model) {
        this.model = model;
    }

    public MeItemModel getModel() {
        return model;
    }
}
