package com.ss.android.application.article.video;

import android.content.Context;

import com.ss.android.player.Player;

import org.json.JSONArray;

/**
 * Creates the player a video plays with. The video engine's players (types 1 and 2) are not in
 * this build: every request gets the platform's player, type 0.
 */
public class PlayerSelector {
    public static final int TYPE_SYSTEM = 0;

    private static final PlayerSelector INSTANCE = new PlayerSelector();

    public static PlayerSelector getInstance() {
        return INSTANCE;
    }

    /** A created player and the type it is of. */
    public static class PlayerInfo {
        public final Player player;
        public final int type;

        PlayerInfo(Player player, int type) {
            this.player = player;
            this.type = type;
        }
    }

    /**
     * async and type are ignored. The result is always a SystemPlayer of TYPE_SYSTEM, so callers
     * must read the type from PlayerInfo, not assume the one requested.
     */
    public PlayerInfo createPlayer(Context context, boolean async, int type) {
        SystemPlayer player = new SystemPlayer(context);
        // The music stream makes the volume follow the device's media volume.
        player.setStreamType(SystemPlayer.defaultStreamType());
        return new PlayerInfo(player, TYPE_SYSTEM);
    }

    /** The engine's queued playback logs: none, as the engine is not in this build. */
    public JSONArray getSupportedFormats() {
        // This is a new empty array on each call and never null, so callers can iterate it without
        // a check.
        return new JSONArray();
    }
}
