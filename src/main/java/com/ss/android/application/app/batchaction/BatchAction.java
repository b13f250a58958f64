/*
 * Holds one user action on a feed item or on a list of items, stamped with its creation time, and
 * turns it into the JSON records that the action upload endpoints accept. toJsonWithType
 * serializes the single item with optional dislike reasons and a looked-up target type. toItemJson
 * and toGroupJson serialize one element of a list, either in full or as its group id only. Each
 * serializer returns null instead of throwing when the action type is empty, the item is null or
 * building the JSON fails.
 */
package com.ss.android.application.app.batchaction;

import android.text.TextUtils;

import com.ss.android.coremodel.PlatformItem;
import com.ss.android.coremodel.SpipeItem;
import com.ss.android.detailaction.ActionLogger;
import com.ss.android.utils.kit.string.StringUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 保存一次用户行为
 */
public class BatchAction {

    public final long sourceTime;
    public final SpipeItem item;
    public final List<SpipeItem> items;
    public final List<PlatformItem> cards;
    public final String actionType;
    public final List<Integer> reasons;

    /**
     * minTime, retryCount, isLocal, needsRetry, extra and the int id fields are mutable values
     * kept for callers; none of the serializers here reads them.
     */
    public long minTime;
    public long createdAt;
    public int retryCount;
    public boolean isLocal;
    public boolean needsRetry;

    public String extra;

    public int categoryId = -1;
    public int sourceId = -1;
    public int typeId = -1;
    public int subtype = -1;
    public int position = -1;

    /** action for one feed item */
    public BatchAction(String action, long feedSourceTime, SpipeItem v, List<PlatformItem> recommends) {
        this.actionType = action;
        this.sourceTime = feedSourceTime;
        this.item = v;
        this.items = null;
        this.cards = recommends;
        this.reasons = null;
        // createdAt is taken at construction, so the JSON time reflects when the action was
        // recorded, not when it is sent.
        this.createdAt = System.currentTimeMillis();
    }

    /** action for one feed item */
    public BatchAction(String action, long feedSourceTime, SpipeItem v, List<PlatformItem> recommends, List<Integer> reasons) {
        this.actionType = action;
        this.sourceTime = feedSourceTime;
        this.item = v;
        this.items = null;
        this.cards = recommends;
        this.reasons = reasons;
        this.createdAt = System.currentTimeMillis();
    }

    /** action for a list of feed item */
    public BatchAction(String action, long feedSourceTime, List<SpipeItem> list, List<PlatformItem> recommends) {
        this.actionType = action;
        this.sourceTime = feedSourceTime;
        // This constructor leaves item null, so toJsonWithType returns null for such an action.
        // List actions are serialized one element at a time through toItemJson or toGroupJson
        // instead.
        this.items = list;
        this.item = null;
        this.cards = recommends;
        this.createdAt = System.currentTimeMillis();
        this.reasons = null;
    }

    public String toJsonWithType(int type) {
        if (!StringUtils.isEmpty(actionType) && item != null) {
            JSONObject con = new JSONObject();
            JSONArray array = new JSONArray();
            try {
                // Converts milliseconds to whole seconds, truncating: createdAt 12345 gives time
                // 12.
                long createDateSecond = createdAt / 1000;
                con.put("time", createDateSecond);
                // Reasons are written only for a dislike with a non-empty list; every other action
                // leaves the key out.
                if (TextUtils.equals(actionType, "dislike") && reasons != null && !reasons.isEmpty()) {
                    for (Integer reasonId : reasons) {
                        array.put(reasonId);
                    }
                    con.put("reasons", array);
                }
                con.put("action_type", actionType);
                con.put("target_type", ActionLogger.getTargetName(type));
                // Type 5 sends the item id under "id". Any other type, such as mode 1 from
                // BatchActionThread, sends both group_id and item_id.
                if (type == 5) {
                    con.put("id",item.mItemId);
                } else {
                    con.put("group_id", item.mGroupId);
                    con.put("item_id",item.mItemId);
                }
                con.put("aggr_type",item.mAggrType);
                return con.toString();
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * The parameter shadows the item field, so this works for list actions where the field is
     * null. Only the group id is written, and no time.
     */
    public String toGroupJson(SpipeItem item) {
        if (!StringUtils.isEmpty(actionType) && item != null) {
            JSONObject con = new JSONObject();
            try {
                con.put("id", item.mGroupId);
                return con.toString();
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }

    public String toItemJson(SpipeItem item) {
        if (!StringUtils.isEmpty(actionType) && item != null) {
            JSONObject con = new JSONObject();
            try {
                long createDateSecond = createdAt / 1000;
                con.put("time", createDateSecond);
                con.put("action_type", actionType);
                // The target type is the fixed string "article", unlike toJsonWithType, which
                // looks it up from the type.
                con.put("target_type", "article");
                con.put("group_id", item.mGroupId);
                con.put("item_id", item.mItemId);
                con.put("aggr_type", item.mAggrType);
                return con.toString();
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }

}
