/*
 * Turns the touch points of one stroke into evenly spaced splats and keeps each splat's position,
 * running arc length and size in float lists that drawing code reads through direct native-order
 * buffers. appendPoint keeps the last three accepted points and fills the span between the middle
 * two with a Catmull-Rom curve through all four, so splats trail the newest point by one segment.
 * Paths come only from startNewPath, which fixes the brush whose spacing, size range and jitter
 * shape every later point. The buffer getters rewrite their buffer from the list on each call, so
 * each call reflects the points appended so far.
 */
package com.ss.android.medialib;

import android.graphics.PointF;
import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class BeatBrushPath {
    
    private String TAG = getClass().getSimpleName();
    
    public BeatBrush brush;
    
    private float[] color;
    
    /**
     * Starting capacity in floats: each buffer holds 4 * 100000 bytes, and positions take two
     * floats per splat, so 50000 splats fit before the position buffer grows.
     */
    private static final int INIT_POINT_COUNT = 100000;

    /**
     * Last three accepted input points, oldest first; together with the new point they are the
     * four control points of the curve.
     */
    private PointF olderPoint;
    private PointF previousPoint;
    private PointF latestPoint;
    FloatArrayList positionList;
    FloatArrayList arcLengthList;
    private float approximateArcLength;
    FloatArrayList sizeList;
    private boolean shouldUpdateEmitters;
    /**
     * Count of accepted input points; 0 means the next point starts the stroke.
     */
    private int numInfluences;
    PointF lastInterpolatedPoint;

    ByteBuffer positionListBuffer;
    ByteBuffer arcLengthListBuffer;
    ByteBuffer sizeListBuffer;

    FloatBuffer positionListFloatBuffer;
    FloatBuffer arcLengthListFloatBuffer;
    FloatBuffer sizeListFloatBuffer;

    private BeatBrushPath() {

        positionList = new FloatArrayList(INIT_POINT_COUNT);
        arcLengthList = new FloatArrayList(INIT_POINT_COUNT);
        sizeList = new FloatArrayList(INIT_POINT_COUNT);

        positionListBuffer = ByteBuffer.allocateDirect(4 * INIT_POINT_COUNT);
        positionListBuffer.order(ByteOrder.nativeOrder());
        positionListFloatBuffer = positionListBuffer.asFloatBuffer();

        arcLengthListBuffer = ByteBuffer.allocateDirect(4 * 1 * INIT_POINT_COUNT);
        arcLengthListBuffer.order(ByteOrder.nativeOrder());
        arcLengthListFloatBuffer = arcLengthListBuffer.asFloatBuffer();

        sizeListBuffer = ByteBuffer.allocateDirect(4 * 1 * INIT_POINT_COUNT);
        sizeListBuffer.order(ByteOrder.nativeOrder());
        sizeListFloatBuffer = sizeListBuffer.asFloatBuffer();
    }

    /**
     * Copies the whole list from index 0 on every call and rewinds so the caller reads from the
     * start; when the data outgrow the buffer, a new one of twice the old capacity replaces it.
     */
    public FloatBuffer getPositionListBuffer() {
        ((Buffer) positionListFloatBuffer).position(0);

        float[] arrays = positionList.toArray();
        int bytesNeeded = arrays.length * 4;  // 4 bytes per float

        if (bytesNeeded > positionListBuffer.capacity()) {
            positionListBuffer = ByteBuffer.allocateDirect(positionListBuffer.capacity() * 2);
            positionListBuffer.order(ByteOrder.nativeOrder());
            positionListFloatBuffer = positionListBuffer.asFloatBuffer();
        }

        positionListFloatBuffer.put(arrays);
        ((Buffer) positionListFloatBuffer).position(0);

        return positionListFloatBuffer;
    }

    /**
     * Same copy and growth as getPositionListBuffer, with one float per splat.
     */
    public FloatBuffer getArcLengthListBuffer() {
        ((Buffer) arcLengthListFloatBuffer).position(0);

        float[] arrays = arcLengthList.toArray();
        int bytesNeeded = arrays.length * 4;  // 4 bytes per float

        if (bytesNeeded > arcLengthListBuffer.capacity()) {
            arcLengthListBuffer = ByteBuffer.allocateDirect(arcLengthListBuffer.capacity() * 2);
            arcLengthListBuffer.order(ByteOrder.nativeOrder());
            arcLengthListFloatBuffer = arcLengthListBuffer.asFloatBuffer();
        }

        arcLengthListFloatBuffer.put(arrays);
        ((Buffer) arcLengthListFloatBuffer).position(0);

        return arcLengthListFloatBuffer;
    }

    /**
     * Same copy and growth as getPositionListBuffer, with one float per splat.
     */
    public FloatBuffer getSizeListBuffer() {
        ((Buffer) sizeListFloatBuffer).position(0);

        float[] arrays = sizeList.toArray();
        int bytesNeeded = arrays.length * 4;  // 4 bytes per float

        if (bytesNeeded > sizeListBuffer.capacity()) {
            sizeListBuffer = ByteBuffer.allocateDirect(sizeListBuffer.capacity() * 2);
            sizeListBuffer.order(ByteOrder.nativeOrder());
            sizeListFloatBuffer = sizeListBuffer.asFloatBuffer();
        }

        sizeListFloatBuffer.put(arrays);
        ((Buffer) sizeListFloatBuffer).position(0);

        return sizeListFloatBuffer;
    }


    public static BeatBrushPath startNewPath(BeatBrush brush, float[] color) {
        BeatBrushPath path = new BeatBrushPath();
        path.brush = brush;
        // The color array is kept by reference, so the caller's later changes to it affect this
        // path.
        path.color = color;

        return path;
    }

    /**
     * Catmull-Rom curve between p1 and p2: s = 0 gives p1, s = 1 gives p2, and p0 and p3 only
     * shape the tangents.
     */
    private static float evaluateHermite(float p0, float p1, float p2, float p3, float s) {
        return (-0.5f * p0 + 1.5f * p1 - 1.5f * p2 + 0.5f * p3) * s * s * s + (p0 - 2.5f * p1 + 2.0f * p2 - 0.5f * p3) * s * s + (-0.5f * p0 + 0.5f * p2) * s + p1;
    }

    public void appendPoint(PointF point) {

        Log.i(TAG, "appendPoint === src point = "+point);

        float splatterDistance = brush.pixelsBetweenSplats;
        int minNumSplatsBetweenControlPoints = brush.minimumSplatsBetweenControlPoints;
        float minimumSize = brush.minimumSize;
        float maximumSize = brush.maximumSize;
        float randomOffset;
        // The first point of a stroke gets no jitter.
        if (numInfluences == 0) {
            randomOffset = 0.f;
        } else {
            randomOffset = brush.randomOffset;
        }

        // Seeding all three with the first point makes its segment length 0, so it gets exactly
        // the brush minimum of splats, all at that point.
        if (numInfluences == 0) {
            olderPoint = point;
            previousPoint = point;
            latestPoint = point;
        }

        float latestDistanceSquared = (point.x - latestPoint.x) * (point.x - latestPoint.x)
                + (point.y - latestPoint.y) * (point.y - latestPoint.y);
        float minInfluenceDistance = 5;
        // After the first point, inputs within 5 pixels of the last accepted one are dropped: from
        // (100,100), a point at (103,103) has squared distance 18, which is under 25.
        if (latestDistanceSquared < minInfluenceDistance * minInfluenceDistance && numInfluences > 0) {
            return;
        }

        // Splats fill the segment from previousPoint to latestPoint, one input behind the new
        // point, because the curve needs the point after a segment to shape it.
        double previousDistance = Math.sqrt((previousPoint.x - latestPoint.x) * (previousPoint.x - latestPoint.x)
                + (previousPoint.y - latestPoint.y) * (previousPoint.y - latestPoint.y));
        // Truncates, e.g. a 10.7 pixel segment with spacing 1 gives 10 splats, which is then
        // raised to the brush minimum if lower.
        int totalNumSplats = (int) (previousDistance / splatterDistance);

        int numSplats = totalNumSplats;
        if (numSplats < minNumSplatsBetweenControlPoints) {
            numSplats = minNumSplatsBetweenControlPoints;
        }

        // Dividing by the splat count makes the steps add up to the segment length; with zero
        // splats the loop doesn't run and the step is never used.
        float arcLengthStep =
            (float) (Math.sqrt((previousPoint.x - latestPoint.x) * (previousPoint.x - latestPoint.x)
                + (previousPoint.y - latestPoint.y) * (previousPoint.y - latestPoint.y)) / numSplats);

        for (int i = 0; i < numSplats; i++) {
            // s runs from 0 up to but not including 1, so the segment end is left for the first
            // splat of the next segment.
            float s = i / ((float) numSplats);
            float x = evaluateHermite(olderPoint.x, previousPoint.x, latestPoint.x, point.x, s);
            float y = evaluateHermite(olderPoint.y, previousPoint.y, latestPoint.y, point.y, s);
            // Holds the curve point before any jitter is added.
            lastInterpolatedPoint = new PointF(x, y);

            // Each splat records the arc length at its own start, e.g. a 10 pixel segment with 10
            // splats starting from length 0 gets 0, 1, ..., 9.
            float arcLengthValue = this.approximateArcLength;


            Log.i(TAG,"arcLengthValue = "+arcLengthValue);


            // Picks points in the square until one lands inside the circle of radius randomOffset,
            // up to 10 tries; if all miss, the last offset, which can reach randomOffset times the
            // square root of 2, is kept.
            if (randomOffset > 0.000001f) {
                int maxTries = 10;
                float xOffset = 0;
                float yOffset = 0;
                float rsquared = Float.MAX_VALUE;
                int k = 0;

                while (rsquared > randomOffset * randomOffset + 0.000001f && k < maxTries) {
                    double r1 = Math.random() * 2 - 1;
                    double r2 = Math.random() * 2 - 1;
                    xOffset = (float) r1 * randomOffset;
                    yOffset = (float) r2 * randomOffset;
                    rsquared = xOffset * xOffset + yOffset * yOffset;
                    k++;
                }
                x = x + xOffset;
                y = y + yOffset;
            }

            double r3 = Math.random();
            // Uniform size in the range from minimumSize up to maximumSize.
            float size = (float) r3 * (maximumSize - minimumSize) + minimumSize;

            positionList.add(x);
            positionList.add(y);

            arcLengthList.add(arcLengthValue);
            sizeList.add(size);

            approximateArcLength += arcLengthStep;

            shouldUpdateEmitters = true;
            Log.i(TAG, "interpolation (" + x + ", " + y);
        }
        // Shifts the window so the next call draws the span from the old latestPoint to this
        // point.
        numInfluences++;
        olderPoint = previousPoint;
        previousPoint = latestPoint;
        latestPoint = point;
    }

    public float getAudioPumpSpeed() {
        return brush.audioPumpSpeed;
    }

    public float getAudioPumpScale() {
        return brush.audioPumpScale;
    }

    public float getBrushSplatterScale() {
        return 1.0f;
    }

    public float[] getColor() {
        return color;
    }

    /**
     * Counts splats, not input points, since arcLengthList gets one entry per splat; a glitter
     * stroke's first point adds none, so the engine's startNewPath still treats that path as
     * empty.
     */
    public int getPointCount() {
        return arcLengthList.size();
    }

    public int getAudioColorStyle() {
        return brush.audioColorStyle;
    }
}
