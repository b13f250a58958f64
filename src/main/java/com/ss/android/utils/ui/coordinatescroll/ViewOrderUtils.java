/*
 * Lists a ViewGroup's children from last drawn to first drawn, using reflection to reach ViewGroup
 * methods that are not public API. getOrderedChildList tries for a prebuilt ordered child list. If
 * it yields none, isDrawingOrderEnabled decides whether each drawing position is remapped through
 * getChildDrawingOrder. getOrderedChild then resolves each index against the list or getChildAt.
 * Reflection failures print a stack trace and fall back to plainer ordering instead of
 * propagating.
 */
package com.ss.android.utils.ui.coordinatescroll;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Methods from {@link android.view.ViewGroup} Use these methods to get the order of view in the
 * hierarchy
 */
public class ViewOrderUtils {

    /**
     * 获取子View按照绘制顺序的列表，颠倒顺序
     */
    public static List<View> getChildrenInDrawingOrder(ViewGroup viewGroup) {
        final ArrayList<View> preorderedList = getOrderedChildList(viewGroup);
        // A prebuilt list is already in drawing order, so the custom-order mapping is only
        // consulted when no list came back.
        final boolean customOrder = preorderedList == null && isDrawingOrderEnabled(viewGroup);
        final int childrenCount = viewGroup.getChildCount();
        List<View> childrenDrawingOrder = new ArrayList<>(childrenCount);
        // Walking positions from high to low puts the child drawn last (on top) first. For
        // example, children A, B and C drawn in index order give [C, B, A].
        for (int i = childrenCount - 1; i >= 0; i--) {
            final int childIndex = getDrawingChildIndex(viewGroup, childrenCount, i, customOrder);
            final View child = getOrderedChild(viewGroup, preorderedList, childIndex);
            // Any null returned from getChildAt is left out, so the result can be shorter than
            // childrenCount.
            if (child != null) {
                childrenDrawingOrder.add(child);
            }
        }
        return childrenDrawingOrder;
    }

    private static View getOrderedChild(ViewGroup viewGroup, ArrayList<View> preorderedList,
            int childIndex) {
        final View child;
        if (preorderedList != null) {
            child = preorderedList.get(childIndex);
            if (child == null) {
                // Unlike the getChildAt path, a null entry in the prebuilt list is not skipped; it
                // aborts the whole call.
                throw new RuntimeException("Invalid preorderedList contained null child at index "
                        + childIndex);
            }
        } else {
            child = viewGroup.getChildAt(childIndex);
        }
        return child;
    }

    private static boolean isDrawingOrderEnabled(ViewGroup viewGroup) {
        Method method = null;
        try {
            method = ViewGroup.class
                    .getDeclaredMethod("isChildrenDrawingOrderEnabled");
            method.setAccessible(true);
            // Any lookup or invocation failure reports false, which makes the caller use plain
            // index order.
            return (boolean) method.invoke(viewGroup);
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }

    }

    private static ArrayList<View> getOrderedChildList(ViewGroup viewGroup) {
        Method method = null;

        // On API 24 and above the touch-dispatch list is tried first. If its lookup or call
        // throws, control falls through to the API 21 attempt below.
        if (Build.VERSION.SDK_INT >= 24) {
            try {
                method = viewGroup.getClass().getMethod("buildTouchDispatchChildList");
                boolean accessModifierChanged = false;
                if (!method.isAccessible()) {
                    method.setAccessible(true);
                    accessModifierChanged = true;
                }
                ArrayList<View> result =  (ArrayList<View>) method.invoke(viewGroup);
                // The accessible flag is reset only when this code changed it, leaving a method
                // that was already accessible as it was.
                if (accessModifierChanged) {
                    method.setAccessible(false);
                }
                return result;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        if (Build.VERSION.SDK_INT >= 21) {
            try {
                method = ViewGroup.class.getDeclaredMethod("buildOrderedChildList");
                boolean accessModifierChanged = false;
                if (!method.isAccessible()) {
                    method.setAccessible(true);
                    accessModifierChanged = true;
                }
                ArrayList<View> result =  (ArrayList<View>) method.invoke(viewGroup);
                if (accessModifierChanged) {
                    method.setAccessible(false);
                }
                return result;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // Null here means "no prebuilt order", which lets getChildrenInDrawingOrder check for
        // custom drawing order.
        return null;
    }

    private static int getDrawingChildIndex(ViewGroup viewGroup, int childCount, int index,
            boolean customOrder) {
        if (customOrder) {
            final int result = callChildDrawingOrder(viewGroup, childCount, index);
            // Only results at or above childCount are rejected here.
            if (result >= childCount) {
                throw new IndexOutOfBoundsException("getChildDrawingOrder() "
                        + "returned invalid index " + result
                        + " (child count is " + childCount + ")");
            }
            return result;
        }
        return index;
    }

    private static int callChildDrawingOrder(ViewGroup viewGroup, int childCount, int index) {
        try {
            Method method = ViewGroup.class.getDeclaredMethod("getChildDrawingOrder", int.class,
                    int.class);
            method.setAccessible(true);
            return (int) method.invoke(viewGroup, childCount, index);
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the position maps to itself, which is the same as default drawing order.
            return index;
        }
    }
}
