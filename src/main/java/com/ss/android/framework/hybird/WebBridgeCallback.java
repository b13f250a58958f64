package com.ss.android.framework.hybird;

import org.json.JSONObject;

/**
 * What a page's bridge calls back on its host (a feed panel): the page's height, and the user closing or
 * hiding it.
 */
public interface WebBridgeCallback {
    /**
     * cellHeight is -1 when the link carries no valid height; extraJson may be null.
     */
    void onPanelHeightChanged(int cellHeight, JSONObject extraJson);

    void onPanelClosed();

    void onPanelHidden(JSONObject extraJson);

    /** Does nothing for each call, so a host overrides only the calls it needs. */
    class WebBridgeCallbackAdapter implements WebBridgeCallback {
        @Override
        public void onPanelHeightChanged(int cellHeight, JSONObject extraJson) {
        }

        @Override
        public void onPanelClosed() {
        }

        @Override
        public void onPanelHidden(JSONObject extraJson) {
        }
    }
}
