/*
 * Pairs an integer action type with a URL for AdActionListener.onAction; both are fixed at
 * construction.
 */
package com.ss.android.ad.listener;

public class ActionEvent {

    private int type;
    private String url;

    public ActionEvent(int type, String url) {
        this.type = type;
        this.url = url;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
