/*
 * Bottom-anchored, full-width dialog base that lists dislike reasons from getDislikeItems and
 * slides its content in and out over 250 ms. onCreate inflates the layout, wires the RecyclerView
 * adapter and submit button, and sets up the submit area from getDislikeMode. Adapter callbacks
 * then either dismiss at once or relabel the submit button as reasons are checked. The submit
 * button hands the adapter's selected items to a DislikeFeedbackListener. Outside dismiss
 * listeners are held in a field and forwarded by one listener registered with the superclass.
 */
package com.ss.android.application.article.dislike.negfeedback;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ss.android.application.article.dislike.DislikeReason;
import com.ss.android.application.article.dislike.DislikeManager2;
import com.ss.android.article.pagenewark.R;
import com.ss.android.uilib.dialog.SafeDialog;
import com.ss.android.uilib.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Dislike对话框的基类
 */
public abstract class BaseDislikeDialog extends SafeDialog implements DislikeAdapter.DislikeAdapterListener {

    /**
     * Inflated once and kept, so a repeated onCreate reuses it. dismissWithAnimation and
     * onAttachedToWindow use it directly, so they rely on onCreate having created it.
     */
    private View contentView;
    protected DislikeAdapter adapter;
    private List<DislikeReason> dislikeItems = new ArrayList<DislikeReason>();
    private RecyclerView recyclerView;
    private ObjectAnimator slideAnimator;
    protected View titleBar;
    protected View titleStrike;
    protected TextView titleText;
    protected View submitContainer;
    protected TextView submitButton;
    protected View backButton;
    protected DislikeFeedbackListener submitListener;
    /**
     * Values getDislikeMode returns. Hidden drops the submit area, and title-only drops it but
     * shows the title bar and strike. Any other value shows the submit area.
     */
    protected final int MODE_HIDDEN = 0;
    protected final int MODE_VISIBLE = 1;
    protected final int MODE_TITLE_ONLY = 2;
    /**
     * Holds the caller's listener. setOnDismissListener is overridden to store it here, and the
     * forwarder registered in onCreate reads it at dismiss time, so it can be set before or after
     * onCreate.
     */
    private OnDismissListener dismissListener;
    private DislikeManager2 dislikeManager;

