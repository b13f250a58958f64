package com.alvabex.feature.fantasy.utils;

import com.alvabex.feature.fantasy.feature.FantasyController;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports once a round that the waiting room sent the player on to the live room, with the round
 * and where the player came from.
 */
public class LiveStartTracker {
    private static final LiveStartTracker INSTANCE = new LiveStartTracker();
    /**
     * -1 until the first report; only the last reported round id is kept.
     */
    private long reportedGameId = -1L;

    public static LiveStartTracker getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized so two callers in one round cannot both pass the check and report twice. Going
     * back to an earlier round reports it again.
     */
    public synchronized void onLiveStart() {
        long gameId = FantasyController.getInstance().getGameId();
        if (gameId == reportedGameId) {
            return;
        }
        reportedGameId = gameId;
        JSONObject params = new JSONObject();
        try {
            params.put("activity_id", gameId);
            params.put("enter_from", CommonParams.getEnterFrom());
        } catch (JSONException e) {
            // keys are never null
        }
        EventTracker.onEvent("million_pound_enter_live", params);
    }
}
