package com.bytedance.frameworks.core.monitor.model;

/**
 * The fps samples of one scene since the record opened: their sum and count, and the opening time
 * in seconds.
 */
public class FpsRecord {
    public String type;
    public String scene;
    public int frameCount;
    /**
     * The mean fps is fpsSum / frameCount; for example, 3 samples summing 174 give 58. A count of
     * 0 has no mean.
     */
    public float fpsSum;
    public long timestamp;

    public FpsRecord(String type, String scene, int frameCount, float fpsSum, long timestamp) {
        this.type = type;
        this.scene = scene;
        this.frameCount = frameCount;
        this.fpsSum = fpsSum;
        this.timestamp = timestamp;
    }
}
