package com.ss.android.framework.page;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.ss.android.uilib.base.page.AbsActivity;
import com.ss.android.uilib.base.page.slideback.StatusBarHelper;
import com.ss.android.uilib.base.page.slideback.SlideBackHelper;

/**
 * Base of the app's screens: the tracked AbsActivity, plus the slide-back helper that
 * AbsSlideBackActivity sets up and its subclasses style.
 */
public abstract class BaseActivity extends AbsActivity {
    protected SlideBackHelper slideBackHelper;
    /** Status bar colouring of this screen; made in onCreate, before the content view. */
    protected StatusBarHelper statusBarHelper;
    /** Transition style a subclass picks before super.onCreate. */
    protected int animType;

    /**
     * Builds the screen from createContentView, or else from getLayoutId, then calls initViews.
     * A subclass that returns neither sets its content itself.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Super runs first so AbsActivity's tracking starts before any content exists.
        super.onCreate(savedInstanceState);
        // Created before the content view, with the initial tint on.
        statusBarHelper = new StatusBarHelper(this, new StatusBarHelper.Builder().setInitTint(true));
        View content = createContentView();
        // createContentView takes priority over getLayoutId.
        if (content != null) {
            setContentView(content);
        } else if (getLayoutId() != 0) {
            setContentView(getLayoutId());
        } else {
            // With no content, initViews is not called here; the subclass must call it once it
            // sets its own content.
            return;
        }
        initViews();
    }

    /** The layout of the screen, or 0 when the subclass sets its content itself. */
    protected int getLayoutId() {
        return 0;
    }

    /** A ready content view, or null to inflate getLayoutId. */
    protected View createContentView() {
        return null;
    }

    /** Looks up the views once the content is set. */
    protected void initViews() {
    }

    /** Whether the screen closes by a swipe from its edge. */
    protected boolean useSwipeBack() {
        return false;
    }

    /** The fragment the screen shows now, if it holds several. */
    public Fragment getCurrentFragment() {
        return null;
    }

    /** The views may still be touched: the page is neither finishing nor destroyed. */
    public boolean isViewValid() {
        // A finishing screen counts as invalid even though its views still exist.
        return !isFinishing() && isNotDestroyed();
    }
}
