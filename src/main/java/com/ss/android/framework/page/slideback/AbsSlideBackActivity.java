/*
 * Base activity that wraps whatever content view is set in a SlideBackHelper layout, so the screen
 * can be closed by a slide gesture. It also picks up an optional title bar from the unwrapped
 * view. Every setContentView path goes through the wrapping helper, registers the activity as its
 * slide listener, and looks up the back, title and right-text views. The public setters forward
 * only to the wrapping helper. A subclass should call initTitleBar after setContentView, because
 * backView is only found there.
 */
package com.ss.android.framework.page.slideback;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.bytedance.common.utility.Logger;
import com.ss.android.foundation.framework.R;
import com.ss.android.framework.page.BaseActivity;
import com.ss.android.uilib.base.page.slideback.SlideBackHelper;
import com.ss.android.uilib.base.page.slideback.SlideBackable;
import com.ss.android.uilib.base.page.slideback.SlideFrameLayout;

public abstract class AbsSlideBackActivity extends BaseActivity implements SlideFrameLayout.SlideListener, SlideBackable {
    /**
     * Owns the layout that actually receives the slide gesture; every setter below configures this
     * helper, not the inherited slideBackHelper.
     */
    private SlideBackHelper wrappingSlideBackHelper;
    private int slideFinished;
    /** The title bar's views (R.id.back, R.id.title, R.id.right_text) where the layout has them. */
    protected View backView;
    protected TextView titleView;
    protected TextView rightTextView;

    public AbsSlideBackActivity() {
        // Created in the constructor so the helper exists before onCreate and any setContentView
        // call. The base page's own helper is another one, which onCreate turns off: this one wraps.
        this.wrappingSlideBackHelper = new SlideBackHelper(this);
        this.slideBackHelper = new SlideBackHelper(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.slideBackHelper.setSlideable(false);
        // The helper was just made non-slideable, so only the wrapping helper reacts to gestures.
        this.slideBackHelper.getSlideLayout();
        // FLAG_TRANSLUCENT_STATUS exists from API 19 on, so older releases keep an opaque status
        // bar.
        if (Build.VERSION.SDK_INT >= 19) {
            // translucent status bar
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflating with a null parent leaves the root's layout_ attributes with no parent to
        // apply to. The view then takes the View overload, so it is wrapped exactly once.
        setContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        // Wrapping must happen before super.setContentView, or the window would hold the bare view
        // and the slide layout would never be attached.
        View wrappedView = this.wrappingSlideBackHelper.wrap(view);
        this.wrappingSlideBackHelper.setSlideListener(this);
        super.setContentView(wrappedView);
        // The lookup runs on the original view. The ids stay reachable there even though the
        // window now holds the wrapper.
        findTitleBar(view);
    }

    private void findTitleBar(View view) {
        // Each lookup yields null when the layout lacks that id, and the fields are reset on every
        // setContentView call.
        backView = view.findViewById(R.id.back);
        titleView = view.findViewById(R.id.title);
        rightTextView = view.findViewById(R.id.right_text);
    }

    /** The title bar's back button closes the screen. */
    protected void initTitleBar() {
        // If it is called before setContentView, or the layout has no R.id.back, nothing is
        // attached.
        if (backView != null) {
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    /** setTitle shows the title in the title bar too (onTitleChanged would also take the label onPostCreate re-sends). */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // Until a layout with R.id.title is set, only the window title changes.
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        View wrappedView = this.wrappingSlideBackHelper.wrap(view);
        this.wrappingSlideBackHelper.setSlideListener(this);
        super.setContentView(wrappedView, params);
        findTitleBar(view);
    }

    public void setStatusBarColor(int color) {
        this.wrappingSlideBackHelper.setStatusBarColor(color);
    }

    public void setLightStatusBar(boolean light) {
        this.wrappingSlideBackHelper.setLightStatusBar(light);
    }

    public void setFitsSystemWindows(boolean light) {
        setLightStatusBar(light);
        Logger.log("MY_TEST", "setFitsSystemWindows == " + light);
    }

    /**
     * Toggles the wrapping helper only; the inherited helper stays disabled from onCreate.
     */
    public void setSlideEnabled(boolean enabled) {
        this.wrappingSlideBackHelper.setSlideable(enabled);
    }

    public void setSlideable(boolean enabled) {
        setSlideEnabled(enabled);
    }

    public void setSlideBlocker(SlideBackHelper.SlideBlocker slideBlocker) {
        this.wrappingSlideBackHelper.setBlocker(slideBlocker);
    }

    public void setSlideDistance(float distance) {
        this.wrappingSlideBackHelper.updatePreview(distance);
    }

    @Override
    public void finishSlide() {
        // super.finish() reaches the base activity's finish directly, skipping any finish()
        // override a subclass declares.
        this.slideFinished = 1;
        super.finish();
    }

    /**
     * The three slide hooks are left empty so subclasses can override only the ones they need.
     */
    @Override
    public void onSlideChanged(View view, float percent) {
    }

    @Override
    public void onSlideStateChanged(View view, boolean openOrClose) {
    }

    @Override
    public void onSlideOffsetChanged(int verticalOffset) {
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