    public BaseDislikeDialog(Activity activity) {
        super(activity, R.style.full_screen_dialog);
        this.activity = activity;
        this.setOwnerActivity(activity);
        dislikeManager = DislikeManager2.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (contentView == null) {
            contentView = LayoutInflater.from(activity).inflate(R.layout.negtive_feedback_layout, null);
        }
        // Order matters: initViews must run first because updateSubmitButton reads the adapter and
        // the submit views that initViews looks up.
        initViews(contentView);
        updateSubmitButton();
        setContentView(contentView);
        setCanceledOnTouchOutside(true);

        // Full width, height wrapping the content, pinned to the bottom edge, with the soft
        // keyboard kept hidden.
        Window window = getWindow();
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

        // Goes to the superclass directly, since this class's own setOnDismissListener only stores
        // the listener.
        super.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dismissListener != null) {
                    dismissListener.onDismiss(dialog);
                }
            }
        });
    }

    @Override
    public void setOnDismissListener(OnDismissListener listener) {
        dismissListener = listener;
    }

    private void updateSubmitButton() {
        if (getDislikeMode() == MODE_HIDDEN) {
            ViewUtils.setVisibility(submitContainer, View.GONE);
        } else if (getDislikeMode() == MODE_TITLE_ONLY) {
            ViewUtils.setVisibility(submitContainer, View.GONE);
            ViewUtils.setVisibility(titleBar, View.VISIBLE);
            ViewUtils.setVisibility(titleStrike, View.VISIBLE);
        } else {
            ViewUtils.setVisibility(submitContainer, View.VISIBLE);
            // In the visible mode the label reads report-commit when a reason is checked and hide
            // otherwise.
            if (hasCheckedItem()) {
                submitButton.setText(getContext().getResources().getString(R.string.dislike_dlg_label_report_commit));
            } else {
                submitButton.setText(
                    getContext().getResources().getString(R.string.dislike_dlg_label_hide));
            }
        }
    }

    /**
     * True only when some selected item reports isChecked; a null or empty selection gives false.
     */
    private Boolean hasCheckedItem() {
        List<DislikeReason> checkedItems = adapter.getSelectedItems();
        if (checkedItems == null || checkedItems.size() == 0) {
            return false;
        }

        for (int i = 0; i < checkedItems.size(); i++) {
            if (checkedItems.get(i).isChecked()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Posted so the height is read after layout. A height of 0 falls back to 2000 px, so the
     * content still starts or ends well below the screen. Sliding in animates translationY from
     * the height to 0, and sliding out from 0 to the height, e.g. 600 to 0 for a 600 px panel.
     */
    private void startSlideAnimation(final boolean isIn) {
        if (contentView != null) {
            contentView.post(new Runnable() {
                @Override
                public void run() {
                    int contentHeight = contentView.getHeight();
                    if (contentHeight == 0) {
                        contentHeight = 2000;
                    }

                    if (isIn) {
                        slideAnimator = ObjectAnimator.ofPropertyValuesHolder(contentView, PropertyValuesHolder.ofFloat("translationY", contentHeight, 0));
                    } else {
                        slideAnimator = ObjectAnimator.ofPropertyValuesHolder(contentView, PropertyValuesHolder.ofFloat("translationY", 0, contentHeight));
                    }
                    slideAnimator.setDuration(250);
                    slideAnimator.start();
                }
            });
        }
    }

    private void initViews(View contentView) {
        dislikeItems = getDislikeItems();
        titleBar = contentView.findViewById(R.id.dislike_title_bar);
        titleStrike = contentView.findViewById(R.id.dislike_title_strike);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.recycler_list);
        submitButton = (TextView) contentView.findViewById(R.id.submit_btn);
        submitContainer = contentView.findViewById(R.id.submit_container);
        // titleText and backButton are searched inside the title bar, so the layout must nest
        // those ids there.
        titleText = (TextView) titleBar.findViewById(R.id.title);
        adapter = new DislikeAdapter(activity, dislikeItems);
        // Registers this dialog for the onReason callbacks below.
        adapter.setListener(this);
        backButton = titleBar.findViewById(R.id.back);
        recyclerView.setLayoutManager(
            new WrapHeightLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        // Starts the slide-out first, then reports the adapter's selection at once; the dialog
        // itself closes 250 ms later.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWithAnimation();
                if (submitListener != null) {
                    submitListener.onSubmit(adapter.getSelectedItems());
                }
            }
        });
    }

    public void setSubmitListener(DislikeFeedbackListener listener) {
        submitListener = listener;
    }

    /**
     * Shows the dialog if needed, then slides in from the offset set in onAttachedToWindow.
     * Calling it while already shown just replays the slide-in.
     */
    public void showWithAnimation() {
        if (!this.isShowing()) {
            show();
        }
        startSlideAnimation(true);
    }

    public void dismissWithAnimation() {
        startSlideAnimation(false);
        // The 250 ms delay matches the slide duration, so dismiss runs once the content has moved
        // off screen.
        contentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 250);
    }

    /**
     * Clicking or selecting a reason closes the dialog without calling submitListener.
     */
    @Override
    public void onReasonClick(DislikeReason reason, int position) {
        dismissWithAnimation();
    }

    @Override
    public void onReasonSelect(DislikeReason reason, int position) {
        dismissWithAnimation();
    }

    /**
     * Unlike updateSubmitButton, this tests only whether the selection list is empty, not each
     * item's isChecked. A null list leaves the label as it is.
     */
    @Override
    public void onReasonChecked(DislikeReason reason, int position, int checkedCount) {
        List<DislikeReason> itemList = adapter.getSelectedItems();
        if (itemList != null) {
            if (itemList.size() == 0) {
                submitButton.setText(
                    getContext().getResources().getString(R.string.dislike_dlg_label_hide));
            } else {
                submitButton.setText(getContext().getResources()
                    .getString(R.string.dislike_dlg_label_report_commit));
            }
        }
    }

    /**
     * Same relabeling as onReasonChecked, so unchecking the last reason switches back to the hide
     * label.
     */
    @Override
    public void onReasonUnchecked(DislikeReason reason, int position, int checkedCount) {
        List<DislikeReason> itemList = adapter.getSelectedItems();
        if (itemList != null) {
            if (itemList.size() == 0) {
                submitButton.setText(
                    getContext().getResources().getString(R.string.dislike_dlg_label_hide));
            } else {
                submitButton.setText(getContext().getResources()
                    .getString(R.string.dislike_dlg_label_report_commit));
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Measured with an unspecified spec to get the content's natural height. Shifting by that
        // height starts the content just below the bottom edge, where the slide-in picks it up.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        contentView.setTranslationY(contentView.getMeasuredHeight());
    }

    protected abstract int getDislikeMode();

    protected abstract List<DislikeReason> getDislikeItems();

    /**
     * Layout manager set on the reason list in initViews.
     */
    public class WrapHeightLinearLayoutManager extends LinearLayoutManager {
        /**
         * One-slot buffer that measureChild fills with a child's height plus vertical margins.
         */
        private int[] measureDimension = new int[1];

        public WrapHeightLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        @Override
        public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec,
            int heightSpec) {
            // never above 0, so the default measuring is always used
            int itemLimitCount = Math.min(getItemCount(), 0);
            int resultWidth = 0;
            int resultHeight = 0;
            int calculateHeight = 0;
            if (itemLimitCount < 1)
                super.onMeasure(recycler, state, widthSpec, heightSpec);
            else {
                // measure manually
                int widthMode = View.MeasureSpec.getMode(widthSpec);
                int heightMode = View.MeasureSpec.getMode(heightSpec);
                int widthSize = View.MeasureSpec.getSize(widthSpec);
                int heightSize = View.MeasureSpec.getSize(heightSpec);

                for (int i = 0; i < itemLimitCount; i++) {
                    int w = View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED);
                    int h = View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED);
                    measureChild(recycler, i, w, h, measureDimension);
                    calculateHeight = measureDimension[0];
                }

                // Width takes the spec size for EXACTLY or AT_MOST and the minimum width
                // otherwise. Height takes the spec size only for EXACTLY, otherwise the measured
                // child height.
                switch (widthMode) {
                    case View.MeasureSpec.EXACTLY:
                    case View.MeasureSpec.AT_MOST:
                        resultWidth = widthSize;
                        break;
                    case View.MeasureSpec.UNSPECIFIED:
                    default:
                        resultWidth = getMinimumWidth();
                        break;
                }

                switch (heightMode) {
                    case View.MeasureSpec.EXACTLY:
                        resultHeight = heightSize;
                        break;
                    case View.MeasureSpec.AT_MOST:
                    case View.MeasureSpec.UNSPECIFIED:
                    default:
                        resultHeight = calculateHeight;
                        break;
                }
                setMeasuredDimension(resultWidth, resultHeight);
            }
        }

        /**
         * Measures the view for a position with the parent's padding folded into its specs. It
         * writes height plus top and bottom margin into slot 0, e.g. 48 + 8 + 8 = 64, then returns
         * the view to the recycler.
         */
        private void measureChild(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec,
            int[] measuredDimension) {
            final View view = recycler.getViewForPosition(position);
            if (view != null) {
                final RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();

                int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                    getPaddingLeft() + getPaddingRight(), p.width);
                int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                    getPaddingTop() + getPaddingBottom(), p.height);

                view.measure(childWidthSpec, childHeightSpec);

                measuredDimension[0] = view.getMeasuredHeight() + p.bottomMargin + p.topMargin;
                recycler.recycleView(view);
            }
        }
    }
}
