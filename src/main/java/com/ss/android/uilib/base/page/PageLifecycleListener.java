package com.ss.android.uilib.base.page;

/**
 * Told of the lifecycle of the page (activity or fragment) it is registered on through
 * LifecycleCallbackRegistry. Every method does nothing unless overridden.
 */
public interface PageLifecycleListener {

    /**
     * Callbacks carry no arguments, so a listener that needs the page must hold it itself.
     */
    default void onCreate() {
    }

    default void onViewCreated() {
    }

    default void onStart() {
    }

    default void onResume() {
    }

    default void onPause() {
    }

    default void onStop() {
    }

    default void onSaveInstanceState() {
    }

    default void onRestoreInstanceState() {
    }

    default void onDestroyView() {
    }

    default void onDestroy() {
    }

    default void onDetach() {
    }

    /** The page started sliding back (SlideBackHelper). */
    default void onTransitionStart() {
    }

    /** The slide-back gesture ended. */
    default void onTransitionEnd() {
    }

    /** Base for listeners that override only a few callbacks. */
    class PageLifecycleAdapter implements PageLifecycleListener {
    }
}
