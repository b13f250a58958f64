/*
 * Builds a full-width swipe mask whose check box is set up once, at construction, from the remote
 * settings and stored counters. initView shows the box only when the feature is on and the instant
 * view has been shown at least the threshold number of times, and pre-checks it only while the
 * checked count is under its limit. Callers install a HideAction, then call hide to mark the view
 * hidden and run that action.
 */
package com.ss.android.application.article.detail.newdetail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.ss.android.application.app.core.AppConfig;
import com.ss.android.article.pagenewark.R;
import com.ss.android.application.app.core.AppData;
import com.ss.android.utils.kit.string.StringUtils;

/**
 * Swipe mask with an optional check box; whether the check box shows, is checked
 * and what text it has comes from the settings.
 */
public class SwipeInstantView extends InstantViewTouchMask {

    private CheckBox checkBox;

    private HideAction hideAction;

    private boolean hidden = false;

    public SwipeInstantView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SwipeInstantView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setBackgroundColor(getResources().getColor(R.color.common_s1));

        LayoutInflater inflater = LayoutInflater.from(getContext());

        View tmpView = inflater.inflate(R.layout.swipe_instant_view, this);

        checkBox = (CheckBox) tmpView.findViewById(R.id.check_box);

        AppConfig appSettings = AppConfig.getInstance();
        AppData appData = AppData.getInstance();

        // Both early returns skip the text step, so custom text is applied only when the box is
        // actually made visible.
        if (appSettings.isSwipeCheckBoxEnabled()) {
            if (appData.getInstantViewShowCount() < appSettings.getSwipeCheckBoxShowThreshold()) {
                return;
            }

            checkBox.setVisibility(View.VISIBLE);

            // Example: with a limit of 3, a checked count of 3 leaves the box unchecked, while a
            // count of 2 checks it.
            if (appSettings.isSwipeCheckBoxDefaultChecked()
                    && appSettings.getSwipeCheckBoxCheckedLimit() > appData.getSwipeCheckBoxCheckedCount()) {
                checkBox.setChecked(true);
            }
        } else {
            return;
        }

        String displayDesc = appSettings.getSwipeCheckBoxText();
        if (!StringUtils.isEmpty(displayDesc)) {
            checkBox.setText(displayDesc);
        }
    }

    public void setHideAction(HideAction action) {
        this.hideAction = action;
    }

    /**
     * The action is cleared after it runs, so repeated hide calls keep the view hidden but fire
     * onHide only once per setHideAction.
     */
    public void hide(int verticalOffset) {
        hidden = true;
        if (hideAction != null) {
            hideAction.onHide(verticalOffset);
            this.hideAction = null;
        }
    }

    public boolean isCheckBoxChecked() {
        if (checkBox == null) {
            return false;
        }
        // A box that was never made visible counts as unchecked, even if its checked state is
        // true.
        return checkBox.isChecked() && checkBox.getVisibility() == View.VISIBLE;
    }

    public boolean isHidden() {
        return hidden;
    }

    public interface HideAction {
        public void onHide(int verticalOffset);
    }

}
