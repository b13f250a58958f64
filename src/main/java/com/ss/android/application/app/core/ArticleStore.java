package com.ss.android.application.app.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bytedance.common.utility.Logger;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.detail.DetailData;
import com.ss.android.application.article.detail.DetailImage;
import com.ss.android.application.article.detail.DetailState;
import com.ss.android.coremodel.ItemType;
import com.ss.android.coremodel.SpipeItem;
import com.ss.android.framework.image.ImageInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The app's article store: the articles the feeds and detail pages saw, with the user's state on
 * them (digg, bury, repin, dislike, comment count) and the detail content that was fetched, in
 * the SQLite database "article_store.db" beside the action and impression tables that
 * ActionDbHelper queues into. Articles and details read once stay in memory, and so do the cells
 * of each category's feed that was saved here.
 */
public class ArticleStore extends ActionDbHelper {
    private static final String TAG = "ArticleStore";
    private static final String DB_NAME = "article_store.db";
    private static final String TABLE_ARTICLE = "article";
    private static final String[] ARTICLE_COLUMNS = {"item_id", "group_item_id", "aggr_type", "tag", "user_digg",
            "user_bury", "digg_count", "bury_count", "user_repin", "user_repin_time", "repin_count", "user_dislike",
            "comment_count", "article_type", "content", "detail_time", "detail_timeout"};

    private static ArticleStore instance;

    private final Map<String, Article> articles = new HashMap<>();
    private final Map<String, DetailData> details = new HashMap<>();
    private final Map<String, List<CellRef>> feeds = new HashMap<>();

    private final ActionTypeHandler<Article> articleHandler = new ActionTypeHandler<Article>() {
        @Override
        public Article fromCursor(Cursor cursor) {
            Article article = new Article(cursor.getLong(0), cursor.getLong(1), cursor.getInt(2));
            article.mTag = cursor.getString(3);
            article.mUserDigg = cursor.getInt(4) > 0;
            article.mUserBury = cursor.getInt(5) > 0;
            article.mDiggCount = cursor.getInt(6);
            article.mBuryCount = cursor.getInt(7);
            article.mUserRepin = cursor.getInt(8) > 0;
            article.mUserRepinTime = cursor.getLong(9);
            article.mRepinCount = cursor.getInt(10);
            article.mUserDislike = cursor.getInt(11) > 0;
            article.mCommentCount = cursor.getInt(12);
            article.mArticleType = cursor.getInt(13);
            article.mContent = cursor.getString(14);
            article.mContentLoaded = article.mContent != null && !article.mContent.isEmpty();
            return article;
        }

        @Override
        public String[] getColumns() {
            return ARTICLE_COLUMNS;
        }

        @Override
        public String getTableName() {
            return TABLE_ARTICLE;
        }

        @Override
        public boolean supportsDislike() {
            return true;
        }

        @Override
        public boolean usesTag() {
            return false;
        }
    };

    protected ArticleStore(Context context) {
        super(context);
    }

    public static synchronized ArticleStore getInstance() {
        if (instance == null) {
            instance = new ArticleStore(BaseApplication.getInstance());
        }
        return instance;
    }

    /** Closes the database when the app leaves its main page; the next getInstance opens it again. */
    public static synchronized void release() {
        if (instance != null) {
            instance.closeDatabase();
            instance = null;
        }
    }

    @Override
    protected SQLiteDatabase openDatabase(Context context) {
        try {
            return new OpenHelper(context).getWritableDatabase();
        } catch (Exception e) {
            Logger.d(TAG, "open " + DB_NAME + " failed: " + e);
            return null;
        }
    }

    @Override
    protected ActionTypeHandler<?> getTypeHandler(ItemType itemType) {
        return itemType == null || itemType == ItemType.ARTICLE ? articleHandler : null;
    }

    @Override
    protected ContentValues buildContentValues(SpipeItem item, boolean flag) {
        ContentValues values = new ContentValues();
        values.put("item_id", item.mGroupId);
        values.put("group_item_id", item.mItemId);
        values.put("aggr_type", item.mAggrType);
        values.put("tag", item.mTag);
        values.put("user_digg", boolToInt(item.mUserDigg));
        values.put("user_bury", boolToInt(item.mUserBury));
        values.put("digg_count", item.mDiggCount);
        values.put("bury_count", item.mBuryCount);
        values.put("user_repin", boolToInt(item.mUserRepin));
        values.put("user_repin_time", item.mUserRepinTime);
        values.put("repin_count", item.mRepinCount);
        values.put("user_dislike", boolToInt(item.mUserDislike));
        values.put("comment_count", item.mCommentCount);
        if (item instanceof Article) {
            Article article = (Article) item;
            values.put("article_type", article.mArticleType);
            // With flag the detail content is written too; without it a stored content stays.
            if (flag) {
                values.put("content", article.mContent);
            }
        }
        return values;
    }

    private static String keyOf(SpipeItem item) {
        return Article.getItemKey(item.mGroupId, item.mItemId);
    }

