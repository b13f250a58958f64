/*
 * Keeps one mutable impression record per bound item and rebuilds or clears it when the item is
 * rebound. setData fills the record, and initBasic and setGroupData are shortcuts over it.
 * setGroupData also swaps the record for a group that carries child records. reset clears the same
 * object in place, while copy and clone produce detached shallow copies, with groups copying their
 * child list.
 */
package com.ss.android.framework.impression;

import com.ss.android.framework.statistic.event.CombinedEvent;

import java.util.ArrayList;
import java.util.List;

public class ImpressionHolder {

    /**
     * Starts as a plain record; setGroupData replaces it with a new ImpressionGroup, so references
     * taken earlier keep pointing at the old object.
     */
    public ImpressionData impression = new ImpressionData();

    /**
     * Uses the key as the item id too: type 3 and key "abc" give key "3_abc" and itemId "abc",
     * with an empty category and zero value and index.
     */
    protected void initBasic(int type, String key, CombinedEvent combinedEvent, String uniId) {
        setData(type, key, key, "", null, 0, null, 0, combinedEvent, uniId);
    }

    public void setData(int type, String key, String itemId, String category,
                              String source, long value, String extra,
                              int index, CombinedEvent event, String label) {
        impression.type = type;
        // The type prefix keeps equal keys of different types apart: type 1 with key "42" becomes
        // "1_42".
        impression.key = type + "_" + key;
        impression.itemId = itemId;
        impression.category = category;
        impression.source = source;
        impression.value = value;
        impression.extra = extra;
        impression.index = index;
        impression.statistic = event;
        impression.label = label;
    }

    public void setGroupData(int type, String key, String itemId, CombinedEvent event, List<ImpressionData> list) {
        ImpressionGroup g = new ImpressionGroup();
        // The group must be installed before setData so the fields are written onto it; children
        // then take the given list by reference.
        impression = g;
        setData(type, key, itemId, "", null, 0, null, 0, event, "");
        ((ImpressionGroup)impression).children = list;
    }

    /**
     * Clears the record in place instead of allocating a new one, so the tracker keeps the same
     * object; a group's children are not cleared here.
     */
    public void reset() {
        impression.time = 0;
        impression.type = 0;
        impression.itemId = null;
        impression.key = null;
        impression.category = null;
        impression.source = null;
        impression.value = 0;
        impression.extra = null;
        impression.index = 0;
        impression.statistic = null;
        impression.label = null;
    }
    public static class ImpressionData {
        long time;
        public int type;
        public String itemId;
        public String key;
        public String category;
        public String source;
        public long value;
        public String extra;
        public int index;
        public CombinedEvent statistic;
        public String label;

        /**
         * Shallow copy: the statistic event object is shared with the original.
         */
        public ImpressionData copy() {
            ImpressionData ret = new ImpressionData();
            ret.time = time;
            ret.type = type;
            ret.itemId = itemId;
            ret.key = key;
            ret.category = category;
            ret.source = source;
            ret.value = value;
            ret.extra = extra;
            ret.index = index;
            ret.statistic = statistic;
            ret.label = label;
            return ret;
        }

        /**
         * Returns copy instead of calling Object.clone, so no CloneNotSupportedException is raised
         * here.
         */
        @Override
        public Object clone() throws CloneNotSupportedException {
            return copy();
        }

        public boolean isGroup() {
            return false;
        }
    }

    public static class ImpressionGroup extends ImpressionHolder.ImpressionData {
        public List<ImpressionData> children = new ArrayList<>();

        /**
         * Overridden so that a copy made through an ImpressionData reference is still a group with
         * its children.
         */
        @Override
        public ImpressionData copy() {
            return copyGroup();
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            return copyGroup();
        }

        public ImpressionGroup copyGroup() {
            ImpressionGroup ret = new ImpressionGroup();
            ret.time = time;
            ret.type = type;
            ret.itemId = itemId;
            ret.key = key;
            ret.category = category;
            ret.source = source;
            ret.value = value;
            ret.extra = extra;
            ret.index = index;
            ret.statistic = statistic;
            // The copy gets its own list holding the same child objects, so changing one side's
            // list does not change the other.
            ret.children.clear();
            ret.children.addAll(children);
            return ret;
        }

        @Override
        public boolean isGroup() {
            return true;
        }


    }

}
