/*
 * Provides a full-width, bottom-anchored dialog that lists options in a RecyclerView and slides in
 * and out by animating translationY. onCreate inflates the layout once and takes the items and
 * layout manager from the subclass through getItems and createLayoutManager. It then wires a
 * DislikeAdapter that reports item actions back to this dialog, and configures the submit button
 * from getMode. showWithAnimation and dismissWithAnimation share the animator and a 250 ms timing,
 * so the real dismiss runs after the slide-out ends.
 */
package com.ss.android.application.article.dislike.ui;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvabex.buzzvideo.R;
import com.ss.android.framework.statistic.event.ConfigState;
import com.ss.android.uilib.dialog.SafeDialog;
import com.ss.android.uilib.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Desc: dislike dialog
 */
public abstract class BaseDislikeDialog<El extends ConfigState> extends SafeDialog
        implements DislikeAdapter.ItemActionListener<El> {
    protected TextView submitButton;
    protected View titleBar;
    protected TextView titleText;
    protected View backButton;
    /**
     * Created in initViews. Every method that reads the selection goes through it, so those
     * methods need onCreate to have run.
     */
    protected DislikeAdapter adapter;

    /**
     * Holds the listener given to setOnDismissListener. The listener that onCreate installs
     * forwards to whichever one is stored when the dialog is dismissed.
     */
    private DialogInterface.OnDismissListener dismissListener;
    private View submitDivider;
    private List<El> items = new ArrayList<>();
    private ObjectAnimator animator;
    /**
     * Inflated once and kept, so a repeated onCreate reuses the same view. The animations and
     * dismissWithAnimation also depend on it being set.
     */
    private View contentView;

    protected DislikeCallback callback;

    /**
     * Button modes returned by getMode and read by updateButtons.
     */
    protected final int MODE_EMPTY = 0;
    protected final int MODE_HIDE = 1;
    protected final int MODE_REPORT = 2;

    /**
     * 对话框模式：MODE_EMPTY、MODE_HIDE 或 MODE_REPORT（显示 title-bar）
     */
    protected abstract int getMode();

    public BaseDislikeDialog(Activity ac) {
        super(ac, R.style.full_screen_dialog);
        this.context = ac;
        setOwnerActivity(ac);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (contentView == null) {
            contentView = LayoutInflater.from(context).inflate(R.layout.negative_feedback_layout, null);
        }
        initViews(contentView);

        updateButtons();

        setContentView(contentView);
        setCanceledOnTouchOutside(true);

        Window window = getWindow();
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        }
        // Registered through super because the override below only stores the listener. This way,
        // a listener set before or after onCreate is still called.
        super.setOnDismissListener(new OnDismissListener() {
            @Override public void onDismiss(DialogInterface i) {
                if (dismissListener != null) {
                    dismissListener.onDismiss(i);
                }
            }
        });
    }

    @Override public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.dismissListener = onDismissListener;
    }

    /**
     * MODE_EMPTY hides the submit button and its divider. MODE_REPORT hides them too and shows the
     * title bar. Any other value shows the button, labelled by whether a selection exists.
     */
    private void updateButtons() {
        if (getMode() == MODE_EMPTY) {
            ViewUtils.setVisibilitySafely(submitDivider,View.GONE);
            ViewUtils.setVisibilitySafely(submitButton,View.GONE);
        } else if (getMode() == MODE_REPORT) {
            ViewUtils.setVisibilitySafely(submitDivider,View.GONE);
            ViewUtils.setVisibilitySafely(submitButton,View.GONE);
            ViewUtils.setVisibilitySafely(titleBar,View.VISIBLE);
        } else {
            ViewUtils.setVisibilitySafely(submitDivider,View.VISIBLE);
            ViewUtils.setVisibilitySafely(submitButton,View.VISIBLE);

            if (hasSelectedItems()) {
                submitButton.setText(getContext().getResources().getString(R.string.dislike_dlg_label_report_commit));
            } else {
                submitButton.setText(getContext().getResources().getString(R.string.dislike_dlg_label_hide));
            }
        }
    }

    /**
     * True when at least one selected item has its flag set. A null or empty selection gives
     * false.
     */
    private Boolean hasSelectedItems() {
        List<El> items = adapter.getSelectedItems();

        if (items == null || items.size() == 0) {
            return false;
        }

        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getFlag()) {
                return true;
            }
        }
        return false;
    }

    private void animateShow(final boolean show) {
        if (contentView != null) {
            // Posted so the height is read after layout. A height of 0, as before the first
            // layout, is replaced by 2000, so the panel still starts or ends 2000 px below its
            // place.
            contentView.post(new Runnable() {
                @Override public void run() {
                    int height = contentView.getHeight();

                    if (height == 0) {
                        height = 2000;
                    }

                    if (show) {
                        animator = ObjectAnimator.ofPropertyValuesHolder(contentView,
                                PropertyValuesHolder.ofFloat("translationY", height,
                                        0));
                    } else {
                        animator = ObjectAnimator.ofPropertyValuesHolder(contentView,
                                PropertyValuesHolder.ofFloat("translationY", 0, height));
                    }

                    // Matches the 250 ms delay in dismissWithAnimation, so dismiss is called once
                    // the slide-out has finished.
                    animator.setDuration(250);
                    animator.start();
                }
            });
        }
    }

    /**
     * getItems is read before the adapter is built, so any subclass field it uses must already be
     * set by the subclass constructor.
     */
    private void initViews(View root) {
        items = getItems();

        titleBar = root.findViewById(R.id.dislike_title_bar);

        RecyclerView recyclerView = root.findViewById(R.id.recycler_list);
        submitButton = root.findViewById(R.id.submit_btn);
        submitDivider = root.findViewById(R.id.dislike_submit_divider);
        // The title and back views are looked up inside titleBar, so the layout must contain
        // dislike_title_bar.
        titleText = titleBar.findViewById(R.id.title);
        adapter = new DislikeAdapter.Builder<El>(context).addItems(items).build();
        adapter.setListener(this);
        backButton = titleBar.findViewById(R.id.back);

        RecyclerView.LayoutManager layoutManager = createLayoutManager();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        // Default submit action: start the slide-out and hand the current selection to the
        // callback.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dismissWithAnimation();

                if (callback != null) {
                    callback.onWordsSelected(adapter.getSelectedItems());
                }
            }
        });
    }

    public void setCallback(DislikeCallback callback) {
        this.callback = callback;
    }

    public void showWithAnimation() {
        // The first show runs onCreate, which creates contentView before the slide-in is posted.
        // When the dialog is already showing, only the animation runs again.
        if (!isShowing()) {
            show();
        }
        animateShow(true);
    }

    public void dismissWithAnimation() {
        int timeConsumed = 250;

        animateShow(false);

        // contentView must already exist, so the dialog has to have been created first. The
        // dismiss waits for the length of the animation.
        contentView.postDelayed(new Runnable() {
            @Override public void run() {
                dismiss();
            }
        }, timeConsumed);
    }

    /**
     * By default, item actions only close the dialog. ArticleDislikeDialog and AdDislikeDialog
     * override onItemRemoved to report before closing.
     */
    @Override public void onItemClick(El item, int pos) {
        dismissWithAnimation();
    }

    @Override public void onItemRemoved(El item, int pos) {
        dismissWithAnimation();
    }

    /**
     * Relabels the submit button after a count change: no selected items shows the hide label, and
     * any selection shows the report-commit label.
     */
    @Override public void onItemCountChanged(El item, int pos, int count) {
        List<El> selected = adapter.getSelectedItems();

        if (selected != null) {
            if (selected.size() == 0) {
                submitButton.setText(
                        getContext().getResources().getString(R.string.dislike_dlg_label_hide));
            } else {
                submitButton.setText(getContext().getResources()
                        .getString(R.string.dislike_dlg_label_report_commit));
            }
        }
    }

    /**
     * Applies the same relabelling after a range change.
     */
    @Override public void onItemRangeChanged(El item, int pos, int count) {
        List<El> selected = adapter.getSelectedItems();

        if (selected != null) {
            if (selected.size() == 0) {
                submitButton.setText(
                        getContext().getResources().getString(R.string.dislike_dlg_label_hide));
            } else {
                submitButton.setText(getContext().getResources()
                        .getString(R.string.dislike_dlg_label_report_commit));
            }
        }
    }

    @Override protected void onStop() {
        super.onStop();
    }

    @Override public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Measuring with 0 specs (UNSPECIFIED) gives the content's natural height. Shifting the
        // view down by that height keeps the panel out of sight until animateShow slides it in.
        contentView.measure(0, 0);
        contentView.setTranslationY(contentView.getMeasuredHeight());
    }

    protected abstract List<El> getItems();
    protected abstract RecyclerView.LayoutManager createLayoutManager();

}
