package com.ss.android.application.article.share;

import android.app.Activity;
import android.os.Bundle;

import com.ss.android.detailaction.ActionDialog;
import com.ss.android.detailaction.DetailActionItem;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.application.article.share.listener.ShareDialogListener;

import java.util.List;

/**
 * Action sheet whose items come pre-grouped; each inner list is one row of actions.
 */
public class ShareDialog extends ActionDialog {

    private EventParams eventParams;
    private ShareDialogListener dialogListener;
    protected List<List<DetailActionItem>> actionGroups;

    public ShareDialog(Activity activity, boolean fullscreen,
                       EventParams params,
                       ItemClickListener listener, List<List<DetailActionItem>> actionGroups) {
        super(activity, fullscreen, listener);
        this.eventParams = params;
        this.actionGroups = actionGroups;
    }

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        loadActions();
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The listener is set by setDialogListener in the controller's constructor, which runs
        // before the dialog is shown, so it is present by the time views are built.
        if (this.dialogListener != null) {
            this.dialogListener.onShare(this);
        }
    }

    public void loadActions() {
        super.setItems(this.actionGroups);
    }

    public EventParams getEventParams() {
        return eventParams;
    }

    /**
     * Stores the listener used in initViews.
     */
    protected void setDialogListener(ShareDialogListener listener) {
        this.dialogListener = listener;
    }
}
