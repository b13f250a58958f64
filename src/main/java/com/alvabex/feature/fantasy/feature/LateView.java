/*
 * A full-screen overlay card that drops in from above the screen and, once dismissed, shrinks and
 * fades out. Tapping the translucent backdrop, the close button or the watch button hides it, and
 * the watch button also logs an analytics event. The share row is shown or removed once, at
 * construction, from the shared config flag. The `showing` flag links `show()` and `hide()`, so a
 * hide only animates after a show and only once per show.
 */
package com.alvabex.feature.fantasy.feature;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.common.utility.UIUtils;
import com.alvabex.feature.fantasy.R;
import com.alvabex.feature.fantasy.config.FantasyConfig;
import com.alvabex.feature.fantasy.feature.share.FantasyShareContent;
import com.alvabex.feature.fantasy.utils.EventTracker;
import com.alvabex.feature.fantasy.widget.share.ShareHelper;
import com.alvabex.feature.fantasy.widget.share.ShareItemClickListener;
import com.alvabex.feature.fantasy.widget.share.ShareLayout;
import com.alvabex.feature.fantasy.widget.utils.TensionInterpolator;

public class LateView extends FrameLayout implements View.OnClickListener, ShareItemClickListener {

    private View contentView;
    private View closeButton;
    private View shareContainer;
    private Context context;
    /**
     * Set true by `show()` and cleared by `hide()`, so repeated taps during the exit animation do
     * not start it again.
     */
    private boolean showing;
    /**
     * Cached at construction and used as the start offset of the drop-in animation.
     */
    private int screenHeight;

    public LateView(Context context) {
        super(context);
        initView(context);
    }

    public LateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        screenHeight = UIUtils.getScreenHeight(context);
        setBackgroundColor(Color.parseColor("#88000000"));
        contentView = LayoutInflater.from(context).inflate(R.layout.fantasy_view_late, this, false);
        // The content must be attached before the `findViewById` calls on this view below, because
        // those calls search the inflated children.
        addView(contentView);
        this.context = context;
        closeButton = contentView.findViewById(R.id.close);
        shareContainer = findViewById(R.id.share_container);
        findViewById(R.id.watch).setOnClickListener(this);
        ((ShareLayout)findViewById(R.id.share_container)).setOnShareItemClickListener(this);
        // Clicks on the root view come from the translucent backdrop around the card.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        // Read only here, so a later config change does not affect a view that is already built.
        if (FantasyConfig.getInstance().shareConfig.get()) {
            UIUtils.setViewVisibility(shareContainer, View.VISIBLE);
        } else {
            UIUtils.setViewVisibility(shareContainer, View.GONE);
        }
    }

    public void show() {
        showing = true;
        setVisibility(View.VISIBLE);
        // The alpha and scale values are reset because `hide()` leaves the root at alpha 0 and the
        // card at half scale. Without the reset, a second `show()` would be invisible.
        setAlpha(1);
        contentView.setAlpha(1.0f);
        contentView.setScaleX(1.0f);
        contentView.setScaleY(1.0f);
        // The card starts one full screen height above its place and slides to 0 over 400 ms.
        contentView.setTranslationY(-screenHeight);
        // `setListener(null)` clears the listener left by `hide()` on the card's shared animator.
        // Otherwise the end of this show animation would set the view to GONE.
        contentView.animate().translationY(0).setInterpolator(new TensionInterpolator(1.4f))
                .setDuration(400).setListener(null).start();
    }

    private void hide() {
        if (showing) {
            showing = false;
            // The card scales to 0.5 while the whole overlay fades to alpha 0 over the same 400
            // ms. Only the card animation's end callback sets GONE.
            contentView.animate().scaleX(0.5f).scaleY(0.5f).setInterpolator(new TensionInterpolator(1.4f))
                    .setDuration(400).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    setVisibility(View.GONE);
                }
            }).start();
            animate().alpha(0).setInterpolator(new TensionInterpolator(1.4f)).setDuration(400).start();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.watch) {
            hide();
            EventTracker.onEvent("million_pound_continue");
        }
    }

    @Override
    public void onShareItemClick(String shareStyle) {
        FantasyShareContent fantasyShareItemStruct = FantasyShareContent.create(FantasyShareContent.ShareStyle.LATE_WINDOW);
        // Requires the construction context to be an Activity, or the cast throws.
        ShareHelper.share((Activity) context, shareStyle, fantasyShareItemStruct, true);
    }
}
