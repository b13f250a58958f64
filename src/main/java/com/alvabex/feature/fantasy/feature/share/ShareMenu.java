package com.alvabex.feature.fantasy.feature.share;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Window;

import com.alvabex.feature.fantasy.R;

/**
 * The rank screen's share menu: share a line about the player's result, or the leaderboard.
 */
public class ShareMenu {

    /** Told which share the player picked. */
    public interface ShareMenuListener {
        void onShareWithText(String text);

        void onShareRankList(String extraInfo);
    }

    private ShareMenuListener listener;

    public void setShareMenuListener(ShareMenuListener listener) {
        this.listener = listener;
    }

    public void show(Window window) {
        final android.content.Context context = window.getContext();
        new AlertDialog.Builder(context)
                .setItems(new CharSequence[]{context.getString(R.string.fantasy_share_rank_text),
                        context.getString(R.string.fantasy_share_rank_list)}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Without a listener the pick is dropped; the dialog still closes, as any
                        // list item of an AlertDialog does.
                        if (listener == null) {
                            return;
                        }
                        // which is the position of the picked item: 0 is the result line and any
                        // other value is the leaderboard.
                        if (which == 0) {
                            // The text shared is the same string the menu shows as its first item.
                            listener.onShareWithText(context.getString(R.string.fantasy_share_rank_text));
                        } else {
                            // The leaderboard share never passes extra info.
                            listener.onShareRankList(null);
                        }
                    }
                })
                .show();
    }
}
