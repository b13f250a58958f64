package com.ss.android.application.fantasy;

import android.content.Context;
import android.content.Intent;

import com.alvabex.feature.fantasy.FantasyActivity;

/**
 * Opens the live game's waiting room from the host's screens (the feed's game card).
 */
public class FantasyLauncher {

    /**
     * Opens the round on offer (room 0: the one the server names); from is the entry for the
     * game's statistics, standalone tells the game it runs as an app of its own.
     */
    public static void open(Context context, String from, boolean standalone) {
        // Runs on every open; install does nothing after the first.
        FantasyDepend.install(context);
        if (!standalone) {
            // Goes through the user agreement first where the host requires it.
            FantasyActivity.startFantasy(context, 0, from);
            return;
        }
        // Standalone starts the game screen straight from its intent, without startFantasy's
        // agreement step. is_standalone_app marks it.
        Intent intent = FantasyActivity.createIntent(context, 0, from);
        intent.putExtra("is_standalone_app", true);
        context.startActivity(intent);
    }
}
