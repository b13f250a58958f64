package com.alvabex.feature.fantasy.feature;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alvabex.feature.fantasy.R;
import com.alvabex.feature.fantasy.depend.AppInfoProvider;
import com.alvabex.feature.fantasy.depend.DependManager;
import com.alvabex.feature.fantasy.pb.ClientV1CheckInvite;
import com.alvabex.feature.fantasy.utils.FantasyToast;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Lets the player type a friend's invite code; a code the game server accepts gives an extra life.
 */
public class HintDialog extends Dialog {

    /**
     * One thread shared by all dialogs. Checks run in the order submitted and never on the main
     * thread.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    /** Told how the dialog ended. */
    public interface HintDialogListener {
        void onLifeAdded();

        void onDismissed();

        void onInviteCodeUsed();
    }

    /**
     * Replies come back through this handler to the main thread, where views and the listener are
     * used.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    private final EditText codeInput;
    private HintDialogListener listener;

    public HintDialog(Activity activity) {
        super(activity);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        codeInput = new EditText(activity);
        codeInput.setHint(R.string.fantasy_get_invite);
        content.addView(codeInput);
        Button confirm = new Button(activity);
        confirm.setText(android.R.string.ok);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so a code of spaces only counts as empty.
                submit(codeInput.getText().toString().trim());
            }
        });
        content.addView(confirm);
        setContentView(content);
        // onDismissed comes on every way the dialog closes, success included.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onDismissed();
                }
            }
        });
    }

    public void setListener(HintDialogListener listener) {
        this.listener = listener;
    }

    private void submit(String code) {
        // Nothing is sent and nothing is shown for an empty code.
        if (code.isEmpty()) {
            return;
        }
        final ClientV1CheckInvite.client_v1_check_invite_request body =
                new ClientV1CheckInvite.client_v1_check_invite_request();
        body.invitationCode = code;
        AppInfoProvider info = DependManager.getAppInfoProvider();
        if (info != null) {
            body.appId = info.getAppId();
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                ClientV1CheckInvite.client_v1_check_invite_response response = null;
                try {
                    response = MessageNano.mergeFrom(new ClientV1CheckInvite.client_v1_check_invite_response(),
                            com.alvabex.feature.fantasy.api.LiveEventDispatcher.post("client/v1/check_invite", body));
                } catch (IOException e) {
                    // null stands for a network failure, and onReply shows the network error for
                    // it.
                    response = null;
                }
                final ClientV1CheckInvite.client_v1_check_invite_response reply = response;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs even if the dialog was dismissed meanwhile.
                        onReply(reply);
                    }
                });
            }
        });
    }

    private void onReply(ClientV1CheckInvite.client_v1_check_invite_response reply) {
        if (reply == null) {
            FantasyToast.show(getContext(), getContext().getString(R.string.fantasy_network_error));
            return;
        }
        // A refused code shows the server's own tip and leaves the dialog open for another try.
        if (reply.errNo != 0) {
            FantasyToast.show(getContext(), reply.errTips);
            return;
        }
        if (listener != null) {
            // Code used first, then the added life. Both come only on errNo 0.
            listener.onInviteCodeUsed();
            listener.onLifeAdded();
        }
        // Through the dismiss listener this also fires onDismissed, after the two calls above.
        dismiss();
    }
}
