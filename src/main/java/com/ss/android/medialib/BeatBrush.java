package com.ss.android.medialib;

/**
 * Settings of one brush: how splats are spaced and sized along a path, how they pulse with the
 * audio, and how they blend. BeatBrushFactory fills them in.
 */
public class BeatBrush {
    public String brushName;
    public boolean hasColor;
    public boolean scatter;
    public float randomOffset;
    /**
     * BeatBrushProgram passes the pump speed and scale below to its shader, where the scale is
     * taken as a percent.
     */
    public float pixelsBetweenSplats;
    public int minimumSplatsBetweenControlPoints;
    public float minimumSize;
    public float maximumSize;
    public float audioPumpSpeed;
    public float audioPumpScale;
    public int audioColorStyle;
    /**
     * These two are passed as they are to glBlendFunc when a path of this brush is drawn.
     */
    public int blendFuncSource;
    public int blendFuncDestination;
    public int maxParticleCount;
    /**
     * draw binds the onscreen texture.
     */
    public int onscreenTextureId;
    public int offscreenTextureId;
}
