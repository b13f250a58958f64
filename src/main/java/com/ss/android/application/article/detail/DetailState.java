package com.ss.android.application.article.detail;

import com.ss.android.application.article.ad.model2.AdItem;
import com.ss.android.application.article.ad.model2.VideoAdItem;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.subscribe.SourceSubscription;

import java.util.ArrayList;
import java.util.List;

/**
 * State for one detail page, keyed by groupId and itemId, which are final. The positions start at
 * -1 to mean "not placed".
 */
public class DetailState {
    public boolean isInitialized = false;
    public int errorCode = 0;
    public boolean isLoading;
    public boolean isRefreshing = false;
    public DetailItemList itemList;
    public String logExtra;
    public final long groupId;
    public final long itemId;
    public int aggrType;
    public boolean hasNext;
    public boolean hasComments;
    public boolean hasRelated;
    /** The digg button is shown; related items past relatedShowLimit (0: none) are not. */
    public boolean diggEnabled = true;
    public int relatedShowLimit;
    /** The article's counts and urls as the info request gave them; -1 and null when it gave none. */
    public int viewCount = -1;
    public int recommendCount = -1;
    public int readCount = -1;
    public int likeCount = -1;
    public String shareUrl;
    public String displayUrl;
    public String displayTitle;
    /** The article's source, and whether the user follows it. */
    public SourceSubscription source;
    public boolean subscribed;
    /** The article was deleted; comments are banned; its toolbar style; its video may be shared as a download. */
    public boolean deleted;
    public boolean banComment;
    public int toolbarStyle;
    public boolean enableVideoShareDownload;
    public int loadCount = 0;
    public int scrollOffset = 0;
    public int itemCount = 0;
    /**
     * -1 means no position is recorded yet, and the same holds for the positions that follow.
     */
    public int lastPosition = -1;
    public int adPosition = -1;
    public int topPosition = -1;
    public int bottomPosition = -1;
    public int relatedPosition = -1;
    public boolean isVideo;
    public boolean isFavorite;
    public boolean isDigged;
    public int diggCount;
    public boolean userDigg;
    public boolean userBury;
    public int buryCount;
    public AdItem topAdData;
    public AdItem bottomAdData;
    public SourceSubscription adFeedback;
    public boolean isPaused = false;
    public int viewType = -1;
    public long startTime;
    // When the GIF detail last loaded this info; older than ten minutes counts as stale.
    public long loadTime;
    public String sourceTitle = null;
    public String sourceUrl = null;
    public String shareText = null;
    public String subtitle = null;
    public String shareImageUrl;
    public String tagName = null;
    public boolean isSharing = false;
    public int shareCount = 0;
    public int digCount = 0;
    public String actionUrl = null;
    public List<Article> recommendArticles;
    public String categoryName = null;
    /**
     * Final, so it is cleared and refilled in place rather than replaced.
     */
    public final List<ArticleDetailInfo> relatedArticles = new ArrayList<ArticleDetailInfo>();
    public String category;
    public VideoAdItem adInfo;
    public boolean isAdShown;

    public DetailState(long groupId, long itemId) {
        this.groupId = groupId;
        this.itemId = itemId;
    }
}
