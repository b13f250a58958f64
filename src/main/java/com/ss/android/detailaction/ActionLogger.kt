/*
 * Holds one user action on an item and turns it into a JSON log record. Action and target codes
 * are indexes into two fixed name tables in the companion. toJson looks both names up, adds id
 * fields chosen by target type and merges any extra JSON. getActionId maps a name back to its code
 * through a map built lazily from the same table.
 */
package com.ss.android.detailaction

import android.text.TextUtils
import com.ss.android.framework.IntentHelper
import com.ss.android.utils.kit.string.StringUtils
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

/**
 * log obj
 */
class ActionLogger(val idInfo: ItemKey, val action: Int, val targetType: Int,
                   val extraJson: String, val timeMillis: Long) {

    fun toJson(): String? {
        // Codes outside 1 until the table size, such as 0 or 37, give null, so no record is built.
        val actionName = getActionName(action)
        if (StringUtils.isEmpty(actionName) || idInfo == null) {
            return null
        }

        try {
            var json = JSONObject()
            // Stored in whole seconds, so 1500 ms becomes 1.
            json.put("time", timeMillis / 1000)
            json.put("action_type", actionName)
            json.put("target_type", getTargetName(targetType))
            // article or comment
            if (targetType == 1 || targetType == 2) {
                json.put("group_id", idInfo.groupId)
                json.put("item_id", idInfo.itemId)
                json.put("aggr_type", idInfo.aggrType)
            }
            // Widget targets skip this merge and merge below instead, after their id has been put.
            if (!TextUtils.isEmpty(extraJson) && targetType != 4) {
                json = IntentHelper.mergeJson(json, JSONObject(extraJson))
            }
            // widget
            if (targetType == 4) {
                json.put("id", idInfo.groupId)
                if (!TextUtils.isEmpty(extraJson)) {
                    json = IntentHelper.mergeJson(json, JSONObject(extraJson))
                }
            }
            // promoting / source_info
            if (targetType == 6) {
                json.put("group_id", idInfo.groupId)
            } else if (targetType == 5 && (!json.has("id") || StringUtils.isEmpty(json.getString("id")))) {
                json.put("id", idInfo.itemId)
            }
            return json.toString()
        } catch (ignored: Exception) {
        }

        // Reached when building fails, for example on malformed extraJson, so callers get null
        // rather than an exception.
        return null
    }

    fun isValid(): Boolean {
        // Does not check the upper bound of action, so a logger that passes here can still give a
        // null toJson.
        return idInfo != null && idInfo.groupId >= 0 && action > 0 && timeMillis > 0
    }

    companion object {

        /**
         * Reverse of getActionName: "share" gives 7, while null, unknown names and codes outside
         * the table give 0.
         */
        @JvmStatic
        fun getActionId(action: String?): Int {
            if (action == null) {
                return 0
            }
            val id = actionMap[action]
            return if (id != null && id > 0 && id < actionNames.size) {
                id
            } else 0

        }

        @JvmStatic
        fun getActionName(action: Int): String? {
            return if (action > 0 && action < actionNames.size) {
                actionNames[action]
            } else null

        }

        @JvmStatic
        fun getTargetName(targetType: Int): String? {
            return if (targetType > 0 && targetType < targetNames.size) {
                targetNames[targetType]
            } else null

        }

        /**
         * The array index is the action code behind action_type, so adding a name anywhere but the
         * end would shift existing codes; index 0 is an empty placeholder.
         */
        private val actionNames = arrayOf("", "digg", "bury", "download", "favorite", "unfavorite", "play", "share", "comment", "dislike", "undislike",
                "share_wechat_session", "share_wechat_moments", "share_system", "like", "unlike", "share_facebook",
                "share_twitter", "hide", "alert_click", "share_weibo", "undigg", "unbury",
                "subscribe", "unsubscribe", "share_messenger",
                "share_whatsapp", "hide_promoting", "share_line", "report", "message", "delete_history",
                "email", "system_exposed", "kakao_talk", "kakao_story", "band"
        )

        /**
         * Indexed by targetType: 1 article, 2 comment, 4 widget, 5 source_info, 6 promoting.
         */
        private val targetNames = arrayOf("", "article", "comment", "alert", "widget", "source_info", "promoting")

        /**
         * Built once on first use, mapping each non-empty name to its index; if a name appeared
         * twice, the later index would win.
         */
        private val actionMapLazy = lazy {
            val map = ConcurrentHashMap<String, Int>()
            for (i in 1 until actionNames.size) {
                if (!StringUtils.isEmpty(actionNames[i])) {
                    map[actionNames[i]] = i
                }
            }
            map
        }


        private val actionMap: ConcurrentHashMap<String, Int> by actionMapLazy
    }
}
