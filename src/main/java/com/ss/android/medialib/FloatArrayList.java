package com.ss.android.medialib;

import java.util.Arrays;

/**
 * Growable list of primitive floats, read back as one array for GL buffers.
 */
public class FloatArrayList {
    private float[] data;
    private int size;

    public FloatArrayList(int initialCapacity) {
        // At least 1, so doubling always grows the array; 0 * 2 would stay 0.
        data = new float[Math.max(initialCapacity, 1)];
    }

    public void add(float value) {
        if (size == data.length) {
            // Capacity doubles when full: 1, 2, 4, 8, and so on.
            data = Arrays.copyOf(data, data.length * 2);
        }
        data[size++] = value;
    }

    public int size() {
        return size;
    }

    public float[] toArray() {
        // A copy trimmed to size. Later adds don't change it.
        return Arrays.copyOf(data, size);
    }
}
