/*
 * Keeps at most capacity Long keys, each with a timestamp, in a TreeMap sorted by timestamp, so
 * firstKey is the oldest entry. add replaces an entry that has the same key and, when the cache is
 * full, first evicts the oldest one; get and contains find entries by a linear key scan. serialize
 * and load convert the entries to and from text of the form key|timestamp joined by @. Every
 * public method synchronizes on the cache, and nested calls such as add into contains re-enter the
 * same lock.
 */
package com.ss.android.utils.kit;

import com.bytedance.common.utility.Logger;
import com.ss.android.utils.kit.string.StringUtils;

import java.util.Comparator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class IdCache {

    private final int capacity;

    public IdCache(int capacity) {
        this.capacity = capacity;
    }

    /**
     * The same IdEntry object is stored as both key and value.
     */
    private final TreeMap<IdEntry, IdEntry> entries = new TreeMap<>(new Comparator() {
        @Override
        public int compare(Object lhs, Object rhs) {
            return compareIds((IdEntry) lhs, (IdEntry) rhs);
        }

        // Entries match only when their keys are equal. All others are ordered by timestamp, and
        // equal timestamps are ordered by key. A null entry sorts last.
        public int compareIds(IdEntry lhs, IdEntry rhs) {
            if (lhs == null) {
                return 1;
            } else if (rhs == null) {
                return -1;
            } else if (lhs.equals(rhs)) {
                return 0;
            } else {
                if (lhs.timestamp > rhs.timestamp) {
                    return 1;
                } else if (lhs.timestamp < rhs.timestamp) {
                    return -1;
                } else {
                    return lhs.key.compareTo(rhs.key);
                }
            }
        }
    });

    public synchronized boolean contains(IdEntry id) {
        if (id == null) {
            return false;
        }
        boolean exist = get(id) != null;
        if (Logger.isDebugEnabled()) {
            Logger.debug("IdCache", "isidExist : " + exist);
        }
        return exist;
    }

    public synchronized IdEntry get(IdEntry id) {
        if (id == null) {
            return null;
        }
        IdEntry entry = null;
        try {
            // The tree is ordered by time, so an entry with the same key and another time is found by key.
            for (IdEntry stored : entries.keySet()) {
                if (stored.equals(id)) {
                    entry = stored;
                    break;
                }
            }
            if (Logger.isDebugEnabled() && entry != null) {
                Logger.debug("IdCache", "getId : " + entry.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entry;
    }

    public synchronized void add(IdEntry id) {

        if (id == null) {
            return;
        }

        try {
            if (Logger.isDebugEnabled()) {
                Logger.debug("IdCache", "addId : " + id.toString());
                Logger.debug("IdCache", "before removeIds");
                serialize();
            }

            // Eviction happens only for a new key: with capacity 2 holding 1|10 and 2|20, adding
            // 3|30 drops 1|10, while adding 2|40 evicts nothing and instead replaces 2|20 below,
            // leaving 1|10 and 2|40.
            if (entries.size() >= capacity && !contains(id)) {
                if (Logger.isDebugEnabled()) {
                    Logger.debug("IdCache", "removeId : " + entries.get(entries.firstKey()).toString());
                }
                entries.remove(entries.firstKey());
            }

            if (contains(id)) {
                if (Logger.isDebugEnabled()) {
                    Logger.debug("IdCache", "removeId : " + get(id).toString());
                }
                // The stored entry, not id, is passed to remove, so the tree search follows the
                // stored timestamp and reaches it; searching with id's different timestamp could
                // miss it.
                entries.remove(get(id));
            }

            entries.put(id, id);

            if (Logger.isDebugEnabled()) {
                Logger.debug("IdCache", "after removeIds");
                serialize();
            }
            if (Logger.isDebugEnabled()) {
                Logger.debug("IdCache", "Ids size : " + entries.size());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized String serialize() {
        // Entries come out oldest first: for 5|100 and 7|200 the result is "5|100@7|200", and an
        // empty cache gives an empty string.
        String saveIds = "";
        try {
            StringBuilder sb = new StringBuilder();
            Set<Map.Entry<IdEntry, IdEntry>> set = entries.entrySet();
            int i = 0;
            for (Map.Entry<IdEntry, IdEntry> entry : set) {
                IdEntry value = entry.getValue();
                if (null == value) {
                    continue;
                }
                // i counts the entries already written, so the separator is left out only after
                // the last one.
                if (i != set.size() - 1) {
                    sb.append(value.toString());
                    sb.append(SPLIT_SYMBOL);
                } else
                    sb.append(value.toString());
                i++;
            }
            saveIds = sb.toString();
            if (Logger.isDebugEnabled()) {
                Logger.debug("IdCache", "saveIds : " + saveIds);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return saveIds;
    }

    public synchronized void load(String ids) {
        // When StringUtils.isEmpty holds, the method returns before the clear, so the current
        // entries are kept.
        if (StringUtils.isEmpty(ids)) {
            return;
        }

        if (Logger.isDebugEnabled()) {
            Logger.debug("IdCache", "loadIds : " + ids);
        }
        try {
            entries.clear();
            String[] idArray = ids.split(SPLIT_SYMBOL);
            if (null != idArray) {
                // Pieces go through add, so capacity and eviction apply: with capacity 2,
                // "1|30@2|20@3|10" leaves 1|30 and 3|10, because adding 3|10 evicts the oldest
                // stored entry 2|20. A non-numeric part throws from parse, and the outer catch
                // ends the loop, skipping the remaining pieces.
                for (String id : idArray) {
                    IdEntry newId = new IdEntry();
                    newId.parse(id);
                    add(newId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inner class, so instances are created through a cache, as in cache.new IdEntry(); equality
     * and hash use the key only, so entries that differ only in timestamp are equal.
     */
    public class IdEntry {

        public Long key;
        public long timestamp;

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof IdEntry && obj != null) {
                IdEntry target = (IdEntry) obj;
                return this.key.equals(target.key);
            }
            return super.equals(obj);
        }

        @Override
        public int hashCode() {
            return this.key.hashCode();
        }

        @Override
        public String toString() {
            return "" + key + SEPARATOR + timestamp;
        }

        public void parse(String idEntry) {
            String[] entry;
            if (idEntry == null) {
                return;
            }
            // A piece that does not split into exactly two parts leaves key null and timestamp 0.
            entry = idEntry.split(KEY_TIME_SPLIT_SYMBOL);
            if (null != entry && entry.length == 2) {
                this.key = Long.valueOf(entry[0]);
                this.timestamp = Long.valueOf(entry[1]);
            }
        }
    }

    public final static String SPLIT_SYMBOL = "@";
    public final static String SEPARATOR = "|";
    /**
     * split takes a regular expression in which a bare | means alternation, so the separator is
     * escaped; @ has no special meaning and is used as it is.
     */
    public final static String KEY_TIME_SPLIT_SYMBOL = "\\" + SEPARATOR;
}
