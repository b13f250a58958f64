/*
 * Base for V3 events. The inherited combine methods are sealed off: they throw when
 * EventModuleHelper reports the module enabled and otherwise do nothing. The combine...V3 methods
 * reach the CombinedEvent implementations directly through super. V3 events report on log channel
 * 1 under the all_category category.
 */
package com.ss.android.framework.statistic.event;

import com.ss.android.framework.event.EventModuleHelper;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public abstract class BaseV3Event extends AbstractEvent {

    /**
     * Event this V3 event was converted from. It is transient, so Java serialization and Gson's
     * default settings leave it out.
     */
    public transient AbstractEvent mOriginEvent;

    @Override
    @Deprecated
    public final void combineJsonObject(String jsonStr) {
        if (EventModuleHelper.getInstance().isEnabled()) {
            throw new RuntimeException("Don't call this method");
        }
    }

    @Override
    @Deprecated
    public final void combineJsonObject(JSONObject... jsonObjects) {
        if (EventModuleHelper.getInstance().isEnabled()) {
            throw new RuntimeException("Don't call this method");
        }
    }

    @Override
    @Deprecated
    public final void combineMap(Map<String, ?> map) {
        if (EventModuleHelper.getInstance().isEnabled()) {
            throw new RuntimeException("Don't call this method");
        }
    }

    @Override
    @Deprecated
    public final void combineEvent(AppLogEvent... events) {
        if (EventModuleHelper.getInstance().isEnabled()) {
            throw new RuntimeException("Don't call this method");
        }
    }

    @Override
    @Deprecated
    public final void mergeArticleParamsToViewWithPrefix(AppLogEvent appLogEvent, boolean b) {
        // Unlike the other blocked methods, this one throws whatever the module state.
        throw new RuntimeException("Don't call this method");
    }

    /**
     * Entries whose key starts with "##__jsonString_" hold JSON text. Each is parsed into this
     * event with combineJsonObjectV3 and removed from the map in finally, even if parsing fails; a
     * null value throws, and that is caught and printed. The rest goes to combineMap, so the
     * caller's map loses those entries. Example: {"##__jsonString_1": "{\"a\":1}", "b": 2} merges
     * a=1 from the text, then passes {b: 2}. A null or empty map goes straight to combineMap.
     */
    public void combineMapV3(Map<String, Object> map) {
        if (map != null && !map.isEmpty()) {
            Set<Map.Entry<String, Object>> set = map.entrySet();
            Iterator<Map.Entry<String, Object>> iterator = set.iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Object> entry = iterator.next();
                if (entry.getKey().startsWith("##__jsonString_")) {
                    try {
                        String jsonString = entry.getValue().toString();
                        combineJsonObjectV3(jsonString);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        iterator.remove();
                    }
                }
            }
        }
        super.combineMap(map);
    }

    public void combineMapV3(Map<String, Object> map, boolean dedupe) {
        super.combineMap(map, dedupe);
    }

    public void combineJsonObjectV3(String jsonStr) {
        super.combineJsonObject(jsonStr);
    }

    public void combineJsonObjectV3(String jsonStr, boolean dedupe) {
        super.combineJsonObject(jsonStr, dedupe);
    }

    public void combineJsonObjectV3(JSONObject... jsonObjects) {
        super.combineJsonObject(jsonObjects);
    }

    public void combineEventV3(AppLogEvent... events) {
        super.combineEvent(events);
    }

    @Override
    public String provideCategory() {
        return "all_category";
    }

    @Override
    public int getAppLogChannel() {
        return 1;
    }

}
