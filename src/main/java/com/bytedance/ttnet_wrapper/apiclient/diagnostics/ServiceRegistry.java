/*
 * Keeps objects in two maps keyed by class, one for singletons and one for transient instances.
 * getOrCreate looks in the singleton map first, then in the transient map. If neither has the
 * class, it builds the implementation by reflection and registers it as transient, so later calls
 * reuse that object.
 */
package com.bytedance.ttnet_wrapper.apiclient.diagnostics;

import java.util.HashMap;
import java.util.Map;

/**
 * Manage objects
 */
public class ServiceRegistry {

    private Map<Class<?>, Object> instances;

    private Map<Class<?>, Object> transientInstances;

    public ServiceRegistry() {
        instances = new HashMap<>();
        transientInstances = new HashMap<>();
    }

    public <T> void registerSingleton(Class<T> clazz, T instance) {
        storeInstance(instances, clazz, instance);
    }

    public <T> void registerTransient(Class<T> clazz, T instance) {
        storeInstance(transientInstances, clazz, instance);
    }

    private synchronized <T> void storeInstance(Map<Class<?>, Object> instanceMap, Class<T> clazz, T instance) {
        // An instance that is not of the key class is dropped silently, and so is null, because
        // isInstance is false for null. This guarantees that each stored value matches its key,
        // which is what makes the unchecked cast in lookup hold.
        if (!clazz.isInstance(instance)) return;

        instanceMap.put(clazz, instance);
    }

    public <T> T getSingleton(Class<T> clazz) {
        return lookup(instances, clazz);
    }

    public <T> T getTransient(Class<T> clazz) {
        return lookup(transientInstances, clazz);
    }

    private <T> T lookup(Map<Class<?>, Object> map, Class<T> clazz) {
        Object o = map.get(clazz);
        if (null == o) return null;

        return (T) o;
    }

    public <T> T getOrCreate(Class<T> clazz, Class<? extends T> implClazz) {
        T ins = getSingleton(clazz);
        if (null == ins) {
            // try lookup in the transient map
            ins = getTransient(clazz);
            if (null == ins) {
                // use reflection to create a new instance
                try {
                    // The implementation class needs an accessible no-argument constructor. If
                    // either caught reflection exception occurs, the stack trace is printed and
                    // null is returned.
                    ins = implClazz.newInstance();

                    registerTransient(clazz, ins);
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }

        return ins;
    }
}
