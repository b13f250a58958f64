/*
 * Reads the natant_share_style setting from server JSON and stores it in the "server_config"
 * preferences, with 0 as the default.
 */
package com.ss.android.application.app.core.model;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

public class ShareStyleConfig {

    private int shareStyle = 0;

    /**
     * Returns true whenever an Integer value is present, after resetting anything outside 0 to 3
     * to 0: 5 is stored as 0 and still returns true, while a string "2" returns false and leaves
     * the style unchanged.
     */
    public boolean parseFrom(JSONObject data) {
        if (data != null && data.has("natant_share_style")) {
            Object shareObject = data.opt("natant_share_style");
            if (int.class.isInstance(shareObject) || Integer.class.isInstance(shareObject)) {
                this.shareStyle = (int) shareObject;
                if (this.shareStyle != 0
                        && this.shareStyle != 1
                        && this.shareStyle != 2
                        && this.shareStyle != 3) {
                    this.shareStyle = 0;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike the per-user state classes, context must not be null here.
     */
    public void save(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("server_config", Context.MODE_PRIVATE);
        prefs.edit().putInt("natant_share_style", this.shareStyle).apply();
    }

    public void load(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("server_config", Context.MODE_PRIVATE);
        this.shareStyle = prefs.getInt("natant_share_style", 0);
    }
}
