// Stand-in for the outside com.bytedance.common.utility.collection.ListenerContainer: a listener set that may change while it is iterated.
package com.bytedance.common.utility.collection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class ListenerContainer<T> implements Iterable<T> {

    private final Set<T> listeners = new LinkedHashSet<>();

    public synchronized void add(T listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public synchronized void remove(T listener) {
        listeners.remove(listener);
    }

    public synchronized boolean contains(T listener) {
        return listeners.contains(listener);
    }

    /** Iterates over a copy, so a listener may add or remove listeners while it is called. */
    @Override
    public synchronized Iterator<T> iterator() {
        return new ArrayList<>(listeners).iterator();
    }
}