    private static String[] keyArgs(long groupId, long itemId) {
        return new String[]{String.valueOf(groupId), String.valueOf(itemId)};
    }

    /** Writes the article's row: inserted, or its state columns replaced. */
    private synchronized long writeArticle(Article article, boolean withContent) {
        if (article == null || !ensureDatabase()) {
            return -1;
        }
        ContentValues values = buildContentValues(article, withContent);
        int updated = database.update(TABLE_ARTICLE, values, "item_id=? AND group_item_id=?",
                keyArgs(article.mGroupId, article.mItemId));
        if (updated > 0) {
            return updated;
        }
        return database.insert(TABLE_ARTICLE, null, values);
    }

    private synchronized Article readArticle(long groupId, long itemId) {
        if (!ensureDatabase()) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = database.query(TABLE_ARTICLE, ARTICLE_COLUMNS, "item_id=? AND group_item_id=?",
                    keyArgs(groupId, itemId), null, null, null, "1");
            return cursor.moveToFirst() ? articleHandler.fromCursor(cursor) : null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public synchronized void saveArticle(Article article) {
        if (article == null) {
            return;
        }
        articles.put(keyOf(article), article);
        writeArticle(article, article.mContentLoaded);
    }

    public void storeArticle(Article article) {
        saveArticle(article);
    }

    public void updateArticle(Article article) {
        saveArticle(article);
    }

    public void saveCellRef(CellRef cellRef) {
        if (cellRef == null) {
            return;
        }
        synchronized (this) {
            if (cellRef.category != null) {
                List<CellRef> cells = feeds.get(cellRef.category);
                if (cells == null) {
                    cells = new ArrayList<>();
                    feeds.put(cellRef.category, cells);
                }
                if (!cells.contains(cellRef)) {
                    cells.add(cellRef);
                }
            }
        }
        saveArticle(cellRef.article);
    }

    public void updateCellRef(CellRef cellRef) {
        saveCellRef(cellRef);
    }

    /** The stored article with the key of the one given, or null. */
    public synchronized Article getArticle(Article key) {
        if (key == null) {
            return null;
        }
        Article cached = articles.get(keyOf(key));
        if (cached != null) {
            return cached;
        }
        Article stored = readArticle(key.mGroupId, key.mItemId);
        if (stored != null) {
            articles.put(keyOf(stored), stored);
        }
        return stored;
    }

    /** The item's article from memory, or with fromDB from the database when memory has none. */
    public synchronized Article queryArticle(SpipeItem item, boolean fromDB) {
        if (item == null) {
            return null;
        }
        Article cached = articles.get(keyOf(item));
        if (cached != null || !fromDB) {
            return cached;
        }
        return getArticle(new Article(item.mGroupId, item.mItemId, item.mAggrType));
    }

    /** Drops the article from memory, so the next read takes it from the database. */
    public synchronized void refreshArticle(Article article) {
        if (article != null) {
            articles.remove(keyOf(article));
            details.remove(keyOf(article));
        }
    }

    public synchronized void deleteArticle(Article article) {
        if (article == null) {
            return;
        }
        refreshArticle(article);
        if (ensureDatabase()) {
            database.delete(TABLE_ARTICLE, "item_id=? AND group_item_id=?", keyArgs(article.mGroupId, article.mItemId));
        }
    }

    public synchronized void updateCommentCount(long groupId, long itemId, int commentCount) {
        Article cached = articles.get(Article.getItemKey(groupId, itemId));
        if (cached != null) {
            cached.mCommentCount = commentCount;
        }
        if (ensureDatabase()) {
            ContentValues values = new ContentValues();
            values.put("comment_count", commentCount);
            database.update(TABLE_ARTICLE, values, "item_id=? AND group_item_id=?", keyArgs(groupId, itemId));
        }
    }

    /** Writes the article a detail page loaded (the one its state names) with what the page changed on it. */
    public synchronized void updateArticleInfo(DetailState state) {
        if (state == null) {
            return;
        }
        Article cached = articles.get(Article.getItemKey(state.groupId, state.itemId));
        if (cached != null) {
            writeArticle(cached, false);
        }
    }

    public void saveDetailState(DetailState state) {
        updateArticleInfo(state);
    }

    /**
     * Keeps the fetched detail (content, images, source) of the article for timeoutDays days from
     * time (0: no end). Returns the row written, or -1 when nothing could be stored.
     */
    public synchronized long saveArticleDetail(Article article, String logExtra, List<ImageInfo> images,
                                               List<ImageInfo> gallery, List<DetailImage> relatedImages,
                                               String detailSource, long time, long timeoutDays) {
        if (article == null) {
            return -1;
        }
        DetailData detail = new DetailData();
        detail.article = article;
        detail.logExtra = logExtra;
        detail.images = images;
        detail.gallery = gallery;
        detail.relatedImages = relatedImages;
        detail.detailSource = detailSource;
        detail.groupId = article.mGroupId;
        detail.itemId = article.mItemId;
        detail.aggrType = article.mAggrType;
        detail.isLoaded = article.mDeleted;
        details.put(keyOf(article), detail);
        articles.put(keyOf(article), article);
        long row = writeArticle(article, true);
        if (row > 0 && ensureDatabase()) {
            ContentValues values = new ContentValues();
            values.put("content", logExtra);
            values.put("detail_time", time);
            values.put("detail_timeout", TimeUnit.DAYS.toMillis(timeoutDays));
            database.update(TABLE_ARTICLE, values, "item_id=? AND group_item_id=?",
                    keyArgs(article.mGroupId, article.mItemId));
        }
        return row;
    }

    /**
     * The stored detail of the article; one older than the timeout it was saved with is returned
     * only with allowExpired.
     */
    public synchronized DetailData queryArticleDetail(Article article, boolean allowExpired) {
        if (article == null) {
            return null;
        }
        DetailData detail = details.get(keyOf(article));
        if (detail != null) {
            return detail;
        }
        if (!ensureDatabase()) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = database.query(TABLE_ARTICLE, new String[]{"detail_time", "detail_timeout"},
                    "item_id=? AND group_item_id=? AND content IS NOT NULL",
                    keyArgs(article.mGroupId, article.mItemId), null, null, null, "1");
            if (!cursor.moveToFirst()) {
                return null;
            }
            long time = cursor.getLong(0);
            long timeout = cursor.getLong(1);
            if (!allowExpired && timeout > 0 && System.currentTimeMillis() - time > timeout) {
                return null;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Article stored = getArticle(article);
        if (stored == null) {
            return null;
        }
        detail = new DetailData();
        detail.article = stored;
        detail.groupId = stored.mGroupId;
        detail.itemId = stored.mItemId;
        detail.aggrType = stored.mAggrType;
        detail.logExtra = stored.mContent;
        detail.isLoaded = stored.mDeleted;
        details.put(keyOf(stored), detail);
        return detail;
    }

    public DetailData getDetail(Article article, boolean allowExpired) {
        return queryArticleDetail(article, allowExpired);
    }

    public DetailData getArticleDetail(Article article, boolean allowExpired) {
        return queryArticleDetail(article, allowExpired);
    }

    /** The stored article's type (how its detail opens); 0 when it is not stored. */
    public int getDetailLinkType(Article key) {
        Article stored = getArticle(key);
        return stored != null ? stored.mArticleType : 0;
    }

    /** Keeps a value of an item's state (its type, the item's key, the state's key). */
    public synchronized void saveItemState(int type, String itemKey, String key, String value) {
        if (itemKey == null || !ensureDatabase()) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("item_key", itemKey);
        values.put("state_key", key);
        values.put("state_value", value);
        database.insertWithOnConflict("item_state", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Forgets the category's saved cells, so its feed is loaded anew. */
    public synchronized void refreshCategory(String category) {
        if (category != null) {
            feeds.remove(category);
        }
    }

    public void removeCachedFeed(String category) {
        refreshCategory(category);
    }

    /** Forgets the articles, details and feeds held in memory (the signed-in account changed). */
    public synchronized void clearCache() {
        articles.clear();
        details.clear();
        feeds.clear();
    }

    private static final class OpenHelper extends SQLiteOpenHelper {
        OpenHelper(Context context) {
            super(context, DB_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE article (item_id INTEGER, group_item_id INTEGER, aggr_type INTEGER, tag TEXT,"
                    + " user_digg INTEGER DEFAULT 0, user_bury INTEGER DEFAULT 0, digg_count INTEGER DEFAULT 0,"
                    + " bury_count INTEGER DEFAULT 0, user_repin INTEGER DEFAULT 0, user_repin_time INTEGER DEFAULT 0,"
                    + " repin_count INTEGER DEFAULT 0, user_dislike INTEGER DEFAULT 0, comment_count INTEGER DEFAULT 0,"
                    + " article_type INTEGER DEFAULT 0, content TEXT, detail_time INTEGER DEFAULT 0,"
                    + " detail_timeout INTEGER DEFAULT 0, PRIMARY KEY (item_id, group_item_id))");
            db.execSQL("CREATE TABLE item_action (item_id INTEGER, group_item_id INTEGER, aggr_type INTEGER,"
                    + " action INTEGER, timestamp INTEGER, target_type INTEGER, ext_json TEXT)");
            db.execSQL("CREATE TABLE item_action_v3 (group_id INTEGER, item_id INTEGER, aggr_type INTEGER,"
                    + " action TEXT, target_type INTEGER, timestamp INTEGER, extra_data TEXT)");
            db.execSQL("CREATE TABLE impression (key_name TEXT, list_type INTEGER, impression TEXT,"
                    + " session_id INTEGER, extra TEXT)");
            db.execSQL("CREATE TABLE item_state (type INTEGER, item_key TEXT, state_key TEXT, state_value TEXT,"
                    + " PRIMARY KEY (type, item_key, state_key))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
