package com.ss.android.startup.action;

/**
 * 有命名的东西
 * 可以用{@link #getName()}标识
 */
public interface NamedAction {
    /**
     * Used as the metric key for startup timing, so each action should return a stable, distinct
     * name.
     */
    String getName();
}
