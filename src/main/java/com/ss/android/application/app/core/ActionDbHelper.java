/*
 * Saves item actions, item state changes and impression records in a SQLite database that a
 * subclass opens. The public record methods build ContentValues tagged with an "ss_op_key"
 * operation code and post them to a handler on the work looper. handleMessage strips that key and,
 * holding the object lock, runs executeOperation once ensureDatabase has an open database. The
 * query and batch methods (getItemActions, confirmItemActions, loadImpressions, saveImpressions)
 * run directly on the caller's thread under the same lock, so they never use the database at the
 * same time as a queued write. Subclasses supply the database and a per-ItemType handler that
 * names the item table and what it supports, and setting disabled turns every operation into a
 * no-op.
 */
package com.ss.android.application.app.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;

import com.bytedance.common.utility.Logger;
import com.ss.android.application.app.batchaction.ItemActionExtra;
import com.ss.android.coremodel.ItemType;
import com.ss.android.coremodel.SpipeItem;
import com.ss.android.detailaction.ActionLogger;
import com.ss.android.detailaction.DetailActionParams;
import com.ss.android.framework.handler.MessageHandler2;
import com.ss.android.framework.threadpool.ThreadPools;
import com.ss.android.hotfix.ConfigEntry;
import com.ss.android.utils.kit.string.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Registered as the callback of its own handler, so every queued write comes back into
 * handleMessage on the work looper.
 */
public abstract class ActionDbHelper implements MessageHandler2.MessageCallback {
    /**
     * Created once in the constructor. Every posted write goes through it, so queued writes run
     * one at a time on the work looper, in the order they were posted.
     */
    private final Handler handler;
    /**
     * Opened lazily by ensureDatabase and set to null by closeDatabase, so callers must succeed at
     * ensureDatabase before touching it.
     */
    protected SQLiteDatabase database;
    protected final Context context;
    /**
     * Volatile so a change made on any thread is seen by the worker. While it is true,
     * ensureDatabase returns false, so reads return nothing and queued writes are dropped.
     */
    protected volatile boolean disabled = false;

    /**
     * Supplied per item type by getTypeHandler. This class calls only getTableName, usesTag and
     * supportsDislike on it: the first picks the table for state updates, and the other two shape
     * the row match and the allowed fields.
     */
    public interface ActionTypeHandler<T extends SpipeItem> {
        T fromCursor(Cursor cursor);

        String[] getColumns();

        String getTableName();

        /**
         * When false, saveItemState posts nothing for dislike actions 9, 10 and 18.
         */
        boolean supportsDislike();

        /**
         * When true, state updates match rows by tag as well as both ids, and an update that
         * carries no tag is dropped.
         */
        boolean usesTag();
    }

    /**
     * Called from ensureDatabase whenever the field is null. If it returns null or a closed
     * database, the caller gets false and skips its work.
     */
    protected abstract SQLiteDatabase openDatabase(Context context);

    /**
     * May return null; state updates and item events for such a type are then skipped.
     */
    protected abstract ActionTypeHandler<?> getTypeHandler(ItemType itemType);

    protected abstract ContentValues buildContentValues(SpipeItem item, boolean flag);

    protected ActionDbHelper(Context context) {
        this.context = context;
        this.handler = new MessageHandler2(ThreadPools.getWorkLooper(), this);
    }

    /**
     * Opens the database on first use. It is not synchronized itself, but every caller shown here
     * holds the object lock when calling it.
     */
    protected boolean ensureDatabase() {
        if (this.disabled) {
            return false;
        }
        if (this.database == null) {
            this.database = openDatabase(this.context);
        }
        if (this.database != null && this.database.isOpen()) {
            return true;
        }
        Logger.d("SSDBHelper", "db not establish and open");
        return false;
    }

    /**
     * Synchronized, so it cannot close the database while a queued write or a query holds the
     * lock. Errors from close are logged and swallowed.
     */
    protected synchronized void closeDatabase() {
        try {
            if (this.database != null && this.database.isOpen()) {
                this.database.close();
                this.database = null;
            }
        } catch (Throwable throwable) {
            Logger.d("SSDBHelper", "closeDatabase error: " + throwable);
        }
    }

