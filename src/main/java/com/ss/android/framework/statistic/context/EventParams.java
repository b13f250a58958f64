/*
 * Holds the key-value parameters for analytics events in scopes owned by the shared ParamStore,
 * and links scopes into a parent chain so that a lookup can fall back to ancestors. Each instance
 * wraps one scope: the put methods write into that scope's map, and lookup walks outward from the
 * scope itself or from its parent. A scope travels between screens as an id in a Bundle.
 * writeToBundle or attachToBundle store the id and register the scope so it stays reachable, and
 * the Bundle constructor later resolves the id and unregisters it. While the event module is
 * enabled, values are limited to strings, numbers and booleans.
 */
package com.ss.android.framework.statistic.context;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.crashlytics.android.Crashlytics;
import com.ss.android.framework.event.EventModuleHelper;

import java.util.Map;

public class EventParams {

    /**
     * Never reassigned after construction. ParamStore keys the params map weakly by this object,
     * so the map lasts only as long as this scope is reachable.
     */
    private final ParamStore.Scope scope;


    /**
     * Constructor that bind scope with an class object
     */
    public EventParams(Class clz) {
        // Unlike the other constructors, this one records the class name even when the event
        // module is disabled.
        this.scope = ParamStore.INSTANCE.newScope();
        ParamStore.INSTANCE.classNames.put(scope.id, clz.getName());
    }

    /**
     * Constructor that bind the pre-EventParams to current one, which will lead the current
     * EventParams pass query to the parent EventParams.
     */
    public EventParams(EventParams parentEventParam, Class clz) {
        this.scope = ParamStore.INSTANCE.newScope();
        // A null parent, or a parent without a scope, leaves this scope as a root, so lookups stop
        // here.
        if (parentEventParam != null && parentEventParam.scope != null) {
            scope.parent = parentEventParam.scope;
        }
        if (EventModuleHelper.getInstance().isEnabled()) {
            ParamStore.INSTANCE.classNames.put(scope.id, clz.getName());
        }
    }

    /**
     * Constructor with bundle arguments.
     * <p>
     * The difference between {@link #EventParams(EventParams, Class)} is that the scope is taken
     * from the bundles: if {@code bundle} carries a scope key, that scope becomes the scope of the
     * current class; otherwise a new scope is created and the key in {@code parentBundle}
     * determines its parent.
     */
    public EventParams(Bundle parentBundle, Bundle bundle, Class clz) {
        if (bundle != null) {
            ParamStore.Scope readScope = readScope(bundle);
            if (readScope != null) {
                // Reusing the received scope means this instance shares the sender's params map
                // rather than a copy of it.
                this.scope = readScope;
                if (EventModuleHelper.getInstance().isEnabled()) {
                    ParamStore.INSTANCE.classNames.put(scope.id, clz.getName());
                }
                // Drops the strong hold taken when the id was written to the bundle; from now on
                // this instance's field keeps the scope alive.
                ParamStore.INSTANCE.unregisterScope(readScope.id);
                return;
            }
        }

        // The bundle named no scope, so a fresh one is created and parented to the sender's scope
        // if parentBundle names one.
        this.scope = ParamStore.INSTANCE.newScope();
        if (EventModuleHelper.getInstance().isEnabled()) {
            ParamStore.INSTANCE.classNames.put(scope.id, clz.getName());
        }
        this.scope.parent = readScopeOnce(parentBundle);
    }

