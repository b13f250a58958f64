/*
 * Swaps resource ids through a static replacement map when the caller asks for it and otherwise
 * falls back to the given id; resolveColor turns the chosen id into a color with ContextCompat.
 */
package com.ss.android.uilib.base;

import android.content.Context;

import androidx.core.content.ContextCompat;

import java.util.HashMap;

public class ResourceIdMapper {

    public static HashMap<Integer, Integer> idMap;
    public static boolean useMapping = false;

    /**
     * Returns resId unchanged when prefer is false, when the map is null or empty, or when the map
     * has no entry for resId.
     */
    public static int resolveId(final int resId, final boolean prefer) {
        if (!prefer) {
            return resId;
        }
        if (idMap != null && !idMap.isEmpty()) {
            final Integer mappedId = idMap.get(resId);
            if (mappedId != null) {
                return mappedId;
            }
        }
        return resId;
    }

    public static int resolveColor(final Context context, final int color, final boolean prefer) {
        final int clr = resolveId(color, prefer);
        return ContextCompat.getColor(context, clr);
    }

}
