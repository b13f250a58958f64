/*
 * Draws social platform rows in connected or gray style from the PlatformItem array that
 * SocialAccountManager supplies. loadAccounts must be called before refreshViews, because
 * refreshViews indexes the accounts array through each view's Integer tag. refreshViews marks the
 * current loginType as authorized, or as enabled when preferSecondary is set, then redraws every
 * row through bindView and notifies the callback. isRepeatBindError is a static check on an
 * activity result.
 */
package com.ss.android.application.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.social.account.business.view.AuthResultListener;
import com.ss.android.coremodel.PlatformItem;
import com.ss.android.uilib.base.page.PageState;

import java.util.ArrayList;
import java.util.Arrays;

public class SocialLoginBinder {
    private static int mode = 1; /*0: icon with indicator, 1: icon colorful*/
    boolean applyGrayFilter = true; /*apply gray filter to disabled color icon or not*/

    protected Context context;
    protected PageState page;
    protected BindCallback callback;
    LayoutInflater inflater;

    protected String loginType;
    protected boolean selectable = false;

    protected PlatformItem[] accounts;
    protected ArrayList<View> views = new ArrayList<>();
    protected SocialAccountManager accountManager;

    /**
     * Picks which PlatformItem flag counts as active: enabled when true, authorized when false,
     * both when marking and when drawing.
     */
    private boolean preferSecondary = false;

    ColorMatrixColorFilter grayFilter;

    public interface BindCallback extends AuthResultListener {
        public void onDataChanged();
    }

    public SocialLoginBinder(Context context, PageState page, BindCallback callback, LayoutInflater inflater, boolean preferSecondary) {
        this.context = context;
        this.page = page;
        this.callback = callback;
        this.inflater = inflater;
        ColorMatrix cm = new ColorMatrix();
        // A saturation of 0.1 keeps 10% of the icon's color, so platforms that are not active look
        // nearly gray.
        cm.setSaturation(0.1f);
        this.grayFilter = new ColorMatrixColorFilter(cm);
        this.preferSecondary = preferSecondary;
    }

    public SocialLoginBinder(Context context, PageState page, BindCallback callback, LayoutInflater inflater) {
        this(context, page, callback, inflater, false);
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /**
     * The selectable branch copies the items into a new array of the same length and order; both
     * branches return true.
     */
    public boolean loadAccounts() {
        accountManager = SocialAccountManager.getInstance();
        PlatformItem[] platformItems = accountManager.getSharePlatforms(false);
        if (selectable) {
            ArrayList<PlatformItem> tmp = new ArrayList(Arrays.asList(platformItems));
            accounts = new PlatformItem[tmp.size()];
            accounts = tmp.toArray(accounts);
        } else {
            accounts = platformItems;
        }
        return true;
    }

    public SocialAccountManager getAccountManager() {
        return accountManager;
    }

    public void refreshViews() {
        for (View sl : this.views) {
            Object o = sl.getTag();
            // Views without an Integer tag are skipped; the tag is the index into accounts.
            if (o == null || !(o instanceof Integer)) continue;
            int pidx = (Integer) o;
            if (pidx >= 0 && pidx < accounts.length) {
                PlatformItem item = accounts[pidx];
                // This changes the shared PlatformItem itself, so the flag stays set after this
                // refresh.
                if (item.connected && item.platformName.equals(this.loginType)) {
                    if (preferSecondary) item.enabled = true;
                    else
                        item.authorized = true;
                }
                bindView(sl, item);
            } else {
                // An out-of-range index, for example tag 5 with four accounts, returns at once,
                // leaving later views undrawn and onDataChanged not called.
                return;
            }
        }

        callback.onDataChanged();
    }

    public void bindView(View sl, PlatformItem item) {
        ImageView icon = (ImageView) sl.findViewById(R.id.ss_icon);
        ImageView avator = (ImageView) sl.findViewById(R.id.ss_indicator);
        TextView name = (TextView)sl.findViewById(R.id.name);
        if (name != null) {
            name.setText(item.titleRes);
        }

        if (mode == 0) {
            if (item.connected) {
                avator.setVisibility(View.VISIBLE);
                icon.setImageResource(item.iconRes);
                if (preferSecondary) {
                    if (item.enabled) avator.setImageLevel(0);
                    else
                        avator.setImageLevel(1);
                } else {
                    if (item.authorized) avator.setImageLevel(0);
                    else
                        avator.setImageLevel(1);
                }
            } else {
                Drawable d = this.context.getResources().getDrawable(item.iconRes);
                if (applyGrayFilter) {
                    // mutate() gives this drawable its own state, so graying it does not change
                    // other drawables loaded from the same resource.
                    d.mutate().setColorFilter(grayFilter);
                }
                icon.setImageDrawable(d);
                avator.setVisibility(View.INVISIBLE);
            }
        } else if (mode == 1){
            avator.setVisibility(View.INVISIBLE);
            // In colorful mode an authorized item is drawn in color even when preferSecondary is
            // set; otherwise the item must be connected and enabled.
            if (item.connected && ((preferSecondary && item.enabled) || item.authorized)) {
                icon.setImageResource(item.iconRes);
            } else {
                Drawable d = this.context.getResources().getDrawable(item.iconRes);
                if (applyGrayFilter) {
                    d.mutate().setColorFilter(grayFilter);
                }
                icon.setImageDrawable(d);
            }
        }
    }

    public static boolean isRepeatBindError(int requestCode, int resultCode, Intent data) {
        // True only for request code 1001 with a result other than RESULT_OK and an intent whose
        // repeat_bind_error extra is true; a null intent gives false.
        if (requestCode == 1001) {
            if (resultCode != Activity.RESULT_OK) {
                if (data != null) {
                    return data.getBooleanExtra("repeat_bind_error", false);
                }
            }
        }
        return false;
    }
}