    /**
     * Resolves the scope id in the bundle, also looking one level into the nested router bundle
     * when the top level has none. A missing nested bundle throws inside the inner try, leaving
     * the key at 0 and returning null. Other failures are logged to Crashlytics and return
     * whatever scope was found so far.
     */
    private ParamStore.Scope readScope(Bundle bundle) {
        if (bundle == null) {
            return null;
        }

        ParamStore.Scope targetScope = null;
        try {
            long key = bundle.getLong("event_param_key", 0);
            if (key == 0) {
                // ARouter等框架会导致Bundle内部嵌套，这里解个包进去捞
                try {
                    Bundle bnd = bundle.getBundle("arouter_extra_bundle_9527");
                    key = bnd.getLong("event_param_key", 0);
                } catch (Exception e) {
                }
            }
            if (key == 0) {
                return null;
            }
            // scopeFor makes an empty scope under this id if the original was collected, so a
            // stale id gives a scope with no params rather than null.
            targetScope = ParamStore.INSTANCE.scopeFor(key);
            if (targetScope == null) {
                return null;
            }

            long sourceKey = bundle.getLong("event_param_source_key", 0);
            if (sourceKey == 0) {
                return targetScope;
            }
            // Replaces any parent the scope already had in memory. attachToBundle writes no source
            // key, so scopes passed that way keep their existing parent.
            targetScope.parent = ParamStore.INSTANCE.scopeFor(sourceKey);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return targetScope;
    }

    /**
     * Resolves the id the same way as readScope but ignores the source key. It unregisters the id
     * at once, so this read consumes the registration; any error returns null.
     */
    private ParamStore.Scope readScopeOnce(Bundle bundle) {
        if (bundle == null) {
            return null;
        }

        ParamStore.Scope targetScope = null;
        try {
            long key = bundle.getLong("event_param_key", 0);
            if (key == 0) {
                // ARouter等框架会导致Bundle内部嵌套，这里解个包进去捞
                try {
                    Bundle bnd = bundle.getBundle("arouter_extra_bundle_9527");
                    key = bnd.getLong("event_param_key", 0);
                } catch (Exception e) {
                }
            }
            if (key == 0) {
                return null;
            }
            targetScope = ParamStore.INSTANCE.scopeFor(key);
            ParamStore.INSTANCE.unregisterScope(key);
        } catch (Exception e) {
            Crashlytics.logException(e);
            return null;
        }
        return targetScope;
    }

    /**
     * Save the scope's id and its parent's id into the bundle.
     * Used to transfer to next bundle, and when receiving next bundle,
     * {@link #EventParams(Bundle, Bundle, Class)} can get the original inheritance.
     */
    public void writeToBundle(Bundle bundle) {
        // Registering holds the scope strongly in ParamStore, so its weakly keyed params survive
        // in transit until a receiving constructor unregisters the id.
        ParamStore.INSTANCE.registerScope(this.scope);
        bundle.putLong("event_param_key", scope.id);
        if (this.scope.parent != null) {
            bundle.putLong("event_param_source_key", scope.parent.id);
        }
    }

    /**
     * Writes only the scope id, not the parent id, and pins the scope for 5000 ms. A receiver that
     * reads the bundle after that may find the scope collected and get an empty one under the same
     * id. A null bundle is replaced with a new one.
     */
    public Bundle attachToBundle(Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putLong("event_param_key", scope.id);
        ParamStore.INSTANCE.expireScope(this.scope, 5000);
        return bundle;
    }

    public boolean hasParam(String key) {
        Map<String, Object> m = ParamStore.INSTANCE.paramsOf(scope);
        return m != null && m.containsKey(key);
    }

    /**
     * 简单put接口，只处理String
     */
    public void putString(String key, String condition) {
        // Strings stored this way are lowercased by putValue; putRawString keeps their case.
        putObject(key, condition);
    }

    public void putRawString(String key, String condition) {
        putValue(key, condition, true);
    }

    public void putInt(String key, int position) {
        putObject(key, position);
    }

    public void putLong(String key, long position) {
        putObject(key, position);
    }

    public void putDouble(String key, double value) {
        putObject(key, value);
    }

    public void putObject(String key, Object object) {
        putValue(key, object, false);
    }

    public void putValue(String key, Object object, boolean raw) {
        // The type check runs only while the event module is enabled; when it is disabled, any
        // object is stored.
        if (EventModuleHelper.getInstance().isEnabled()) {
            // Accepts Integer, Long, Boolean, Double, Float and String; anything else, such as a
            // Short or a List, throws.
            if (object != null
                    && !Integer.class.isInstance(object)
                    && !Integer.TYPE.isInstance(object)
                    && !Long.class.isInstance(object)
                    && !Long.TYPE.isInstance(object)
                    && !Boolean.class.isInstance(object)
                    && !Boolean.TYPE.isInstance(object)
                    && !Double.class.isInstance(object)
                    && !Double.TYPE.isInstance(object)
                    && !Float.class.isInstance(object)
                    && !Float.TYPE.isInstance(object)
                    && !String.class.isInstance(object)) {
                throw new RuntimeException(object.getClass() + " is not acceptable here.");
            }
        }
        Map<String, Object> map = ParamStore.INSTANCE.paramsOf(scope);
        if (map == null) {
            return;
        }
        // A null value deletes the key, so putting null is the same as removing it.
        if (object == null) {
            map.remove(key);
        } else {
            if (raw || !(object instanceof String)) {
                map.put(key, object);
            } else {
                // Example: putString("k", "Feed") stores "feed", while putRawString stores "Feed".
                // The lowercasing uses the default locale.
                map.put(key, ((String) object).toLowerCase());
            }
        }
    }

    /** The names callers use for putObject, putString and removeParam. */
    public void put(String key, Object object) {
        putObject(key, object);
    }

    public void putParam(String key, Object object) {
        putObject(key, object);
    }

    public void putChannel(String key, String channel) {
        putString(key, channel);
    }

    /** Puts each value of the bundle that an event can carry (text, numbers, booleans). */
    public void putAll(Bundle bundle) {
        // Values of any other type, such as nested bundles or arrays, are skipped silently and
        // never reach putValue's type check.
        if (bundle == null) {
            return;
        }
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String || value instanceof Number || value instanceof Boolean) {
                putObject(key, value);
            }
        }
    }

    public Bundle toBundle(Bundle bundle) {
        return attachToBundle(bundle);
    }

    public boolean remove(String key) {
        return removeParam(key);
    }

    public boolean removeParam(String key) {
        Map<String, Object> m = ParamStore.INSTANCE.paramsOf(scope);
        // Reports true when there is no map; otherwise it reports whether the key held a non-null
        // value.
        if (m == null) {
            return true;
        }
        return m.remove(key) != null;
    }

    public Object getParam(String key) {
        // Uses mode 2 with a null fallback, so a missing key returns null.
        return getParamScoped(key, 2);
    }

    public <T> T getParam(Class<T> cls, String key) {
        return getParamScoped(cls, key, 2);
    }

    /** The names callers use for getParam and getParamScoped. */
    public String getString(String key) {
        return getParam(String.class, key);
    }

    public Object get(String key, int scope) {
        return getParamScoped(key, scope);
    }

    public <T> T get(Class<T> cls, String key) {
        return getParam(cls, key);
    }

    public <T> T get(Class<T> cls, String key, int scope) {
        return getParamScoped(cls, key, scope);
    }

    public Object getValue(String key, int scope) {
        return getParamScoped(key, scope);
    }

    public <T> T getValue(Class<T> cls, String key) {
        return getParam(cls, key);
    }

    public Object getScopedValue(String key, int scope) {
        return getParamScoped(key, scope);
    }

    public Object getRawParamScoped(String key, int scope) {
        return getParamScoped(key, scope);
    }

    public Object getParam(String key, int scope) {
        return getParamScoped(key, scope);
    }

    public <T> T getValueAtLevel(Class<T> cls, String key, int scope) {
        return getParamScoped(cls, key, scope);
    }

    public Object getParamOrDefault(String key, Object defaultValue, int scope) {
        return getParamScopedDefault(key, defaultValue, scope);
    }

    @Deprecated
    public Object getParamScoped(String key, int scope) {
        return lookup(Object.class, key, null, scope);
    }


    @Deprecated
    public Object getParamScopedDefault(String key, Object defaultValue, int scope) {
        return lookup(Object.class, key, defaultValue, scope);
    }

    @Deprecated
    public <T> T getParamScoped(Class<T> cls, String key, int searchScope) {
        // Boxed or primitive numeric and boolean classes get 0 or false as the fallback. So
        // getParam(int.class, k) returns 0 for a missing key, while getParam(String.class, k)
        // returns null.
        T defaultValue = defaultValueOf(cls);

        return lookup(cls, key, defaultValue, searchScope);
    }

    /**
     * isAssignableFrom is checked in cls's direction, so any supertype of a wrapper also matches:
     * Object.class or Number.class yields Integer 0.
     */
    private static <T> T defaultValueOf(Class<T> cls) {
        if (cls.isAssignableFrom(Integer.class) || cls.isAssignableFrom(Integer.TYPE)) {
            return (T) Integer.valueOf(0);
        } else if (cls.isAssignableFrom(Long.class) || cls.isAssignableFrom(Long.TYPE)) {
            return (T) Long.valueOf(0);
        } else if (cls.isAssignableFrom(Double.class) || cls.isAssignableFrom(Double.TYPE)) {
            return (T) Double.valueOf(0);
        } else if (cls.isAssignableFrom(Boolean.class) || cls.isAssignableFrom(Boolean.TYPE)) {
            return (T) Boolean.valueOf(false);
        } else if (cls.isAssignableFrom(Float.class) || cls.isAssignableFrom(Float.TYPE)) {
            return (T) Float.valueOf(0);
        }
        return null;
    }

    /**
     * only support int, long, double, float, boolean, String!!!
     *
     * @param scope 1 searches the parent scopes only, 2 searches this scope and its parents
     */
    @Deprecated
    public <T> T lookup(Class<T> cls, String key, T defaultValue,
                        int scope) {
        if (this.scope == null) {
            return null;
        }

        // The first non-null match on the way up wins, so a nearer scope shadows the same key
        // further up. Mode 1 never sees keys put on this instance.
        if (scope == 1) {
            ParamStore.Scope pScope = this.scope.parent;
            while (pScope != null) {
                T t = lookupIn(key, cls, null, pScope);
                if (t != null) {
                    return t;
                }
                pScope = pScope.parent;
            }

            return defaultValue;
        } else if (scope == 2) {
            ParamStore.Scope pScope = this.scope;
            while (pScope != null) {
                T t = lookupIn(key, cls, null, pScope);
                if (t != null) {
                    return t;
                }
                pScope = pScope.parent;
            }

            return defaultValue;
        } else {
            // Any other mode throws while the event module is enabled, and returns null rather
            // than the default when it is disabled.
            if (EventModuleHelper.getInstance().isEnabled()) {
                RuntimeException exception = new RuntimeException();
                Log.e("", "unknown scope " + scope, exception);
                throw new RuntimeException("unknown scope: " + scope);
            } else {
                return null;
            }
        }
    }

    /**
     * Returns the stored value when it fits cls, and converts it to text only when String is
     * requested. lookup passes a null default, so a value of the wrong type reads as not found and
     * the search keeps climbing.
     */
    private <T> T lookupIn(String key, Class<T> cls, T defaultValue, ParamStore.Scope scope) {
        Map<String, Object> m = ParamStore.INSTANCE.paramsOf(scope);
        if (m == null) {
            return defaultValue;
        }

        Object v = m.get(key);
        if (v == null) {
            return defaultValue;
        }

        // isInstance always fails for a primitive class, so the wrapper class of its zero default
        // stands in. Example: asking for int.class with a stored Integer 5 returns 5, but a stored
        // Long 5 does not match.
        Object boxedDefault = cls.isPrimitive() ? defaultValueOf(cls) : null;
        if (cls.isInstance(v) || (boxedDefault != null && boxedDefault.getClass().isInstance(v))) {
            return (T) v;
        }

        // Example: a stored Long 42 read as String returns "42".
        if (cls == String.class) {
            return (T) String.valueOf(v);
        }

        return defaultValue;
    }

    /**
     * Checks for the top-level scope key or for the nested router bundle. If reading the arguments
     * throws, they are replaced with an empty bundle so later reads do not fail the same way, and
     * false is returned.
     */
    public static boolean hasParamsInFragment(Fragment fragment) {
        if (fragment == null) {
            return false;
        }
        try {
            Bundle bundle = fragment.getArguments();
            if (bundle == null) {
                return false;
            }
            return bundle.containsKey("event_param_key") || bundle.containsKey("arouter_extra_bundle_9527");
        } catch (Exception e) {
            fragment.setArguments(new Bundle());
            Crashlytics.logException(e);
            return false;
        }
    }

    public static boolean hasParamsInIntent(Intent intent) {
        if (intent == null) {
            return false;
        }
        try {
            return intent.hasExtra("event_param_key") || intent.hasExtra("arouter_extra_bundle_9527");
        } catch (Exception e) {
            // As with fragments, a failing read replaces the extras with an empty bundle so they
            // can be read later.
            intent.replaceExtras(new Bundle());
            Crashlytics.logException(e);
            return false;
        }
    }

    public static boolean hasParamsInBundle(Bundle bundle) {
        if (bundle == null) {
            return false;
        }
        try {
            // Uses get rather than containsKey, so a key stored with a null value counts as
            // absent.
            return bundle.get("event_param_key") != null || bundle.get("arouter_extra_bundle_9527") != null;
        } catch (Exception e) {
            Crashlytics.logException(e);
            return false;
        }
    }

    public void noOp(String key) {
    }
}
