/*
 * Keeps a stack of brush strokes and draws all of them with OpenGL ES, once for the on-screen view
 * and once through a second program and projection for published output. Touch input goes through
 * startNewPath and appendPoint into the top BeatBrushPath, while draw and publishDraw walk every
 * path in push order and hand each one to a BeatBrushProgram. Each draw call also takes the next
 * sample from a fixed volume table, so the brushes change frame by frame. init must run before
 * draw has any effect, initPublish before publishDraw, and updateViewport before
 * updateViewportPublish, which reads the on-screen size.
 */
package com.ss.android.medialib;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.util.Stack;

public class BeatBrushDrawEngine {
    String TAG = getClass().getSimpleName();

    // Our data
    Stack<BeatBrushPath> paths;

    /**
     * Always the top of paths, or null exactly when paths is empty; every mutator below keeps
     * this, which is what lets deleteLastPath pop without checking the stack.
     */
    BeatBrushPath currentPath;

    /**
     * Per-frame volume samples; draw and publishDraw index it modulo 64, so the index stays in
     * 0..63.
     */
    private static double[] volumes = {
            0.44299630000000001,
            0.2397063,
            0.09929029999999999,
            0.34724100000000003,
            0.5882259,
            0.5687069,
            0.25413869999999999,
            0.65282679999999996,
            0.33790339999999999,
            0.1778982,
            0.053814209999999998,
            0.016278800000000001,
            0.0049243379999999999,
            0.00045060770000000001,
            0.16215380000000001,
            0.049051540000000002,
            0.014838090000000001,
            0.72550279999999998,
            0.54844590000000005,
            0.2451727,
            0.074164760000000006,
            0.022434839999999999,
            0.0067865399999999997,
            0.0020529280000000002,
            0.00062101079999999997,
            0.00018785579999999999,
            0.23453316,
            0.15244655,
            0.027212659,
            0.017688228,
            0.33248627000000002,
            0.72695582999999999,
            0.67511920000000001,
            0.56519526000000001,
            0.85266759999999995,
            0.1160548,
            0.03510658,
            0.010619739999999999,
            0.61216320000000003,
            0.33668980000000002,
            0.05601677,
            0.01694507,
            0.005125884,
            0.0015505800000000001,
            0.00046905050000000001,
            0.00014188779999999999,
            0.21611607,
            0.14047544,
            0,
            0,
            0,
            0.84804129999999997,
            0.38512799999999997,
            0.1165012,
            0.03524162,
            0.0032248290000000001,
            0.00097551069999999995,
            0.00029509200000000001,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0.7919002,
            0.35747700000000003,
            0.1081368,
            0
    };

    
    private BeatBrushProgram brushProgram;

    int viewportWidth ;
    int viewportHeight ;

    int[] imageIDs ;

    /**
     * Index into volumes for the on-screen pass, advanced by one after each draw, so 63 wraps to
     * 0.
     */
    private int volumeOffset;

    float[] projectionMatrix = new float[16];


    private BeatBrushProgram brushProgramPublish ;

    int viewportWidthPublish ;
    int viewportHeightPublish ;

    private int volumeOffsetPublish ;

    float[] projectionMatrixPublish = new float[16];

    /**
     * Ratios 540/width and 960/height of the on-screen viewport, set by updateViewportPublish and
     * passed along with the publish projection.
     */
    float xScale = 1;
    float yScale = 1;


    public BeatBrushDrawEngine() {
        // Initialization
        paths = new Stack<BeatBrushPath>();
        currentPath = null;
        imageIDs = null;
    }

    /**
     * Creates the on-screen program and, through the shared static factory, records the image ids
     * and loads one texture per brush; the factory needs at least five ids, in the order circle,
     * angle, glitter, invisible, sparkler.
     */
    public void init(Context ctx, int[] imageIDs) {
        brushProgram = new BeatBrushProgram();
        BeatBrushFactory.initBeatBrushImages(imageIDs);
        this.imageIDs = imageIDs;
        BeatBrushFactory.initOnscreenTextures(ctx);
        volumeOffset = 0;
    }


    /**
     * Same steps as init for the publish pass; because the factory state is static, this also
     * reloads the on-screen textures on the shared brushes and replaces their ids.
     */
    public void initPublish(Context ctx, int[] imageIDs){
        brushProgramPublish = new BeatBrushProgram();
        BeatBrushFactory.initBeatBrushImages(imageIDs);
        this.imageIDs = imageIDs;
        BeatBrushFactory.initOnscreenTextures(ctx);
        volumeOffsetPublish = 0;
    }


