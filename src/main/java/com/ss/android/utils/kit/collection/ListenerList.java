package com.ss.android.utils.kit.collection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An ordered set of listeners. Iteration runs over a snapshot, so a listener may add or remove
 * listeners (itself included) while it is being called.
 */
public class ListenerList<T> implements Iterable<T> {

    private final List<T> listeners = new ArrayList<>();

    /** Adds the listener unless it is null or already there. */
    public synchronized void add(T listener) {
        // contains uses equals, so two equal listeners count as one and the second is ignored.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void remove(T listener) {
        listeners.remove(listener);
    }

    public synchronized boolean contains(T listener) {
        return listeners.contains(listener);
    }

    public synchronized boolean isEmpty() {
        return listeners.isEmpty();
    }

    public synchronized int size() {
        return listeners.size();
    }

    public synchronized void clear() {
        listeners.clear();
    }

    @Override
    public synchronized Iterator<T> iterator() {
        // The copy is taken under the lock. Changes made while iterating show up only on the next
        // iteration, and Iterator.remove touches only the copy.
        return new ArrayList<>(listeners).iterator();
    }
}
