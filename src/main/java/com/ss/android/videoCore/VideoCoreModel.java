package com.ss.android.videoCore;

/** What the video core is asked to fetch a video for. */
public class VideoCoreModel {

    /** The place that asked for the video: a video saved to be shared to WhatsApp. */
    public enum Position {
        WhatsAppShare
    }
}