    /**
     * Queued as message 10. The values must carry ss_op_key plus at least one other field, or
     * handleMessage discards them.
     */
    protected void postContentValues(ContentValues values) {
        if (values != null) {
            this.handler.sendMessage(this.handler.obtainMessage(10, values));
        }
    }

    /**
     * Queued as message 11 with opCode in arg1 for handleOtherOp. A null object is not queued.
     */
    protected void postOtherOperation(int opCode, Object obj) {
        if (obj != null) {
            this.handler.sendMessage(this.handler.obtainMessage(11, opCode, 0, obj));
        }
    }

    /**
     * Runs on the work looper. Exceptions from either branch are caught and logged, so a bad
     * message never propagates out of the looper.
     */
    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 10) {
            ContentValues contentValues = null;
            try {
                if (msg.obj instanceof ContentValues) {
                    contentValues = (ContentValues) msg.obj;
                }
                // A size below 2 means nothing but the op key is present: a map holding only
                // ss_op_key=3 is rejected. The key is removed afterwards, so executeOperation sees
                // only data columns and row-matching fields.
                if (contentValues == null || contentValues.size() < 2 || !contentValues.containsKey("ss_op_key")) {
                    Logger.d("SSDBHelper", "op action invalid: " + (contentValues == null ? "null" : contentValues.toString()));
                    return;
                }
                int opKey = contentValues.getAsInteger("ss_op_key").intValue();
                contentValues.remove("ss_op_key");
                // The lock keeps the write from interleaving with the synchronized reads, batch
                // writes or closeDatabase on other threads.
                synchronized (this) {
                    if (ensureDatabase()) {
                        executeOperation(opKey, contentValues);
                    }
                }
            } catch (Exception ex) {
                Logger.d("SSDBHelper", "op action exception: " + ex);
            }
        } else if (msg.what == 11 && msg.obj != null) {
            try {
                handleOtherOp(msg.arg1, msg.obj);
            } catch (Exception ex2) {
                Logger.d("SSDBHelper", "other op action exception: " + ex2);
            }
        }
    }

    /**
     * Null-safe. Any error from close is ignored.
     */
    protected static void closeCursor(Cursor cursor) {
        try {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
        }
    }

    /**
     * The cursor is closed first. Then any open transaction is ended, which rolls it back unless
     * setTransactionSuccessful was called.
     */
    protected static void closeCursorAndEndTransaction(Cursor cursor, SQLiteDatabase database) {
        closeCursor(cursor);
        if (database != null) {
            try {
                if (database.inTransaction()) {
                    database.endTransaction();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Counts the sqlite_master rows of type table with this name, and any count above zero means
     * the table exists. It uses the field directly, so callers must already have called
     * ensureDatabase. An empty name returns false without a query, and a query error is logged and
     * reported as false.
     */
    protected boolean tableExists(String tableName) {
        boolean exists = false;
        if (StringUtils.isEmpty(tableName)) {
            return false;
        }
        Cursor cursor = null;
        try {
            String[] selectionArgs = new String[]{tableName};
            cursor = this.database.rawQuery("SELECT count(*) FROM sqlite_master WHERE type='table' AND name=?", selectionArgs);
            int count = 0;
            if (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
            cursor.close();
            if (count > 0) {
                exists = true;
            }
            return exists;
        } catch (Exception ex) {
            Logger.d("SSDBHelper", "isTableExists exception: " + ex);
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e2) {
                }
            }
            return false;
        } catch (Throwable th) {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e3) {
                }
            }
            throw th;
        }
    }

    /**
     * Each branch checks its own fields and returns silently when one is missing or out of range,
     * so an invalid write is dropped rather than raising an error. A null or empty cv does
     * nothing.
     */
    protected void executeOperation(int opKey, ContentValues cv) {
        if (cv != null) {
            if (cv.size() != 0) {
                boolean delete;
                Long itemId;
                Integer opItemType;
                ActionTypeHandler<?> handler;
                String where;
                String[] whereArgs;
                String[] args;
                String tableName;
                Long groupItemId;
                Integer aggrType;
                Long timestamp;
                Integer action;
                // 1: update item state, 3/4: save/delete in item_action, 5/6: save/delete in item_action_v3
                switch (opKey) {
                    case 1:
                        // Only positive item ids are accepted here. group_item_id defaults to 0
                        // when absent.
                        itemId = cv.getAsLong("item_id");
                        if (itemId != null && itemId.longValue() > 0) {
                            Long groupItemId2 = Long.valueOf(0);
                            if (cv.containsKey("group_item_id")) {
                                groupItemId2 = cv.getAsLong("group_item_id");
                            }
                            opItemType = cv.getAsInteger("op_item_type");
                            if (opItemType != null) {
                                // If the value maps to no type, or the type has no handler,
                                // nothing is written.
                                ItemType itemType = ItemType.fromValue(opItemType.intValue());
                                if (itemType != null) {
                                    handler = getTypeHandler(itemType);
                                    if (handler != null) {
                                        // With tagging, a row is identified by tag plus both ids.
                                        // An empty tag leaves nothing to match on, so the update
                                        // is dropped.
                                        if (handler.usesTag()) {
                                            String tag = cv.getAsString("tag");
                                            if (!StringUtils.isEmpty(tag)) {
                                                where = "tag =? AND item_id =? AND group_item_id =?";
                                                whereArgs = new String[]{tag, String.valueOf(itemId), String.valueOf(groupItemId2)};
                                            } else {
                                                return;
                                            }
                                        } else {
                                            where = "item_id =? AND group_item_id =?";
                                            whereArgs = new String[]{String.valueOf(itemId), String.valueOf(groupItemId2)};
                                        }
                                        // The key fields are removed so that only state columns
                                        // remain as the SET values. For example, {op_item_type,
                                        // item_id, group_item_id, tag, user_digg} leaves just
                                        // user_digg; if nothing remains, there is no update.
                                        cv.remove("op_item_type");
                                        cv.remove("item_id");
                                        cv.remove("group_item_id");
                                        cv.remove("tag");
                                        if (cv.size() > 0) {
                                            tableName = getTableName(itemType);
                                            if (!StringUtils.isEmpty(tableName)) {
                                                // This is an update only. No row is inserted when
                                                // none matches, so state is stored only for items
                                                // that already have a row in that table.
                                                this.database.update(tableName, cv, where, whereArgs);
                                                return;
                                            }
                                            return;
                                        }
                                        return;
                                    }
                                    return;
                                }
                                return;
                            }
                            return;
                        }
                        return;
                    case 3:
                    case 4:
                        // Op 4 deletes one exact record and op 3 upserts it. Unlike op 1, an item
                        // id of 0 is accepted here, but the action and the timestamp must both be
                        // positive.
                        delete = opKey == 4;
                        itemId = cv.getAsLong("item_id");
                        if (itemId == null || itemId.longValue() < 0) {
                            return;
                        }
                        groupItemId = Long.valueOf(0);
                        aggrType = Integer.valueOf(0);
                        if (cv.containsKey("group_item_id")) {
                            groupItemId = cv.getAsLong("group_item_id");
                        }
                        if (cv.containsKey("aggr_type")) {
                            aggrType = cv.getAsInteger("aggr_type");
                        }
                        action = cv.getAsInteger("action");
                        if (action != null && action.intValue() > 0) {
                            timestamp = cv.getAsLong("timestamp");
                            Integer targetType = cv.getAsInteger("target_type");
                            String ext_json;
                            if (timestamp != null && timestamp.longValue() > 0) {
                                if (delete) {
                                    // The delete matches all five fields, including the exact
                                    // timestamp, so it removes only the record from that moment.
                                    this.database.delete("item_action", "item_id=? AND group_item_id=? AND action=? AND timestamp=? AND target_type=?", new String[]{String.valueOf(itemId), String.valueOf(groupItemId), String.valueOf(action), String.valueOf(timestamp), String.valueOf(targetType)});
                                    return;
                                }
                                // Upsert keyed by both ids, action, target type and ext_json. cv
                                // is cleared and reused so that the SET holds the timestamp alone,
                                // which means an existing row only has its time refreshed.
                                ext_json = cv.getAsString("ext_json");
                                args = new String[]{String.valueOf(itemId), String.valueOf(groupItemId), String.valueOf(action), String.valueOf(targetType), String.valueOf(ext_json)};
                                cv.clear();
                                cv.put("timestamp", timestamp);
                                int updateRet = this.database.update("item_action", cv, "item_id=? AND group_item_id=? AND action=? AND target_type=? AND ext_json=?", args);
                                // When no row matched, the remaining fields are added to the same
                                // cv, which already holds the timestamp, and the full record is
                                // inserted.
                                if (updateRet <= 0) {
                                    cv.put("item_id", itemId);
                                    cv.put("group_item_id", groupItemId);
                                    cv.put("aggr_type", aggrType);
                                    cv.put("action", action);
                                    cv.put("target_type", targetType);
                                    cv.put("ext_json", ext_json);
                                    this.database.insert("item_action", null, cv);
                                    return;
                                }
                                return;
                            }
                            return;
                        }
                        return;
                    case 5:
                    case 6:
                        // The v3 operations are skipped entirely when the table has not been
                        // created.
                        if (tableExists("item_action_v3")) {
                            delete = opKey == 6;
                            String actionType = cv.getAsString("action");
                            if (!StringUtils.isEmpty(actionType)) {
                                // group_id must be positive. item_id defaults to 0 when absent,
                                // taken from the zeroed groupItemId value.
                                Long groupId = cv.getAsLong("group_id");
                                if (groupId != null && groupId.longValue() > 0) {
                                    Long itemId2;
                                    groupItemId = Long.valueOf(0);
                                    Integer aggrType2 = Integer.valueOf(0);
                                    if (cv.containsKey("item_id")) {
                                        itemId2 = cv.getAsLong("item_id");
                                    } else {
                                        itemId2 = groupItemId;
                                    }
                                    if (cv.containsKey("aggr_type")) {
                                        aggrType2 = cv.getAsInteger("aggr_type");
                                    }
                                    Integer targetType2 = cv.getAsInteger("target_type");
                                    // Unlike ops 3 and 4, a target type is required and must be
                                    // positive.
                                    if (targetType2 != null && targetType2.intValue() > 0) {
                                        String extra_data;
                                        timestamp = cv.getAsLong("timestamp");
                                        if (timestamp != null && timestamp.longValue() > 0) {
                                            extra_data = cv.getAsString("extra_data");
                                            // A missing extra_data is stored as an empty string.
                                            if (extra_data == null) {
                                                extra_data = "";
                                            }
                                            if (delete) {
                                                // The delete matches group, item, target type,
                                                // action and the exact timestamp.
                                                this.database.delete("item_action_v3", "group_id=? AND item_id=? AND target_type=? AND action=? AND timestamp=?", new String[]{String.valueOf(groupId), String.valueOf(itemId2), String.valueOf(targetType2), actionType, String.valueOf(timestamp)});
                                                return;
                                            }
                                            // Upsert keyed by group, item, action and target type.
                                            // Unlike item_action, the extra data is not part of
                                            // the key: an existing row gets a new timestamp and
                                            // extra_data, and otherwise the full row is inserted.
                                            args = new String[]{String.valueOf(groupId), String.valueOf(itemId2), actionType, String.valueOf(targetType2)};
                                            cv.clear();
                                            cv.put("timestamp", timestamp);
                                            cv.put("extra_data", extra_data);
                                            if (this.database.update("item_action_v3", cv, "group_id=? AND item_id=? AND action=? AND target_type=?", args) <= 0) {
                                                cv.put("group_id", groupId);
                                                cv.put("item_id", itemId2);
                                                cv.put("aggr_type", aggrType2);
                                                cv.put("action", actionType);
                                                cv.put("target_type", targetType2);
                                                this.database.insert("item_action_v3", null, cv);
                                                return;
                                            }
                                            return;
                                        }
                                        return;
                                    }
                                    return;
                                }
                                return;
                            }
                            return;
                        }
                        return;
                    default:
                        return;
                }
            }
        }
    }

    /**
     * Runs on the work looper for message 11. Op 10 saves an impression list with both flags on,
     * so each entry replaces any row with the same key, list type and session.
     */
    protected void handleOtherOp(int opCode, Object data) {
        switch (opCode) {
            case 10:
                if (!(data instanceof List)) {
                    return;
                }
                saveImpressions((List) data, true, true);
                return;
            default:
                Logger.d("SSDBHelper", "unkown other op_code " + opCode);
                return;
        }
    }

    /**
     * Returns null for a null type or for a type without a handler, which makes op 1 skip the
     * update.
     */
    protected String getTableName(ItemType itemType) {
        if (itemType == null) {
            return null;
        }
        ActionTypeHandler handler = getTypeHandler(itemType);
        if (handler != null) {
            return handler.getTableName();
        }
        return null;
    }

    /**
     * Posts up to two writes: first the item's state through saveItemState, then an op 3 record in
     * item_action with target type 1 and an empty ext_json. Both go through the same queue, so the
     * state update runs first.
     */
    public void recordAction(int action, long actionTime, SpipeItem item) {
        saveItemState(action, actionTime, item);
        ContentValues values = new ContentValues();
        values.put("ss_op_key", Integer.valueOf(3));
        values.put("op_item_type", Integer.valueOf(item.mItemType.getValue()));
        // The ids are crossed: the group id goes into item_id and the item id into group_item_id,
        // the same as in every other item_action writer.
        values.put("item_id", Long.valueOf(item.mGroupId));
        values.put("group_item_id", Long.valueOf(item.mItemId));
        values.put("aggr_type", Integer.valueOf(item.mAggrType));
        values.put("action", Integer.valueOf(action));
        values.put("timestamp", Long.valueOf(actionTime));
        values.put("target_type", Integer.valueOf(1));
        values.put("ext_json", "");
        postContentValues(values);
    }

    /**
     * The same op 3 upsert as recordAction, but target type and ext_json come from the logger, and
     * no item state is saved.
     */
    public void recordItemAction(ActionLogger detailAction) {
        if (detailAction == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("ss_op_key", Integer.valueOf(3));
        values.put("action", Integer.valueOf(detailAction.getAction()));
        values.put("target_type", Integer.valueOf(detailAction.getTargetType()));
        values.put("item_id", Long.valueOf(detailAction.getIdInfo().getGroupId()));
        values.put("group_item_id", Long.valueOf(detailAction.getIdInfo().getItemId()));
        values.put("aggr_type", Integer.valueOf(detailAction.getIdInfo().getAggrType()));
        values.put("timestamp", Long.valueOf(detailAction.getTimeMillis()));
        values.put("ext_json", detailAction.getExtraJson());
        postContentValues(values);
    }

    /**
     * Queues an op 5 upsert in item_action_v3. Here the ids are not crossed: group_id holds the
     * group id and item_id holds the item id. The action is read back as a string.
     */
    public void recordBatchAction(ItemActionExtra itemActionExtra) {
        if (itemActionExtra == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("ss_op_key", Integer.valueOf(5));
        values.put("group_id", Long.valueOf(itemActionExtra.itemIdInfo.mGroupId));
        values.put("item_id", Long.valueOf(itemActionExtra.itemIdInfo.mItemId));
        values.put("aggr_type", Integer.valueOf(itemActionExtra.itemIdInfo.mAggrType));
        values.put("action", itemActionExtra.action);
        values.put("timestamp", Long.valueOf(itemActionExtra.createTime));
        values.put("target_type", Integer.valueOf(itemActionExtra.actionType));
        values.put("extra_data", itemActionExtra.extraJson);
        postContentValues(values);
    }

    /**
     * Builds an op 1 update that holds only the columns the action changes. Actions 1 and 2 write
     * the digg and bury flags and counts, 4 and 5 write the repin state, and 9, 10 and 18 write
     * the dislike flag. Any other action, or a dislike on a type without dislike support, posts
     * nothing.
     */
    private void saveItemState(int action, long actionTime, SpipeItem item) {
        if (item == null) {
            return;
        }
        ActionTypeHandler handler = getTypeHandler(item.mItemType);
        if (handler != null) {
            ContentValues values = new ContentValues();
            values.put("ss_op_key", Integer.valueOf(1));
            values.put("op_item_type", Integer.valueOf(item.mItemType.getValue()));
            values.put("item_id", Long.valueOf(item.mGroupId));
            values.put("group_item_id", Long.valueOf(item.mItemId));
            values.put("tag", item.mTag);
            // The repin time is kept in seconds: an actionTime of 12345678 ms becomes 12345.
            long time = actionTime / 1000;
            switch (action) {
                case 1:
                case 2:
                    values.put("user_digg", Integer.valueOf(boolToInt(item.mUserDigg)));
                    values.put("user_bury", Integer.valueOf(boolToInt(item.mUserBury)));
                    values.put("digg_count", Integer.valueOf(item.mDiggCount));
                    values.put("bury_count", Integer.valueOf(item.mBuryCount));
                    break;
                case 4:
                case 5:
                    // The seconds value is written into the item itself before it is stored.
                    item.mUserRepinTime = time;
                    values.put("user_repin", Integer.valueOf(boolToInt(item.mUserRepin)));
                    values.put("user_repin_time", Long.valueOf(item.mUserRepinTime));
                    values.put("repin_count", Integer.valueOf(item.mRepinCount));
                    break;
                case 9:
                case 10:
                case 18:
                    if (handler.supportsDislike()) {
                        values.put("user_dislike", Integer.valueOf(boolToInt(item.mUserDislike)));
                        break;
                    }
                    return;
                default:
                    return;
            }
            postContentValues(values);
        }
    }

    public static int boolToInt(boolean value) {
        return value ? 1 : 0;
    }

    /**
     * Makes two independent writes. With isReadFeed true and one of events 1, 2, 4, 5, 9 or 10, op
     * 1 stores the item's current counters. With a positive actionTime, op 4 deletes the
     * item_action record matching both ids, the event, that time and target type 1. Items whose
     * type has no handler are ignored.
     */
    public void recordItemEvent(int event, long actionTime, SpipeItem item, boolean isReadFeed) {
        if (item == null) {
            return;
        }
        if (getTypeHandler(item.mItemType) != null) {
            boolean recordCounts = isReadFeed;
            switch (event) {
                case 1:
                case 2:
                case 4:
                case 5:
                case 9:
                case 10:
                    break;
                default:
                    recordCounts = false;
                    break;
            }
            if (recordCounts) {
                ContentValues values = new ContentValues();
                values.put("ss_op_key", Integer.valueOf(1));
                values.put("op_item_type", Integer.valueOf(item.mItemType.getValue()));
                values.put("item_id", Long.valueOf(item.mGroupId));
                values.put("group_item_id", Long.valueOf(item.mItemId));
                values.put("tag", item.mTag);
                values.put("digg_count", Integer.valueOf(item.mDiggCount));
                values.put("bury_count", Integer.valueOf(item.mBuryCount));
                values.put("comment_count", Integer.valueOf(item.mCommentCount));
                values.put("repin_count", Integer.valueOf(item.mRepinCount));
                postContentValues(values);
            }
            if (actionTime > 0) {
                ContentValues params = new ContentValues();
                params.put("ss_op_key", Integer.valueOf(4));
                params.put("op_item_type", Integer.valueOf(item.mItemType.getValue()));
                params.put("item_id", Long.valueOf(item.mGroupId));
                params.put("group_item_id", Long.valueOf(item.mItemId));
                params.put("aggr_type", Integer.valueOf(item.mAggrType));
                params.put("action", Integer.valueOf(event));
                params.put("target_type", Integer.valueOf(1));
                params.put("timestamp", Long.valueOf(actionTime));
                postContentValues(params);
            }
        }
    }

    /**
     * Queues an op 4 delete of the item_action record that matches this logger's ids, action,
     * target type and time.
     */
    public void recordPendingAction(ActionLogger detailAction) {
        if (detailAction == null) {
            return;
        }
        ContentValues params = new ContentValues();
        params.put("ss_op_key", Integer.valueOf(4));
        params.put("item_id", Long.valueOf(detailAction.getIdInfo().getGroupId()));
        params.put("group_item_id", Long.valueOf(detailAction.getIdInfo().getItemId()));
        params.put("aggr_type", Integer.valueOf(detailAction.getIdInfo().getAggrType()));
        params.put("action", Integer.valueOf(detailAction.getAction()));
        params.put("target_type", Integer.valueOf(detailAction.getTargetType()));
        params.put("timestamp", Long.valueOf(detailAction.getTimeMillis()));
        postContentValues(params);
    }

    /**
     * Returns at most limit records whose timestamp is strictly greater than minTimestamp, oldest
     * first. If the database is unavailable the list is empty; on a query error it holds whatever
     * was read before the error.
     */
    public synchronized List<ActionLogger> getItemActions(long minTimestamp, int limit) {
        ArrayList<ActionLogger> list = new ArrayList<>();
        if (!ensureDatabase()) {
            return list;
        }
        Cursor cursor = null;
        try {
            String[] selectionArgs = new String[]{String.valueOf(minTimestamp)};
            String[] columns = new String[]{"item_id", "group_item_id", "aggr_type", "action", "timestamp", "target_type", "ext_json"};
            // The limit is passed as a SQL LIMIT string. For example, limit 50 with minTimestamp 0
            // returns the 50 oldest records that have a positive time.
            cursor = this.database.query("item_action", columns, "timestamp> ?", selectionArgs, null, null, "timestamp ASC", String.valueOf(limit));
            while (cursor.moveToNext()) {
                long itemId = cursor.getLong(0);
                long groupItemId = cursor.getLong(1);
                int aggrType = cursor.getInt(2);
                int action = cursor.getInt(3);
                long timestamp = cursor.getLong(4);
                int targetType = cursor.getInt(5);
                String extJson = cursor.getString(6);
                // Rows come back with the same crossed id mapping used when recording (item_id
                // holds the group id), so DetailActionParams gets item_id first.
                list.add(new ActionLogger(new DetailActionParams(itemId, groupItemId, aggrType), action, targetType, extJson, timestamp));
            }
        } catch (Exception ex) {
            Logger.d("SSDBHelper", "get item action v2 exception: " + ex);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
        }
        return list;
    }

    /**
     * Deletes every given record inside one transaction, matching on the same five fields as the
     * op 4 delete. Any failure skips setTransactionSuccessful, so endTransaction rolls back all
     * deletes in the batch.
     */
    public synchronized void confirmItemActions(List<ActionLogger> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        if (!ensureDatabase()) {
            return;
        }
        try {
            this.database.beginTransaction();
            // One array is reused for every row; its values are filled in again before each delete
            // call.
            String[] whereArgs = new String[5];
            ContentValues values = new ContentValues();
            for (ActionLogger detailAction : list) {
                values.clear();
                whereArgs[0] = String.valueOf(detailAction.getIdInfo().getGroupId());
                whereArgs[1] = String.valueOf(detailAction.getIdInfo().getItemId());
                whereArgs[2] = String.valueOf(detailAction.getAction());
                whereArgs[3] = String.valueOf(detailAction.getTimeMillis());
                whereArgs[4] = String.valueOf(detailAction.getTargetType());
                this.database.delete("item_action", "item_id=? AND group_item_id=? AND action=? AND timestamp=? AND target_type=?", whereArgs);
            }
            this.database.setTransactionSuccessful();
        } catch (Exception ex) {
            Logger.d("SSDBHelper", "confirm pending item action v2 exception: " + ex);
        } finally {
            try {
                this.database.endTransaction();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Moves one session's impressions out of the table in one transaction. At most limit rows are
     * read, turned into ConfigEntry objects appended to the caller's list, and then deleted. It
     * returns without changes when the session id or limit is not positive, the list is null, the
     * database is unavailable or the table is missing.
     */
    public synchronized void loadImpressions(long sessionId, List<ConfigEntry> impressions, int limit) {
        if (sessionId <= 0 || impressions == null || limit <= 0) {
            return;
        }
        Cursor cursor = null;
        try {
            if (!ensureDatabase()) {
                return;
            }
            if (!tableExists("impression")) {
                return;
            }
            this.database.beginTransaction();
            List<String> keyNames = new ArrayList<>();
            String[] selectionArgs = new String[]{String.valueOf(sessionId)};
            String[] columns = new String[]{"key_name", "list_type", "impression", "extra"};
            cursor = this.database.query("impression", columns, "session_id=?", selectionArgs, null, null, null, String.valueOf(limit));
            while (cursor.moveToNext()) {
                String keyName = cursor.getString(0);
                int listType = cursor.getInt(1);
                String impression = cursor.getString(2);
                String extra = cursor.getString(3);
                // Rows without a key name are neither returned nor deleted.
                if (StringUtils.isEmpty(keyName)) {
                    continue;
                }
                // The key is recorded before the JSON is parsed, so rows whose impression is empty
                // or unparsable are still deleted even though no entry is produced for them.
                keyNames.add(keyName);
                try {
                    JSONArray array = new JSONArray(impression);
                    if (array.length() <= 0) {
                        continue;
                    }
                    // This field mapping is shared with saveImpressions: version holds the list
                    // type, timestamp the session id, and path the extra column.
                    ConfigEntry entry = new ConfigEntry();
                    entry.name = keyName;
                    entry.version = listType;
                    entry.timestamp = sessionId;
                    entry.data = array;
                    entry.path = extra;
                    impressions.add(entry);
                } catch (Exception e) {
                }
            }
            // Closed before the deletes. Closing again in finally has no effect, because
            // closeCursor checks isClosed first.
            cursor.close();
            for (String keyName : keyNames) {
                // Deletion is by key name within this session, so rows with the same key in other
                // list types of this session are removed too.
                this.database.delete("impression", "key_name=? AND session_id=?", new String[]{String.valueOf(keyName), String.valueOf(sessionId)});
            }
            this.database.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            closeCursorAndEndTransaction(cursor, this.database);
        }
    }

    /**
     * Writes the entries in one transaction. With deleteOld, each entry first removes rows with
     * the same key, list type and session; with insert, a new row is then added. With both flags
     * false there is nothing to do, and entries without a key or data are skipped.
     */
    public synchronized void saveImpressions(List<ConfigEntry> list, boolean insert, boolean deleteOld) {
        if (list == null || list.isEmpty()) {
            return;
        }
        if (!insert && !deleteOld) {
            return;
        }
        boolean inTransaction = false;
        try {
            if (!ensureDatabase()) {
                return;
            }
            if (!tableExists("impression")) {
                return;
            }
            this.database.beginTransaction();
            // Tracked so that endTransaction is called only once beginTransaction has succeeded.
            inTransaction = true;
            String[] whereArgs = new String[]{"", "", ""};
            for (ConfigEntry entry : list) {
                String keyName = entry.name;
                int listType = entry.version;
                long sessionId = entry.timestamp;
                String extra = entry.path;
                if (StringUtils.isEmpty(keyName) || entry.data == null) {
                    continue;
                }
                // The JSON array is stored as its string form, which loadImpressions parses back.
                String impression = entry.data.toString();
                if (deleteOld) {
                    whereArgs[0] = keyName;
                    whereArgs[1] = String.valueOf(listType);
                    whereArgs[2] = String.valueOf(sessionId);
                    this.database.delete("impression", "key_name=? AND list_type=? AND session_id=?", whereArgs);
                }
                if (insert) {
                    ContentValues values = new ContentValues();
                    values.put("key_name", keyName);
                    values.put("list_type", Integer.valueOf(listType));
                    values.put("impression", impression);
                    values.put("session_id", Long.valueOf(sessionId));
                    values.put("extra", extra);
                    this.database.insert("impression", null, values);
                }
            }
            // An error anywhere in the loop skips this line, so endTransaction rolls back every
            // delete and insert in the batch.
            this.database.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            if (inTransaction) {
                try {
                    this.database.endTransaction();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Queued form of saveImpressions: the list is posted as op 10 and saved on the work looper
     * with both flags on. The list object itself is queued, so its contents at the moment the
     * worker runs are what get saved.
     */
    public void postImpressions(List<ConfigEntry> list) {
        if (list != null && !list.isEmpty()) {
            postOtherOperation(10, list);
        }
    }
}
