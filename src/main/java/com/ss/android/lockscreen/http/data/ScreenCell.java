/*
 * Mutable model of one lock screen feed item that DbRecord persists as JSON. toJson writes each
 * field under its own key and fromJson reads the same keys back, so the two methods must stay in
 * step when a field is added or renamed.
 */
package com.ss.android.lockscreen.http.data;

import com.ss.android.lockscreen.database.DbRecord;

import org.json.JSONException;
import org.json.JSONObject;

public class ScreenCell extends DbRecord {

	public static ScreenCell sInstance;

	public enum Type {
		Feed, RedBag, LittleVideo;
	}

	public Type type = Type.Feed;
	public String title;
	public long behotTime;
	public String openUrl;
	public long groupId;
	public long itemId;
	public String imageUrl;
	public boolean hasVideo;
	public String articleUrl;
	public String schemaUrl;

	public ScreenCell() {
	}

	@Override
	public JSONObject toJson() throws JSONException {
		final JSONObject json = new JSONObject();
		json.put("type", type.name());
		// org.json drops a key whose value is null, so a null string field comes back from
		// fromJson as an empty string.
		json.put("mTitle", title);
		json.put("mBehotTime", behotTime);
		json.put("mOpenUrl", openUrl);
		json.put("mGroupId", groupId);
		json.put("mItemId", itemId);
		json.put("mImageUrl", imageUrl);
		json.put("mHasVideo", hasVideo);
		json.put("mArticleUrl", articleUrl);
		json.put("mSchemaUrl", schemaUrl);
		return json;
	}

	@Override
	public void fromJson(JSONObject json) throws JSONException, NullPointerException {
		if (json == null) {
			throw new NullPointerException();
		}
		// An unknown stored name makes valueOf throw IllegalArgumentException. A missing name
		// gives Feed.
		type = Type.valueOf(json.optString("type", Type.Feed.name()));
		title = json.optString("mTitle");
		behotTime = json.optLong("mBehotTime");
		openUrl = json.optString("mOpenUrl");
		groupId = json.optLong("mGroupId");
		itemId = json.optLong("mItemId");
		imageUrl = json.optString("mImageUrl");
		hasVideo = json.optBoolean("mHasVideo");
		articleUrl = json.optString("mArticleUrl");
		schemaUrl = json.optString("mSchemaUrl");
	}

}
