/*
 * Process-wide store that keeps each scope's parameter map and the parent links that EventParams
 * walks. Maps sit in a WeakHashMap keyed by Scope identity, so a scope and its params go away once
 * nothing references the scope. registerScope pins a scope strongly by id while it travels in a
 * Bundle, and expireScope releases that pin on a background handler thread after a delay. Ids
 * combine the process id with a counter.
 */
package com.ss.android.framework.statistic.context;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;

class ParamStore {

    /**
     * The pid is placed in the upper bits, so ids from another process do not collide. For
     * example, pid 3 gives 3<<32 = 12884901888, and the first id is 12884901888|1 = 12884901889.
     */
    private static final long pidPrefix = ((long) Process.myPid()) << 32;
    public static final ParamStore INSTANCE = new ParamStore();
    private static final HandlerThread keyThread = new HandlerThread("keys_keep");

    static {
        keyThread.start();
    }

    private static final Handler keyHandler = new Handler(keyThread.getLooper());

    private final AtomicInteger idCounter = new AtomicInteger(1);
    /**
     * Scope does not override equals or hashCode, so entries match by identity and scopeFor must
     * scan the keys to find an id. Access to this map is not synchronized.
     */
    private final Map<Scope, Map<String, Object>> scopeParams = new WeakHashMap<>();
    /**
     * Strong references by id, guarded by synchronizing on this map; an entry here keeps the
     * matching weak entry above alive.
     */
    private final Map<Long, Scope> scopesById = new HashMap<>();
    public final Map<Long, String> classNames = new HashMap<>();



    private ParamStore() {
    }

    public Scope newScope() {
        // The counter is ORed into the low 32 bits, below the pid bits.
        long newId = pidPrefix | idCounter.getAndAdd(1);
        Scope scope = new Scope(newId);
        scopeParams.put(scope, new LinkedHashMap<>());
        return scope;
    }

    public Map<String, Object> paramsOf(Scope scope) {
        if (scope == null) {
            return null;
        }

        // Creates an empty map when the scope has none, so callers get null only for a null scope.
        Map<String, Object> m = scopeParams.get(scope);
        if (m == null) {
            m = new LinkedHashMap<>();
            scopeParams.put(scope, m);
        }

        return m;
    }

    /**
     * Linear scan over live scopes. If none has this id, a new empty scope is created with it, so
     * the result is never null and old params are not restored.
     */
    public Scope scopeFor(long id) {
        for (Scope passing : scopeParams.keySet()) {
            if (passing.id == id) {
                return passing;
            }
        }

        Scope scope = new Scope(id);
        scopeParams.put(scope, new LinkedHashMap<>());
        return scope;
    }

    public void registerScope(Scope scope) {
        synchronized (scopesById) {
            scopesById.put(scope.id, scope);
        }
    }

    public Scope unregisterScope(long key) {
        synchronized (scopesById) {
            return scopesById.remove(key);
        }
    }

    /**
     * The timeout is in milliseconds. The removal runs on the keys_keep thread and drops only the
     * strong reference, so anyone still holding the scope can keep using it.
     */
    public void expireScope(final Scope scope, long timeout) {
        registerScope(scope);
        keyHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                unregisterScope(scope.id);
            }
        }, timeout);
    }

    /**
     * parent forms the lookup chain; a child holds its ancestors strongly, so their maps live as
     * long as the child.
     */
    public static class Scope {
        final long id;
        Scope parent;

        Scope(long id) {
            this.id = id;
        }
    }
}
