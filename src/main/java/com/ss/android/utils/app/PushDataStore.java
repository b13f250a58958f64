/*
 * Stores two strings in a multi-process shared store under fixed keys chosen by a type id: 1 for
 * "ssids" and 2 for "dns". saveSSIDs turns a map into one string with StringUtils and saves it as
 * type 1, and loadSSIDs reads that string back into the caller's map. Every path swallows
 * exceptions, so failures show up only as missing or empty data.
 */
package com.ss.android.utils.app;

import android.content.Context;

import com.bytedance.common.utility.Logger;
import com.ss.android.utils.kit.string.StringUtils;

import java.util.Map;

public class PushDataStore {

	private static final String PUSH_SERVICE = "PushService";
	private static final String SS_IDS = "ssids";

	private static final String SS_DNS = "dns";
	
	public static void saveSetting(Context context, int typeId, String value) {
		try {
			MultiProcessSharedProvider.SharedSession editor = MultiProcessSharedProvider.getSession(context);
			if (editor == null) {
				return;
			}
			MultiProcessSharedProvider.SharedEditor ed = editor.edit();
			// An unknown id writes nothing, but the edit is still committed.
			switch (typeId) {
			case 1: {
				ed.putString(SS_IDS, value);
			}
				break;
			case 2: {
				ed.putString(SS_DNS, value);
			}
				break;
			default:
				break;
			}
			// In debug builds the raw value is logged.
			if (Logger.isDebug()) {
				Logger.debug(PUSH_SERVICE, "saveData = " + value);
			}
			ed.commit();
		} catch (Exception e) {
		}
	}

	public static String loadSetting(Context context, int typeId) {
		Object obj;
		try {
			MultiProcessSharedProvider.SharedSession editor = MultiProcessSharedProvider.getSession(context);
			if (editor == null) {
				return "";
			}
			obj = "";
			switch (typeId) {
			// load system ss_ids
			case 1: {
				obj = editor.getString(SS_IDS, "");
			}
				break;
			case 2: {
				obj = editor.getString(SS_DNS, "");
			}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			obj = "";
		}
		// A null from the store fails instanceof, so null, an unknown id and an error all return
		// "".
		if (obj instanceof String) {
			return String.valueOf(obj);
		}
		return "";
	}

	public static void saveSSIDs(Context context, Map<String, String> extras) {
		if (context == null || extras == null) {
			return;
		}
		if (Logger.isDebug()) {
			Logger.debug(PUSH_SERVICE, "saveSSIDs start");
		}
		try {
			String ssids = StringUtils.mapToString(extras);
			saveSetting(context, 1, ssids);
		} catch (Exception e) {
		}
	}

	public static void loadSSIDs(Context context, Map<String, String> extras) {
		if (context == null || extras == null) {
			return;
		}
		if (Logger.isDebug()) {
			Logger.debug(PUSH_SERVICE, "getSSIDs start");
		}
		try {
			String ssids = loadSetting(context, 1);
			// An empty saved value leaves extras untouched.
			if (StringUtils.isEmpty(ssids)) {
				return;
			}
			StringUtils.stringToMap(ssids, extras);
		} catch (Exception e) {
		}
	}
}
