/*
 * Builds five brush presets lazily as shared singletons and attaches GL textures to them from a
 * list of image resource ids. Each getter uses double-checked locking on the class object, so the
 * first caller creates and fills the brush and later callers get the same instance. Every path
 * drawn with a brush holds that instance, so changing a field here changes all such paths.
 * initBeatBrushImages must run before either texture loader; the loaders index the stored ids 0
 * through 4 and call the getters, creating any brush that doesn't exist yet.
 */
package com.ss.android.medialib;

import android.content.Context;
import android.opengl.GLES20;

public class BeatBrushFactory {
    

    
    /**
     * One lazily created instance per preset, guarded by the lock on BeatBrushFactory.class.
     */
    private static BeatBrush circleBrush = null;
    private static BeatBrush angleBrush = null;
    private static BeatBrush glitterBrush = null;
    private static BeatBrush invisibleBrush = null;
    private static BeatBrush sparklerBrush = null;

    
    /**************************************************************************************************************
     * Brushes List
     **************************************************************************************************************/
    static public BeatBrush getCircleBrush() {
        // The unlocked check avoids taking the lock once the brush exists; the second check inside
        // the lock stops two threads that both saw null from building two brushes.
        if (circleBrush == null) {
            synchronized (BeatBrushFactory.class) {
                if (circleBrush == null) {
                    
                    circleBrush = new BeatBrush();
                    
                    circleBrush.brushName = "Circle";
                    circleBrush.hasColor = false;
                    circleBrush.scatter = false;
                    circleBrush.randomOffset = 0;
                    circleBrush.pixelsBetweenSplats = 1;
                    // At least three splats per segment, so even the first point of a stroke,
                    // whose segment has length 0, yields three splats there.
                    circleBrush.minimumSplatsBetweenControlPoints = 3;
                    // Equal minimum and maximum give a constant size: BeatBrushPath picks random *
                    // (max - min) + min, which is 30 for any random value.
                    circleBrush.minimumSize = 30;
                    circleBrush.maximumSize = 30;
                    circleBrush.audioPumpSpeed = 1.0f;
                    circleBrush.audioPumpScale = 100.0f;
                    circleBrush.audioColorStyle = 1;
                    circleBrush.blendFuncSource = GLES20.GL_SRC_ALPHA;
                    circleBrush.blendFuncDestination = GLES20.GL_ONE_MINUS_SRC_ALPHA;
                    
                }
            }
        }
        return circleBrush;
    }

    static public BeatBrush getAngleBrush() {
        if (angleBrush == null) {
            synchronized (BeatBrushFactory.class) {
                if (angleBrush == null) {
                    
                    angleBrush = new BeatBrush();
                    
                    angleBrush.brushName = "Angle";
                    angleBrush.hasColor = false;
                    angleBrush.scatter = false;
                    angleBrush.randomOffset = 0;
                    angleBrush.pixelsBetweenSplats = 1;
                    angleBrush.minimumSplatsBetweenControlPoints = 3;
                    angleBrush.minimumSize = 25;
                    angleBrush.maximumSize = 25;
                    angleBrush.audioPumpSpeed = 1.0f;
                    angleBrush.audioPumpScale = 80.0f;
                    angleBrush.audioColorStyle = 0;
                    angleBrush.blendFuncSource = GLES20.GL_SRC_ALPHA;
                    angleBrush.blendFuncDestination = GLES20.GL_ONE_MINUS_SRC_ALPHA;
                    
                    
                }
            }
        }
        return angleBrush;
    }


    static public BeatBrush getGlitterBrush() {
        if (glitterBrush == null) {
            synchronized (BeatBrushFactory.class) {
                if (glitterBrush == null) {
                    
                    glitterBrush = new BeatBrush();
                    
                    glitterBrush.brushName = "Glitter";
                    glitterBrush.hasColor = false;
                    glitterBrush.scatter = false;
                    // Each splat is shifted by a random offset of up to about 35 pixels;
                    // BeatBrushPath skips the offset for the first point of a stroke.
                    glitterBrush.randomOffset = 35;
                    glitterBrush.pixelsBetweenSplats = 1;
                    // With no minimum, splats per segment come only from the length divided by
                    // pixelsBetweenSplats, e.g. a 4.5 pixel segment gives 4 and the first point
                    // gives none.
                    glitterBrush.minimumSplatsBetweenControlPoints = 0;
                    glitterBrush.minimumSize = 0;
                    // Each splat gets a random size between 0 and 4.
                    glitterBrush.maximumSize = 4;
                    glitterBrush.audioPumpSpeed = 0.001f;
                    glitterBrush.audioPumpScale = 4.0f;
                    glitterBrush.audioColorStyle = 1;
                    glitterBrush.blendFuncSource = GLES20.GL_SRC_ALPHA;
                    glitterBrush.blendFuncDestination = GLES20.GL_ONE_MINUS_SRC_ALPHA;
                    
                    
                }
            }
        }
        return glitterBrush;
    }

    
    static public BeatBrush getInvisibleBrush() {
        if (invisibleBrush == null) {
            synchronized (BeatBrushFactory.class) {
                if (invisibleBrush == null) {
                    
                    invisibleBrush = new BeatBrush();
                    
                    invisibleBrush.brushName = "Invisible";
                    invisibleBrush.hasColor = false;
                    invisibleBrush.scatter = false;
                    invisibleBrush.randomOffset = 0;
                    invisibleBrush.pixelsBetweenSplats = 1;
                    invisibleBrush.minimumSplatsBetweenControlPoints = 3;
                    // Both sizes are 0, so every splat is recorded with size 0 while its position
                    // and arc length are still kept.
                    invisibleBrush.minimumSize = 0;
                    invisibleBrush.maximumSize = 0;
                    invisibleBrush.audioPumpSpeed = 1;
                    invisibleBrush.audioPumpScale = 70.0f;
                    invisibleBrush.audioColorStyle = 2;
                    invisibleBrush.blendFuncSource = GLES20.GL_SRC_ALPHA;
                    invisibleBrush.blendFuncDestination = GLES20.GL_ONE_MINUS_SRC_ALPHA;
                    
                    
                }
            }
        }
        return invisibleBrush;
    }