    /**************************************************************************************************************
     * Add
     **************************************************************************************************************/
    synchronized public int pathCount() {
        return paths.size();
    }

    /**
     * Starts a path only if there is none or the current one already has splats; an empty current
     * path is reused as is, and in that case the brush and color passed here are not applied.
     */
    synchronized public void startNewPath(BeatBrush brush, float[] color) {
        if (currentPath == null || currentPath.getPointCount() > 0) {
            BeatBrushPath path = BeatBrushPath.startNewPath(brush, color);
            paths.push(path);
            currentPath = path;
        }
    }

    /**
     * Points that arrive before any startNewPath are dropped.
     */
    synchronized public void appendPoint(float x, float y) {
        if (currentPath != null) {

            PointF point = new PointF(x, y);
            currentPath.appendPoint(point);

        }
    }

    /**
     * After the pop, the previous path becomes current, so later appendPoint calls extend that
     * older stroke.
     */
    synchronized public void deleteLastPath() {
        if (currentPath != null) {
            paths.pop();
            if (paths.empty()) {
                currentPath = null;
            } else {
                currentPath = paths.peek();
            }
        }
    }

    synchronized public void resetDrawingEngine() {
        if (paths != null) {
            paths.clear();
        }
        currentPath = null;
    }

    /**************************************************************************************************************
     * Drawing
     **************************************************************************************************************/

    synchronized public void draw() {

            // Does nothing until init has created the program.
            if (brushProgram != null) {
                brushProgram.useProgram();

                float volume = (float) volumes[volumeOffset];
                brushProgram.updateVolume(volume, volumeOffset);
                brushProgram.updateProjectionMatrix(projectionMatrix);

                // Blending is on only while the paths are drawn and is turned off afterward, so
                // other GL drawing on the same context is not blended.
                GLES20.glEnable(GLES20.GL_BLEND);

                //Draw of the paths
                for (int i = 0; i < paths.size(); i++) {
                    BeatBrushPath path = paths.get(i);

                    brushProgram.draw(path);

                }
                GLES20.glDisable(GLES20.GL_BLEND);
                
                volumeOffset = (volumeOffset + 1) % 64;

            }
    }

    /**
     * Uses brushProgramPublish without a null check, so initPublish must have run first; the
     * sample read is one step ahead of the offset passed with it, e.g. offset 63 reads volumes[0]
     * and passes 63.
     */
    public void publishDraw(){
            
            brushProgramPublish.useProgram();

            float volume = (float) volumes[(volumeOffsetPublish + 1) % 64];
            brushProgramPublish.updateVolume(volume, volumeOffsetPublish);
            
            brushProgramPublish.updateProjectionMatrixPublish(projectionMatrixPublish,xScale,yScale);

            GLES20.glEnable(GLES20.GL_BLEND);

            //Draw of the paths
            for (int i = 0; i < paths.size(); i++) {
                BeatBrushPath path = paths.get(i);

                brushProgramPublish.draw(path);

            }
            GLES20.glDisable(GLES20.GL_BLEND);

            volumeOffsetPublish = (volumeOffsetPublish + 1) % 64;
    }


    /**************************************************************************************************************
     * Viewport API
     **************************************************************************************************************/
    
    public void updateViewport(int x, int y, int width, int height) {
        this.viewportWidth = width;
        this.viewportHeight = height;

        //Defining the projection matrix
        Matrix.setIdentityM(projectionMatrix, 0);
        // Top is 0 and bottom is the height, so y grows downward like touch coordinates and one
        // unit is one pixel; the x and y arguments don't enter the matrix.
        Matrix.orthoM(projectionMatrix, 0, 0, viewportWidth, viewportHeight, 0, -1, 1);
    }

    
    /**
     * The scales come from the on-screen size saved by updateViewport, not from width and height
     * here; with a 1080 by 1920 viewport both are 0.5, and before updateViewport the sizes are 0
     * and the float division gives infinity.
     */
    public void updateViewportPublish(int x, int y, int width, int height) {

        viewportWidthPublish = viewportWidth;
        viewportHeightPublish = viewportHeight;

        xScale = 540.0F/((float)viewportWidthPublish);
        yScale = 960.0F/((float)viewportHeightPublish);

        //Defining the projection matrix
        Matrix.setIdentityM(projectionMatrixPublish, 0);
        // Here bottom is 0 and top is the height, so y grows upward, the reverse of the on-screen
        // matrix.
        Matrix.orthoM(projectionMatrixPublish, 0, 0,  width, 0, height, -1, 1);
    }

}
