package com.ss.android.application.app.mine.tpoints.view;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ss.android.application.app.mine.tpoints.TPointsApi;
import com.ss.android.application.app.schema.UrlRouter;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.uilib.dialog.SafeDialog;

/**
 * The invite offer over the invite screen: type 0 when the screen was opened for it, 1 when the
 * screen offers it by itself. Its button opens the server's invite link (the share page).
 */
public class InviteDialog extends SafeDialog {
    private final Activity activity;
    private final int type;
    private final TPointsApi.InviteInfo inviteInfo;
    private final String enterFrom;

    public InviteDialog(Activity activity, int type, TPointsApi.InviteInfo inviteInfo, String enterFrom) {
        super(activity, 0);
        this.activity = activity;
        this.type = type;
        this.inviteInfo = inviteInfo;
        this.enterFrom = enterFrom;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tpoint_invite_dialog);
        View invite = findViewById(R.id.invite_button);
        // Without invite info or its link the button is hidden and no listener is set, so the
        // dialog offers no way to the share page.
        if (inviteInfo == null || TextUtils.isEmpty(inviteInfo.actionUrl)) {
            invite.setVisibility(View.GONE);
            return;
        }
        invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These parameters tell the opened page which screen and which dialog type led
                // there.
                EventParams params = new EventParams(InviteDialog.class);
                params.putString("enter_from", enterFrom);
                params.putInt("dialog_type", type);
                // Opens with the host activity; the listener does not dismiss the dialog.
                UrlRouter.getInstance().openUrl(activity, inviteInfo.actionUrl, params);
            }
        });
    }
}
