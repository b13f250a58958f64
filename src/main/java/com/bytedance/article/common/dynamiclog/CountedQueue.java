/*
 * Wraps a ConcurrentLinkedQueue and keeps an AtomicInteger beside it, so size() reads the counter
 * instead of walking the nodes. Every other query and the iterator go straight to the inner queue.
 */
package com.bytedance.article.common.dynamiclog;

import java.util.Collection;
import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

// 线程安全的计数队列，Queue的属性方法基本上都调用了ConcurrentLinkedQueue方法，只不过多维护了计数这一个功能
public class CountedQueue<E> implements Queue<E> {
    private ConcurrentLinkedQueue<E> queue = new ConcurrentLinkedQueue<>();
    private AtomicInteger count = new AtomicInteger();


    // 返回计数的长度
    @Override
    public int size() {
        // The counter moves only in add, offer, poll and the two remove methods. addAll,
        // removeAll, retainAll and clear change only the inner queue, and isEmpty asks the queue,
        // not the counter.
        return count.intValue();
    }

    @Override
    public boolean isEmpty() {
        return queue.isEmpty();
    }

    @Override
    public boolean contains(Object o) {
        return queue.contains(o);
    }

    @Override
    public Iterator<E> iterator() {
        return queue.iterator();
    }

    @Override
    public Object[] toArray() {
        return queue.toArray();
    }

    @Override
    public <T> T[] toArray(T[] a) {
        return queue.toArray(a);
    }

    @Override
    public boolean add(E e) {
        // ConcurrentLinkedQueue rejects null with a NullPointerException, thrown before the
        // counter changes.
        boolean isAdded = queue.add(e);
        if (isAdded) {
            count.incrementAndGet();
        }
        return isAdded;
    }

    @Override
    public boolean remove(Object o) {
        boolean isRemoved = queue.remove(o);
        if (isRemoved) {
            count.decrementAndGet();
        }
        return isRemoved;
    }

    @Override
    public boolean containsAll(Collection<?> c) {
        return queue.containsAll(c);
    }

    @Override
    @Deprecated
    public boolean addAll(Collection<? extends E> c) {
        return queue.addAll(c);
    }

    @Override
    @Deprecated
    public boolean removeAll(Collection<?> c) {
        return queue.removeAll(c);
    }

    @Override
    @Deprecated
    public boolean retainAll(Collection<?> c) {
        return queue.retainAll(c);
    }

    @Override
    @Deprecated
    public void clear() {
        queue.clear();
    }

    @Override
    public boolean offer(E e) {
        boolean isAdded = queue.offer(e);
        if (isAdded) {
            count.incrementAndGet();
        }
        return isAdded;
    }

    @Override
    public E remove() {
        // On an empty queue remove() throws NoSuchElementException and leaves the counter alone,
        // while poll returns null, which its null check skips.
        E removed = queue.remove();
        if (removed != null) {
            count.decrementAndGet();
        }
        return removed;
    }

    @Override
    public E poll() {
        E removed = queue.poll();
        if (removed != null) {
            count.decrementAndGet();
        }
        return removed;
    }

    @Override
    public E element() {
        return queue.element();
    }

    @Override
    public E peek() {
        return queue.peek();
    }
}