    static public BeatBrush getSparklerBrush() {
        if (sparklerBrush == null) {
            synchronized (BeatBrushFactory.class) {
                if (sparklerBrush == null) {
                    
                    sparklerBrush = new BeatBrush();
                    
                    sparklerBrush.brushName = "Sparkler";
                    sparklerBrush.hasColor = true;
                    sparklerBrush.scatter = false;
                    sparklerBrush.randomOffset = 0;
                    sparklerBrush.pixelsBetweenSplats = 1;
                    sparklerBrush.minimumSplatsBetweenControlPoints = 3;
                    sparklerBrush.minimumSize = 20;
                    sparklerBrush.maximumSize = 20;
                    sparklerBrush.audioPumpSpeed = 1000;
                    sparklerBrush.audioPumpScale = 50f;
                    sparklerBrush.audioColorStyle = 1;
                    sparklerBrush.blendFuncSource = GLES20.GL_SRC_ALPHA;
                    // Destination factor GL_ONE adds each splat's color to what is already drawn,
                    // so overlaps brighten instead of covering.
                    sparklerBrush.blendFuncDestination = GLES20.GL_ONE;

                    sparklerBrush.maxParticleCount = 10;
                    
                }
            }
        }
        return sparklerBrush;
    }


    
    /**************************************************************************************************************
     * Textures loading
     **************************************************************************************************************/
    private static int[] brushImageIDs = null;

    /**
     * Stores the array reference, not a copy, so later changes to the caller's array show up in
     * the loaders.
     */
    static public void initBeatBrushImages(int[] imageIDs) {
        brushImageIDs = imageIDs;
    }

    /**
     * Sets onscreenTextureId on each brush; a null context throws before any texture work, a null
     * id array throws when indexed, and fewer than five ids throws ArrayIndexOutOfBoundsException
     * after the earlier brushes already got their textures.
     */
    static public void initOnscreenTextures(Context ctx) {
        
        if (ctx == null) {
            throw new NullPointerException("Context could not be null");
        }
        
        // The index order fixes the mapping: 0 circle, 1 angle, 2 glitter, 3 invisible, 4
        // sparkler.
        getCircleBrush().onscreenTextureId = GLProgramBuilder.genTexture(ctx, brushImageIDs[0], true);
        getAngleBrush().onscreenTextureId = GLProgramBuilder.genTexture(ctx, brushImageIDs[1], true);
        getGlitterBrush().onscreenTextureId = GLProgramBuilder.genTexture(ctx, brushImageIDs[2], true);
        getInvisibleBrush().onscreenTextureId = GLProgramBuilder.genTexture(ctx, brushImageIDs[3], true);
        getSparklerBrush().onscreenTextureId = GLProgramBuilder.genTexture(ctx, brushImageIDs[4], true);

    }
    
    /**
     * Same ids and order as initOnscreenTextures, but fills offscreenTextureId, giving each brush
     * a second texture from the same image.
     */
    static public void initOffscreenTextures(Context ctx) {
        
        if (ctx == null) {
            throw new NullPointerException("Context could not be null");
        }
        
        getCircleBrush().offscreenTextureId = GLProgramBuilder.genTexture(ctx, brushImageIDs[0], true);
        getAngleBrush().offscreenTextureId = GLProgramBuilder.genTexture(ctx, brushImageIDs[1], true);
        getGlitterBrush().offscreenTextureId = GLProgramBuilder.genTexture(ctx, brushImageIDs[2], true);
        getInvisibleBrush().offscreenTextureId = GLProgramBuilder.genTexture(ctx, brushImageIDs[3], true);
        getSparklerBrush().offscreenTextureId = GLProgramBuilder.genTexture(ctx, brushImageIDs[4], true);
        
    }
}
