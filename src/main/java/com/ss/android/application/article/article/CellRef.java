/*
 * Models one feed cell and turns its server JSON into cell fields. parseByType dispatches on
 * cellType to a type-specific parser, then runs extractCommonFields, which reads shared fields
 * such as log extra, label, list style and list play, and finally hands off to the list-style
 * binder. Cells whose parse is deferred keep their raw JSON in extraData with pendingParse set;
 * resolve or resolvePending later finishes the work under the cell's lock. The extraData helpers
 * also serve as the write side: with keepData true, parsed values are written back into extraData
 * as JSON.
 */
package com.ss.android.application.article.article;

import android.text.TextUtils;

import com.bytedance.common.utility.Logger;
import com.crashlytics.android.Crashlytics;
import com.google.gson.reflect.TypeToken;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.article.ad.model2.AdItem;
import com.ss.android.application.article.panel.PanelData;
import com.ss.android.application.feedbinding.FeedItemBinder;
import com.ss.android.application.article.article.extractor.ParserRegistry;
import com.ss.android.buzz.feed.data.AbsCardDataModel;
import com.ss.android.buzz.feed.data.ImpressionCardModel;
import com.ss.android.buzz.feed.data.RecommendUsersModel;
import com.ss.android.pref.PrefKey;
import com.ss.android.framework.image.ImageInfo;
import com.ss.android.framework.statistic.CrashReporter;
import com.ss.android.nativeprofile.ProfileInfoModel;
import com.ss.android.utils.GsonHolder;
import com.ss.android.utils.kit.string.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CellRef {
    /**
     * Must stay in ascending order because isSupportedStyle uses a binary search over it.
     */
    public static int[] listStyles;
    public static String listStylesText;
    public String actionExtra;
    public AdItem adData;
    public long adId;
    public ImpressionCardModel buzzData;
    public RecommendUsersModel buzzExtra;
    public List<CellRef> cellList;
    public String cellKey;
    public int cellType;
    public String category;
    public String categoryParameter;
    public int displayFlag;
    public int displayMode;
    public boolean dirty = false;
    public boolean hasBeenShown = false;
    public boolean hasDetail = false;
    public long id;
    public int lastIndex = -1;
    public long extraTime;
    public int extraCount;
    public String extraInfo;
    public List<String> tagList;
    public String secondaryText;
    public String logInfo;
    public List<String> imageUrls;
    public int extraFlags;
    public String extraData;
    public int favorListStyle;
    public int flags;
    public List<CellRef> items;
    public int listFieldA;
    public int[] listFieldB;
    public int[] listFieldC;
    public int listStyle;
    public String loadMoreCategory;
    public String label;
    public String labelText;
    public int labelStyle;
    public boolean listPlay;
    public String logExtra;
    public long lastUpdateTime;
    public int minItemCount;
    public ImageInfo imageInfo;
    public ImageInfo middleImage;
    public String galleryMark;
    public String imageMark;
    public int videoStyle;
    public boolean playable;
    /**
     * Keyed by each extension's concrete runtime class, and shared by reference with any cell
     * filled through copyFrom.
     */
    private Map<Class<? extends PrefKey>, PrefKey> extensions;
    public String tag;
    public int viewCount;
    public String title;
    public int subStyle;
    public List<ProfileInfoModel> profiles;
    public int resolveState;
    public int resolveMode;
    public long behotTime;
    public int position;
    public boolean deferred;
    public boolean pendingParse;
    public Article article;
    public String listCategory;
    public boolean visible;
    public boolean beforeLastRead;
    public boolean pinned;
    public PanelData pgcInfo;
    public long readTimeStamp;
    public long userRepinTime;

    /**
     * flags 9 has bit value 8 set, so a new cell reports isPinned true until flags is overwritten;
     * listStyle -1 means the style is not known yet.
     */
    public CellRef(int cellType) {
        this.loadMoreCategory = "";
        this.resolveMode = 1;
        this.position = -1;
        this.favorListStyle = -1;
        this.listStyle = -1;
        this.minItemCount = 3;
        this.flags = 9;
        this.extensions = new HashMap<>();
        this.cellType = cellType;
        this.cellKey = "";
        this.article = null;
        this.category = "";
        this.listCategory = "";
        this.cellList = new ArrayList<>();
    }

    /**
     * The article must be non-null. The key is groupId-category, for example 123-news, which is
     * the same form extractArticle produces, so cached and fresh cells for one article dedupe
     * against each other.
     */
    public CellRef(String category, String listCategory, long behotTime, Article article) {
        this.loadMoreCategory = "";
        this.resolveMode = 1;
        this.position = -1;
        this.favorListStyle = -1;
        this.listStyle = -1;
        this.minItemCount = 3;
        this.flags = 9;
        this.extensions = new HashMap<>();
        this.cellType = 0;
        this.category = category;
        this.listCategory = listCategory;
        this.behotTime = behotTime;
        this.userRepinTime = article.mUserRepinTime;
        this.cellKey = article.mGroupId + "-" + category;
        this.article = article;
        this.listStyle = article.mListStyle;
        this.favorListStyle = article.mFavorListStyle;
        if (article.mListFields != null) {
            this.listFieldA = article.mListFields.tip;
            this.listFieldB = article.mListFields.titleHighlight;
            this.listFieldC = article.mListFields.abstractHighlight;
        }
    }

    public CellRef(int cellType, String category, String listCategory, long behotTime) {
        // Reuses the defaults of the single-argument constructor, including an empty cellKey and
        // an empty cellList.
        this(cellType);
        this.category = category;
        this.listCategory = listCategory;
        this.behotTime = behotTime;
    }

    /**
     * Synchronized with resolvePending so a cell is not parsed twice concurrently. A null article
     * skips only the article steps.
     */
    public synchronized void resolve() {
        try {
            // The delayed bind runs at most once: the flag is cleared even when no delay info
            // exists to bind.
            if (this.article != null && this.article.isDelayResolve) {
                if (this.article.articleDelayInfo != null) {
                    this.article.articleDelayInfo.bindArticle(this.article);
                }
                this.article.isDelayResolve = false;
            }
            // -1 in the article means no style was given, so the cell keeps its own listStyle.
            if (this.article != null && this.article.mListStyle != -1) {
                this.listStyle = this.article.mListStyle;
            }
            // keepData false reads the flattened extraData back into fields without writing them
            // again. If the JSON throws, pendingParse stays true and a later call retries.
            if (this.pendingParse && !TextUtils.isEmpty(this.extraData)) {
                extractCommonFields(this, new JSONObject(this.extraData), false);
                this.pendingParse = false;
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    public synchronized void resolvePending() {
        try {
            // Runs the full type-specific parse on the stored raw JSON. Any failure is swallowed
            // and leaves pendingParse set.
            if (this.pendingParse) {
                parseByType(this, new JSONObject(this.extraData));
                this.pendingParse = false;
            }
        } catch (Exception exception) {
        }
    }

    public static boolean parseAd(CellRef cellRef, JSONObject jsonObject, boolean isFromDetail, boolean isFromCache) {
        if (cellRef == null || jsonObject == null || !cellRef.isAdCell()) {
            return false;
        }
        // The AdItem is created on first use and reused afterwards, so reparsing updates the same
        // object.
        if (cellRef.cellType == 5) {
            if (cellRef.adData == null) {
                cellRef.adData = new AdItem();
            }
            cellRef.adData.parseAd(cellRef, jsonObject, isFromDetail, isFromCache);
        }
        cellRef.adId = jsonObject.optLong("ad_id");
        // Example: category news and ad_id 42 give news-5-42. A non-positive id gives an empty
        // key, which list merging never treats as a duplicate.
        cellRef.cellKey = cellRef.adId > 0 ? cellRef.category + "-" + cellRef.cellType + "-" + String.valueOf(cellRef.adId) : "";
        return true;
    }

    public static boolean parseFeedBlock(CellRef cellRef, JSONObject jsonObject, boolean isFromDetail) {
        if (cellRef == null || jsonObject == null) {
            return false;
        }
        String orgString = jsonObject.toString();
        try {
            String logExtra = jsonObject.optString("log_extra");
            jsonObject.optString("log_pb");
            cellRef.id = jsonObject.optLong("id");
            cellRef.title = jsonObject.optString("title");
            cellRef.subStyle = jsonObject.optInt("sub_style", 1);
            cellRef.logExtra = logExtra;
            List<CellRef> refList = new ArrayList<>();
            JSONArray array = jsonObject.optJSONArray("items");
            // A missing items array makes this loop throw into the catch, so items stays unset,
            // but the key and raw JSON below are still stored and true is returned.
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                int cellType = obj.optInt("cell_type", 0);
                // Only plain article entries (cell_type 0) become child cells; any other type in
                // the block is skipped.
                if (cellType == 0) {
                    // behot_time arrives in seconds as a double and is stored in milliseconds; for
                    // example, 1.5 becomes 1500.
                    long behotTime = (long) (obj.optDouble("behot_time") * 1000.0d);
                    CellRef ref = new CellRef(cellType, cellRef.category, cellRef.listCategory, behotTime);
                    extractArticle(ref, obj);
                    refList.add(ref);
                }
            }
            cellRef.items = refList;
            cellRef.loadMoreCategory = jsonObject.optString("loadmore_category");
            // Sub-style 3 needs at least three children; with fewer it falls back to 2.
            if (cellRef.subStyle == 3 && refList.size() < 3) {
                cellRef.subStyle = 2;
            }
        } catch (Exception e) {
        }
        cellRef.cellKey = cellRef.category + "-" + cellRef.cellType + "-" + cellRef.id;
        cellRef.extraData = orgString;
        return true;
    }

    public static boolean parseProfiles(CellRef cellRef, JSONObject jsonObject) {
        if (cellRef == null || jsonObject == null) {
            return false;
        }
        String orgString = jsonObject.toString();
        List<ProfileInfoModel> list = null;
        try {
            cellRef.id = jsonObject.optLong("id");
            cellRef.title = jsonObject.optString("title");
            cellRef.logExtra = jsonObject.optString("log_extra");
            list = (List) GsonHolder.getGson().fromJson(jsonObject.optString("items"), new TypeToken<List<ProfileInfoModel>>() {
            }.getType());
        } catch (Exception e) {
        }
        // Missing or malformed items give a null list and a false result; id and title have
        // already been set, but no key is assigned.
        if (list == null) {
            return false;
        }
        cellRef.profiles = list;
        cellRef.cellKey = cellRef.category + "-" + cellRef.cellType + "-" + cellRef.id;
        cellRef.extraData = orgString;
        return true;
    }

    public static boolean parseSubCells(CellRef cellRef, JSONObject jsonObject) {
        if (cellRef == null || jsonObject == null) {
            return false;
        }
        String orgString = jsonObject.toString();
        List<CellRef> refList = new ArrayList<>();
        try {
            cellRef.id = jsonObject.optLong("id");
            cellRef.title = jsonObject.optString("title");
            cellRef.logExtra = jsonObject.optString("log_extra");
            cellRef.categoryParameter = jsonObject.optString("category_parameter");
            cellRef.loadMoreCategory = jsonObject.optString("loadmore_category");
            JSONArray array = jsonObject.optJSONArray("items");
            for (int i = 0; i < array.length(); i++) {
                // Each child inherits the parent's category, list category and behotTime. Because
                // keepData is true, its common fields are also copied into its own extraData.
                CellRef ref = new CellRef(0, cellRef.category, cellRef.listCategory, cellRef.behotTime);
                extractArticle(ref, array.getJSONObject(i));
                extractCommonFields(ref, array.getJSONObject(i), true);
                refList.add(ref);
            }
        } catch (Exception e) {
            // Any failure, including a missing items array, discards the partial child list and
            // leaves cellList unchanged.
            return false;
        }
        cellRef.cellList = refList;
        cellRef.cellKey = cellRef.category + "-" + cellRef.cellType + "-" + cellRef.id;
        cellRef.extraData = orgString;
        return true;
    }

    public static boolean parseSubCellsCompat(CellRef cellRef, JSONObject jsonObject) {
        // Cell types 30 and 70 share the sub-cell format, so they are routed here.
        return parseSubCells(cellRef, jsonObject);
    }

    public static boolean extractArticle(CellRef cellRef, JSONObject jsonObject) {
        if (cellRef == null || jsonObject == null) {
            return false;
        }
        if (cellRef.cellType != 0) {
            return false;
        }
        try {
            long groupId = jsonObject.optLong("group_id");
            long itemId = jsonObject.optLong("item_id");
            int aggrType = jsonObject.optInt("aggr_type");
            // Without a positive group id there is no article to build and no key to dedupe on, so
            // the cell is rejected.
            if (groupId <= 0) {
                return false;
            }
            Article article = new Article(groupId, itemId, aggrType);
            article.updateFromJson(BaseApplication.getInstance(), jsonObject, AppData.getInstance().getCurrentLocale());
            cellRef.article = article;
            cellRef.listStyle = article.mListStyle;
            cellRef.cellKey = article.mGroupId + "-" + cellRef.category;
            cellRef.userRepinTime = article.mUserRepinTime;
            cellRef.title = article.mTitle;
            if (article.mListFields != null) {
                cellRef.listFieldA = article.mListFields.tip;
                cellRef.listFieldB = article.mListFields.titleHighlight;
                cellRef.listFieldC = article.mListFields.abstractHighlight;
            }
            cellRef.logExtra = jsonObject.optString("log_extra");
            cellRef.actionExtra = jsonObject.optString("action_extra");
            // The values are batched into one map so extraData is parsed and reserialized once
            // instead of once per key.
            Map<String, Object> map = new HashMap<>();
            map.put("list_style", Integer.valueOf(cellRef.listStyle));
            map.put("action_extra", cellRef.actionExtra);
            map.put("log_extra", cellRef.logExtra);
            if (cellRef.article != null) {
                map.put("log_pb", cellRef.article.mLogPb);
            }
            appendExtraDataMap(cellRef, map);
            // For styles the card data model supports, the list-style binder's result decides
            // success; all other styles succeed once the article is built.
            if (AbsCardDataModel.Companion.isSupported(cellRef.listStyle)) {
                return parseExtra(cellRef, jsonObject);
            }
            return true;
        } catch (Exception e) {
            Logger.warn("CellRef", "exception in extractArticle : " + e.toString(), e);
            CrashReporter.logException(e);
            return false;
        }
    }

    private static boolean extractLogExtra(CellRef cellRef, JSONObject jsonObject, boolean keepData) {
        if (cellRef == null || jsonObject == null) {
            return false;
        }
        if (jsonObject.has("log_extra")) {
            cellRef.logExtra = jsonObject.optString("log_extra");
            if (keepData) {
                appendExtraData(cellRef, "log_extra", cellRef.logExtra);
            }
        }
        // log_pb is stored on the article, so it is ignored when the cell has no article.
        if (jsonObject.has("log_pb") && cellRef.article != null) {
            cellRef.article.mLogPb = jsonObject.optString("log_pb");
            if (keepData) {
                appendExtraData(cellRef, "log_pb", cellRef.article.mLogPb);
            }
        }
        return true;
    }

    private static boolean extractLabel(CellRef cellRef, JSONObject jsonObject, boolean keepData) {
        if (cellRef == null || jsonObject == null) {
            return false;
        }
        // label is itself a JSON string holding style and text. If it fails to parse, all three
        // label fields are cleared, and the null label is then skipped by appendExtraData.
        if (jsonObject.has("label")) {
            cellRef.label = jsonObject.optString("label");
            try {
                if (!StringUtils.isEmpty(cellRef.label)) {
                    JSONObject labelObject = new JSONObject(cellRef.label);
                    cellRef.labelStyle = labelObject.optInt("style");
                    cellRef.labelText = labelObject.optString("text");
                }
            } catch (Exception e) {
                cellRef.label = null;
                cellRef.labelStyle = 0;
                cellRef.labelText = null;
            }
            if (keepData) {
                appendExtraData(cellRef, "label", cellRef.label);
            }
        }
        return true;
    }

    private static boolean extractGalleryMark(CellRef cellRef, JSONObject jsonObject, boolean keepData) {
        if (cellRef == null || jsonObject == null) {
            return false;
        }
        if (jsonObject.has("gallery_mark")) {
            cellRef.galleryMark = jsonObject.optString("gallery_mark");
            if (keepData) {
                appendExtraData(cellRef, "gallery_mark", cellRef.galleryMark);
            }
        }
        return true;
    }

    private static boolean extractImageMark(CellRef cellRef, JSONObject jsonObject, boolean keepData) {
        if (cellRef == null || jsonObject == null) {
            return false;
        }
        if (jsonObject.has("image_mark")) {
            cellRef.imageMark = jsonObject.optString("image_mark");
            if (keepData) {
                appendExtraData(cellRef, "image_mark", cellRef.imageMark);
            }
        }
        return true;
    }

    private static boolean extractVideoStyle(CellRef cellRef, JSONObject jsonObject, boolean keepData) {
        if (cellRef == null || jsonObject == null) {
            return false;
        }
        // Always assigned: a missing key yields 2, unlike the mark fields, which stay untouched
        // when their key is absent.
        cellRef.videoStyle = jsonObject.optInt("video_style", 2);
        if (keepData) {
            appendExtraData(cellRef, "video_style", Integer.valueOf(cellRef.videoStyle));
        }
        return true;
    }

    private static boolean extractListStyle(CellRef cellRef, JSONObject jsonObject, boolean keepData) {
        if (cellRef == null || jsonObject == null) {
            return false;
        }
        int listStyle = jsonObject.optInt("list_style", -1);
        // Only non-negative styles overwrite, so a missing or -1 list_style keeps the style the
        // article set.
        if (listStyle >= 0) {
            cellRef.listStyle = listStyle;
            if (keepData) {
                appendExtraData(cellRef, "list_style", Integer.valueOf(cellRef.listStyle));
            }
        }
        return true;
    }

    private static boolean extractFavorListStyle(CellRef cellRef, JSONObject jsonObject, boolean keepData) {
        if (cellRef == null || jsonObject == null) {
            return false;
        }
        // With keepData the current value is saved without reading the JSON; only the re-read path
        // (keepData false) takes it from the JSON, defaulting to -1.
        if (keepData) {
            appendExtraData(cellRef, "favor_list_style", Integer.valueOf(cellRef.favorListStyle));
        } else {
            cellRef.favorListStyle = jsonObject.optInt("favor_list_style", -1);
        }
        return true;
    }

    private static boolean extractListPlay(CellRef cellRef, JSONObject jsonObject, boolean keepData) {
        if (cellRef == null || jsonObject == null) {
            return false;
        }
        try {
            JSONObject videoObj;
            // Raw server JSON nests list_play inside video, while the flattened extraData stores
            // it at top level. That is why the keepData false path reads the top-level key.
            if (keepData) {
                videoObj = jsonObject.optJSONObject("video");
                if (videoObj != null) {
                    cellRef.listPlay = videoObj.optBoolean("list_play", false);
                    appendExtraData(cellRef, "list_play", Boolean.valueOf(cellRef.listPlay));
                }
            } else {
                cellRef.listPlay = jsonObject.optBoolean("list_play", false);
            }
            return true;
        } catch (Exception e) {
            cellRef.listPlay = false;
            return false;
        }
    }

    public static boolean extractCommonFields(CellRef cellRef, JSONObject jsonObject, boolean keepData) {
        if (cellRef == null || jsonObject == null) {
            return false;
        }
        extractLogExtra(cellRef, jsonObject, keepData);
        extractLabel(cellRef, jsonObject, keepData);
        extractVideoStyle(cellRef, jsonObject, keepData);
        extractListPlay(cellRef, jsonObject, keepData);
        extractGalleryMark(cellRef, jsonObject, keepData);
        // List style is settled before parseExtra runs last, so the binder sees the final style.
        // The sub-extractors' return values are ignored.
        extractListStyle(cellRef, jsonObject, keepData);
        extractFavorListStyle(cellRef, jsonObject, keepData);
        extractImageMark(cellRef, jsonObject, keepData);
        parseExtra(cellRef, jsonObject);
        return true;
    }

    public static boolean parseExtra(CellRef cellRef, JSONObject jsonObject) {
        return FeedItemBinder.bindListStyle(cellRef, jsonObject);
    }

    public static boolean isSupportedStyle(int listStyle) {
        // Example: style 11 is found at index 2. A style outside the table yields a negative index
        // and false.
        return Arrays.binarySearch(listStyles, listStyle) >= 0;
    }

    public static boolean parseByType(CellRef cellRef, JSONObject jsonObject) {
        if (cellRef == null || jsonObject == null) {
            return false;
        }
        boolean parsed = false;
        try {
            switch (cellRef.cellType) {
                case 4:
                    parsed = parsePgc(cellRef, jsonObject, false);
                    break;
                case 5:
                    cellRef.adId = jsonObject.optLong("ad_id");
                    parsed = parseAd(cellRef, jsonObject, false, false);
                    break;
                case 11:
                    parsed = parseFeedBlock(cellRef, jsonObject, false);
                    break;
                case 21:
                    parsed = parseSubCells(cellRef, jsonObject);
                    break;
                case 30:
                    parsed = parseSubCellsCompat(cellRef, jsonObject);
                    break;
                case 50:
                    parsed = parseProfiles(cellRef, jsonObject);
                    break;
                case 70:
                    parsed = parseSubCellsCompat(cellRef, jsonObject);
                    break;
                default:
                    // Types without a built-in parser are looked up in the registry, which decides
                    // the result.
                    parsed = ParserRegistry.applyParser(cellRef.cellType, cellRef, jsonObject);
                    break;
            }
        } catch (Exception e) {
            Logger.error("CellRef", "exception in extractOther" + e.toString());
            // A parser exception returns here and skips the common fields.
            return false;
        }
        // Common fields are read even when the type parser returned false, so a rejected cell
        // still gets its label and style fields.
        extractCommonFields(cellRef, jsonObject, false);
        return parsed;
    }

    public static void copyFrom(CellRef to, CellRef from) {
        // Copies field references, so lists, maps and images end up shared between the two cells.
        // id, cellKey, cellType, category and article are left untouched.
        if (to == from || to == null || from == null) {
            return;
        }
        to.behotTime = from.behotTime;
        to.listFieldA = from.listFieldA;
        to.adId = from.adId;
        to.extraInfo = from.extraInfo;
        to.tagList = from.tagList;
        to.logInfo = from.logInfo;
        to.imageUrls = from.imageUrls;
        to.secondaryText = from.secondaryText;
        to.listFieldB = from.listFieldB;
        to.listFieldC = from.listFieldC;
        to.tag = from.tag;
        to.extraFlags = from.extraFlags;
        to.logExtra = from.logExtra;
        to.actionExtra = from.actionExtra;
        to.extraCount = from.extraCount;
        to.extraData = from.extraData;
        to.flags = from.flags;
        to.minItemCount = from.minItemCount;
        to.imageInfo = from.imageInfo;
        to.middleImage = from.middleImage;
        to.labelText = from.labelText;
        to.labelStyle = from.labelStyle;
        to.label = from.label;
        to.galleryMark = from.galleryMark;
        to.imageMark = from.imageMark;
        to.videoStyle = from.videoStyle;
        to.listPlay = from.listPlay;
        to.extraTime = from.extraTime;
        to.viewCount = from.viewCount;
        to.listStyle = from.listStyle;
        to.favorListStyle = from.favorListStyle;
        to.pendingParse = from.pendingParse;
        to.cellList = from.cellList;
        to.buzzData = from.buzzData;
        to.extensions = from.extensions;
        to.buzzExtra = from.buzzExtra;
    }

    public long getUserRepinTime() {
        // A missing article or a non-positive time both read as 0.
        if (this.article == null || this.article.mUserRepinTime <= 0) {
            return 0;
        }
        return this.article.mUserRepinTime;
    }

    public boolean isArticleCell() {
        return this.cellType == 0;
    }

    public boolean isItemCell() {
        return this.cellType == 0;
    }

    public boolean isAdCell() {
        return this.cellType == 5;
    }

    public boolean isPlayable() {
        return this.article != null && this.article.hasVideo();
    }

    @Deprecated
    public static void appendExtraData(CellRef cellRef, String key, Object value) {
        // A null value or empty key is a no-op. Invalid existing extraData throws inside the try
        // and leaves extraData unchanged. Each call reparses and reserializes the whole string.
        if (cellRef == null || StringUtils.isEmpty(key) || value == null) {
            return;
        }
        String extraData = cellRef.extraData;
        JSONObject jsonObject = null;
        try {
            if (!StringUtils.isEmpty(extraData)) {
                jsonObject = new JSONObject(extraData);
            }
            if (jsonObject == null) {
                jsonObject = new JSONObject();
            }
            jsonObject.put(key, value);
            cellRef.extraData = jsonObject.toString();
        } catch (JSONException e) {
            Logger.debug("CellRef", "exception in appendExtraData : " + e.toString());
        }
    }

    public static void appendExtraDataMap(CellRef cellRef, Map<String, Object> map) {
        if (cellRef == null) {
            return;
        }
        String extraData = cellRef.extraData;
        JSONObject jsonObject = null;
        try {
            if (!TextUtils.isEmpty(extraData)) {
                jsonObject = new JSONObject(extraData);
            }
            if (jsonObject == null) {
                jsonObject = new JSONObject();
            }
            // A failing entry is logged and skipped, and the remaining entries are still written.
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                try {
                    jsonObject.put(entry.getKey(), entry.getValue());
                } catch (JSONException e) {
                    Logger.warn("CellRef", "appExtraData", e);
                }
            }
            cellRef.extraData = jsonObject.toString();
        } catch (JSONException e2) {
            Logger.warn("CellRef", "appExtraData", e2);
        }
    }

    public long getAdId() {
        if (this.adId > 0) {
            return this.adId;
        }
        return 0;
    }

    public void markRead(long readTimeStamp) {
        // Non-positive stamps are ignored and nothing is written to extraData.
        if (readTimeStamp > 0) {
            this.readTimeStamp = readTimeStamp;
            appendExtraData(this, "read_time_stamp", String.valueOf(System.currentTimeMillis()));
        }
    }

    static {
        // Kept in ascending order for the binary search in isSupportedStyle; the static block also
        // builds the comma-joined text form.
        int[] iArr = new int[9];
        iArr[0] = 4;
        iArr[1] = 5;
        iArr[2] = 11;
        iArr[3] = 21;
        iArr[4] = 30;
        iArr[5] = 50;
        iArr[6] = 70;
        iArr[7] = 90;
        iArr[8] = 204;
        listStyles = iArr;
        listStylesText = joinStyles(listStyles);
    }

    public boolean isPinned() {
        // Tests bit value 8. For example, the default flags 9 (binary 1001) give 8, so the cell is
        // pinned.
        return (this.flags & 8) > 0;
    }

    public static String joinStyles(int[] ints) {
        if (ints == null || ints.length == 0) {
            return "";
        }
        // Boxing is needed because TextUtils.join takes objects; for example, 4, 5 and 11 join to
        // "4,5,11".
        Integer[] integers = new Integer[ints.length];
        for (int i = 0; i < ints.length; i++) {
            integers[i] = Integer.valueOf(ints[i]);
        }
        return TextUtils.join(",", integers);
    }

    public boolean isPgcCell() {
        return this.cellType == 4;
    }

    public static boolean parsePgc(CellRef cellRef, JSONObject jsonObject, boolean isFromDetail) {
        if (cellRef == null || jsonObject == null || !cellRef.isPgcCell()) {
            return false;
        }
        cellRef.id = jsonObject.optLong("id");
        if (cellRef.id <= 0) {
            return false;
        }
        // The key and raw JSON are set before the panel is validated, so a cell rejected below
        // still keeps them.
        cellRef.cellKey = cellRef.id + "-" + cellRef.category;
        cellRef.extraData = jsonObject.toString();
        PanelData info = new PanelData();
        info.extractFields(jsonObject, isFromDetail);
        if (!PanelData.isValid(info)) {
            return false;
        }
        cellRef.pgcInfo = info;
        return true;
    }

    @SuppressWarnings("unchecked")
    public <T extends PrefKey> T getExtension(Class<T> clazz) {
        if (clazz == null) {
            return null;
        }
        // Lookup is by exact class: an extension stored under a subclass is not found when asked
        // for by its supertype.
        PrefKey extActual = this.extensions.get(clazz);
        if (extActual == null || !clazz.isInstance(extActual)) {
            return null;
        }
        return (T) extActual;
    }

    public void addExtension(PrefKey pref) {
        if (pref != null) {
            this.extensions.put(pref.getClass(), pref);
        }
    }

    public static boolean isSpecialStyle(int listStyle) {
        return listStyle == 34 || listStyle == 32 || listStyle == 35 || listStyle == 36;
    }
}
