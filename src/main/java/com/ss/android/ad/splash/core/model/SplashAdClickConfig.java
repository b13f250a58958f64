/*
 * Immutable value object describing a click on a splash ad: an integer area code, the click point,
 * whether it fell in the video area, and an optional extra event label with a flag saying whether
 * to send it. Values are collected on the nested Builder and copied across when build() passes the
 * builder to the constructor, and the config has no setters. Anything never set keeps the Java
 * default of 0, false or null.
 */
package com.ss.android.ad.splash.core.model;

import android.graphics.Point;

public class SplashAdClickConfig {
    private int mClickAdArea;
    private Point mClickAdAreaPoint;
    private boolean mIsVideoArea;
    private String mClickExtraEventLabel;
    private boolean mIsSendClickExtraEvent;

    /**
     * Fields are copied once, so setting values on the builder later does not change configs that
     * were already built.
     */
    public SplashAdClickConfig(Builder builder) {
        this.mClickAdArea = builder.mClickAdArea;
        this.mIsVideoArea = builder.mIsVideoArea;
        this.mClickAdAreaPoint = builder.mClickAdAreaPoint;
        this.mClickExtraEventLabel = builder.mClickAdExtraEventLabel;
        this.mIsSendClickExtraEvent = builder.mIsSendClickExtraEvent;
    }

    public int getClickAdArea() {
        return mClickAdArea;
    }

    public Point getClickAdAreaPoint() {
        return mClickAdAreaPoint;
    }

    public boolean getIsVideoArea() {
        return this.mIsVideoArea;
    }

    public String getClickExtraEventLabel() {
        return mClickExtraEventLabel;
    }

    public boolean isSendClickExtraEvent() {
        return mIsSendClickExtraEvent;
    }

    public static class Builder {
        private int mClickAdArea;
        private Point mClickAdAreaPoint;
        private boolean mIsVideoArea;
        private String mClickAdExtraEventLabel;
        private boolean mIsSendClickExtraEvent;

        public Builder() {
        }

        public Builder setClickArea(int clickArea) {
            mClickAdArea = clickArea;
            return this;
        }

        public Builder setClickAdAreaPoint(int x, int y) {
            // Each call makes a new Point instead of changing the old one, so a config built
            // earlier keeps its own point.
            mClickAdAreaPoint = new Point(x, y);
            return this;
        }

        public Builder setClickAdExtraEventLabel(String clickAdExtraEventLabel){
            this.mClickAdExtraEventLabel = clickAdExtraEventLabel;
            return this;
        }

        public Builder setIsVideoArea(boolean isVideoArea) {
            mIsVideoArea = isVideoArea;
            return this;
        }

        public Builder setSendClickExtraEvent(boolean isSendClickExtraEvent){
            this.mIsSendClickExtraEvent = isSendClickExtraEvent;
            return this;
        }

        /**
         * One builder can produce several configs, and each one takes the builder's values as they
         * are at this call.
         */
        public SplashAdClickConfig build() {
            return new SplashAdClickConfig(this);
        }
    }
}
