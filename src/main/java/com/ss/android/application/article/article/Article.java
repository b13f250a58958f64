/*
 * Models one feed item and moves it between three forms: the server JSON read by updateFromJson, a
 * persisted snapshot string in mExtJson written by appendExtraData and read back by
 * parseExtraData, and another Article merged in through copyFrom. Nested objects such as comments,
 * images, video, author, subscription, ads and topic lists go through private helpers that keep
 * the raw JSON string beside the parsed value, so the snapshot can store the string and rebuild
 * the object later. Predicates on mDetailType, mArticleType and mListStyle then decide how the
 * item is opened and laid out, and the share helpers derive share parameters from the same fields.
 * updateFromJson must fill title, images, author and article url before parseTransCode runs,
 * because the transcode object is built from those values at most once per instance. The static
 * TimeFormatter.DEFAULT is created on first use by either parser and shared by all items.
 */
package com.ss.android.application.article.article;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.common.utility.Logger;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.ss.android.application.BVApplication;
import com.ss.android.application.app.display.DisplaySettings;
import com.ss.android.application.app.event.AppEvents;
import com.ss.android.application.app.nativeprofile.models.ProfileShareSummary;
import com.ss.android.application.article.ad.model2.AdItem;
import com.ss.android.application.article.ad.model2.PreloadAdItem;
import com.ss.android.application.article.comment.CommentItem;
import com.ss.android.application.article.detail.helper.AmpUrlChecker;
import com.ss.android.application.article.dislike.ui.DislikeWord;
import com.ss.android.application.article.share.ArticleShareModel;
import com.ss.android.application.article.share.ShareSummary;
import com.ss.android.application.article.share.base.ShareProvider;
import com.ss.android.application.article.video.PgcPartner;
import com.ss.android.application.article.video.VideoModel;
import com.ss.android.application.subscribe.SourceSubscription;
import com.ss.android.buzz.BuzzArticle;
import com.ss.android.buzz.BuzzTopic;
import com.ss.android.buzz.BuzzAction;
import com.ss.android.buzz.CommentShareSettings;
import com.ss.android.buzz.RichSpan;
import com.ss.android.buzz.UserAuthorInfo;
import com.ss.android.buzz.UserAuthorParser;
import com.ss.android.coremodel.AuthorVerifyInfo;
import com.ss.android.coremodel.ItemType;
import com.ss.android.coremodel.SpipeItem;
import com.ss.android.framework.image.ImageInfo;
import com.ss.android.framework.statistic.CrashReporter;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.framework.statistic.event.AppLogEvent;
import com.ss.android.share.IShareSummary;
import com.ss.android.share.ShareParams;
import com.ss.android.utils.AndroidUtils;
import com.ss.android.utils.GsonHolder;
import com.ss.android.utils.ShiningViewUtils;
import com.ss.android.utils.app.TimeFormatter;
import com.ss.android.utils.kit.string.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Article extends SpipeItem {
  public static final String TAG = "Article";
  /**
   * Values of mArticleType. isWebArticle needs TYPE_SIMPLE_WAP plus a non-empty mArticleUrl, while
   * isTranscodeArticle only checks for TYPE_TRANSCODE; applyDisplaySettings may replace the type
   * with a value taken from DisplaySettings.
   */
  public static final int TYPE_TRANSCODE = 0;
  public static final int TYPE_SIMPLE_WAP = 1;
  /**
   * Values of mDetailType. DETAIL_VIDEO_BUZZ and DETAIL_LOCAL_VIDEO are both 5, so isLocalVideo
   * and isLocalOrH5Video give the same answer for either name; updateFromJson falls back to 1
   * (DETAIL_SMARTVIEW) when detail_type is missing.
   */
  public static final int DETAIL_SINGLE_WEBVIEW = 0;
  public static final int DETAIL_SMARTVIEW = 1;
  public static final int DETAIL_WEBVIEW = 2;
  public static final int DETAIL_VIDEO_BUZZ = 5;
  public static final int DETAIL_LOCAL_VIDEO = 5;
  public static final int DETAIL_H5_VIDEO = 6;
  public static final int DETAIL_GALLERY = 7;
  public static final int DETAIL_UNKNOWN = -1;
  /**
   * Values of mListStyle as sent in list_style. Within this class only 13, 80 and 81 are tested:
   * 13 lets an item without a video object borrow its video size from the large image, and 80 and
   * 81 back isArticleLeft and isGifLeft.
   */
  public static final int LIST_STYLE_ARTICLE_RIGHT = 1;
  public static final int LIST_STYLE_ARTICLE_LIST = 2;
  public static final int LIST_STYLE_ARTICLE_LARGE = 3;
  public static final int LIST_STYLE_ARTICLE_NO = 0;
  public static final int LIST_STYLE_VIDEO_RIGHT = 5;
  public static final int LIST_STYLE_VIDEO_LARGE = 6;
  public static final int LIST_STYLE_VIDEO_LARGE_FOR_YOU = 7;
  public static final int LIST_STYLE_VIDEO_NO = 8;
  public static final int LIST_STYLE_WIDGET = 9;
  public static final int LIST_STYLE_GIF_LARGE_FOR_YOU = 10;
  public static final int LIST_STYLE_GIF_LARGE = 11;
  public static final int LIST_STYLE_GIF_RIGHT = 12;
  public static final int LIST_STYLE_GIF_STATIC = 13;
  public static final int LIST_STYLE_GALLERY_LIST = 14;
  public static final int LIST_STYLE_GALLERY_RIGHT = 15;
  public static final int LIST_STYLE_GALLERY_LARGE = 16;
  public static final int LIST_STYLE_GIF_STATIC_RIGHT = 17;
  public static final int LIST_STYLE_ESSAY = 18;
  public static final int LIST_STYLE_ESSAY_RIGHT = 19;
  public static final int LIST_STYLE_FUNC_DIRECT = 20;
  public static final int LIST_STYLE_STAGGERED = 23;
  public static final int LIST_STYLE_THUMBNAIL_IMAGE = 24;
  public static final int LIST_STYLE_PURE_TEXT = 25;
  public static final int LIST_STYLE_TEXT_AND_IMAGE = 26;
  public static final int LIST_STYLE_DOUBLE_LIST_FEED = 27;
  public static final int LIST_STYLE_DOUBLE_LIST = 28;
  public static final int LIST_STYLE_SHORT_VIDEO_TOPIC = 29;
  public static final int LIST_STYLE_VIDEO_FOLLOW_CARD = 30;
  public static final int LIST_STYLE_PERSON_CARD_GIF = 32;
  public static final int LIST_STYLE_PERSON_CARD_VIDEO = 34;
  public static final int LIST_STYLE_PROFILE_CARD_GIF = 35;
  public static final int LIST_STYLE_PROFILE_CARD_VIDEO = 36;
  public static final int LIST_STYLE_FORUM_CARD_SINGLE_IMAGE = 39;
  public static final int LIST_STYLE_PERSON_CARD_SINGLE_IMAGE = 40;
  public static final int LIST_STYLE_ABEMA_VIDEO_CARD = 46;
  public static final int LIST_STYLE_VIDEO_LARGE_EXPLORE = 61;
  public static final int LIST_STYLE_GIF_LEFT = 81;
  public static final int LIST_STYLE_ARTICLE_LEFT = 80;
  public static final int LIST_STYLE_ARTICLE_LARGE_EXPLORE = 60;
  public static final int LIST_STYLE_GALLERY_LARGE_EXPLORE = 62;
  
  /**
   * Set from outside this class; a value of 1 (TYPE_PROFILE) makes getShareSummary build a profile
   * summary, and any other value builds the article summary.
   */
  public int mWrapType = 0;
  public int mArticleType;
  public int mArticleSubType;
  public String mArticleUrl;
  public String mArticleAltUrl;
  /**
   * Snapshot string written by appendExtraData and read back by parseExtraData; setDetailType and
   * setSmartViewType edit it in place and do nothing at all while it is null.
   */
  public String mExtJson;
  public CommentItem mComment;
  /**
   * Raw JSON of the comment object, kept only when parseComment actually produced a comment, and
   * an empty string otherwise, so it never disagrees with mComment after updateFromJson.
   */
  public String mCommentJson;
  public String mSubjectLabel;
  public int mPreloadWeb = 0;
  public String mAbstract;
  public int mDetailType;
  public int mSmartViewType;
  /**
   * -1 means no style is known. parseExtraData resets it to -1 when the snapshot has no
   * list_style, while updateFromJson stores optInt's 0 when the key is missing.
   */
  public int mListStyle = -1;
  public int mFavorListStyle = -1;
  public String mTitle;
  private String mArticleTagStr;
  public int mToolbarStyle = 0;
  public int mShowDetailOptionButton = 1;
  public long mDisplayTime;
  public boolean mEnablePostPathAd = false;
  public String mDisplayTimeStr;
  /**
   * The parsed list and its raw JSON in mImageList are reset on every updateFromJson and are set
   * together only when at least one ImageInfo parsed.
   */
  public List<ImageInfo> mImageInfoList;
  public String mImageList;
  public boolean mHasImage;
  public String mSource;
  public int mHasRepost = 0;
  public int mRepostDeleted = 0;
  public BuzzArticle repostArticleModel;
  public int repostLevel = 0;
  public long mPublishTime;
  public long mViewCount;
  public boolean showViewCount = true;
  public long mRecommendCount;
  public int mNatantLevel = 0;
  public int mGroupFlags = 0;
  public long mMediaId;
  public String mTcHeadText;
  public long mWebTypeLoadTime = 0L;
  public long mWebTypeTryLoadTime = 0L;
  public boolean mContentLoaded = false;
  public String mContent;
  public long mReadCount;
  public int mGroupSource;
  /**
   * Left-side bottom items with a three-entry default. A non-empty bottom_left_buttons array
   * clears and refills this list in place, and copyFrom assigns the same list object to both
   * items, so refilling one changes the other too.
   */
  public List<String> bottomInfoItems = new ArrayList<>(Arrays.asList(new String[]{"publish-time", "source",
          "comment"}));
  /**
   * Right-side bottom actions, four entries by default. The same refill-in-place and sharing rules
   * as bottomInfoItems apply, but updateFromJson reads bottom_right_buttons only for items that
   * carry a video object.
   */
  public List<String> bottomActions = new ArrayList<>(Arrays.asList(new String[]{"digg", "bury", "comment", "share"}));
  public String lastPublishTimeText = "";
  public long mItemVersion = 0L;
  public long mSubjectGroupId = 0L;
  public int mUserSubscription;
  public boolean mDeleted = false;
  public boolean mDropped = false;
  /**
   * Raw JSON of the stream pre-roll ad, kept beside the parsed ad so appendExtraData can store it
   * and parsePreRollAds can rebuild the ad from the snapshot; mInfoPreRollAdStr plays the same
   * role for the info ad.
   */
  private String mStreamPreRollAdStr;
  public long mWebTcLoadTime = 0L;
  public AdItem mStreamPreRollAd;
  private String mInfoPreRollAdStr;
  public AdItem mInfoPreRollAd;
  public boolean mEnableVideoShareDownload;
  /**
   * Raw top_comments array, kept beside the parsed mGodCommentList; hasGodComments accepts either
   * one being present.
   */
  public String mGodCommentStr;
  public List<CommentItem> mGodCommentList;

  public List<DislikeWord> mBlockWordsList;
  public String mBlockWordsStr;
  public String mMiddleImageJson;
  public String mLargeImageJson;
  public ImageInfo mMiddleImage;
  public ImageInfo mLargeImage;
  /**
   * Fetched lazily from DisplaySettings.getInstance() on the first shouldUseTransCode call that
   * passes the rule checks, then reused by later calls.
   */
  private DisplaySettings settingDisplayModel;
  public List<BuzzTopic> mTopicList;
  public boolean isDelayResolve;
  public ArticleJsonBinder articleDelayInfo;
  public AuthorVerifyInfo authorVerifyInfo;
  public String authorVerify;
  public String shareImageUrl;
  public boolean isLocalPgc;
  public boolean mIsPreloadedNativeTransCode = false;
  /**
   * Starts as default settings and is replaced only when action_control decodes to a non-null
   * object; createShareProvider reads its comment and share switches.
   */
  public CommentShareSettings mActionControl = new CommentShareSettings();
  public boolean isPgc;
  public boolean isPgcCanPlay;
  public int articleStatus;
  public String articleStatusText;
  public String confirmReason;
  public int reasonType;

  public Article(long groupId, long itemId, int aggrType, String comScoreTrackUrl) {
    super(ItemType.ARTICLE, groupId, itemId, aggrType);
    this.comScoreTrackUrl = comScoreTrackUrl;
  }

  /**
   * Builds a minimal item for sharing: only the share url and title are set, and the parent is
   * given group id 0.
   */
  private Article(String shareUrl, String title) {
    super(ItemType.ARTICLE, 0L);
    mShareUrl = shareUrl;
    mTitle = title;
  }

  /**
   * Prefers the item id: iId 5 gives i_5, while iId 0 with gId 7 gives g_7. buildKey applies the
   * same rule to this instance's ids, so both produce equal keys for the same pair.
   */
  public static String getItemKey(long gId, long iId) {
    return iId > 0L ? "i_" + String.valueOf(iId) : new StringBuilder().append("g_").append(String.valueOf(gId)).toString();
  }

  public Article(long gId, long iId, int aggrType) {
    this(gId, iId, aggrType, null);
  }

  public static Article createShareArticle(String shareUrl, String title) {
    return new Article(shareUrl, title);
  }

  @Override
  public String buildKey() {
    return this.mItemId > 0L ? "i_" + this.mItemId : new StringBuilder().append("g_").append(this.mGroupId).toString();
  }

  /**
   * Parses authorVerify again on every call instead of caching; authorVerify itself is filled by
   * parseAuthor or copyFrom.
   */
  public UserAuthorInfo getAuthorInfo() {
    return UserAuthorParser.parseUserAuthorInfo(this.authorVerify);
  }

  /**
   * Rebuilds the item from a feed object. Parent fields are read first through super, then each
   * key overwrites its field, mostly with org.json's opt defaults (empty string, 0, false) when
   * the key is missing; a few fields change only when their key is present. Nested objects keep
   * their raw JSON next to the parsed value so appendExtraData can persist them.
   */
  @Override
  public void updateFromJson(Context context, JSONObject json, Locale locale) {
    super.updateFromJson(context, json, locale);
    this.comScoreTrackUrl = json.optString("comscore_track_url");
    // Only overwritten when the key is present, so an update without it keeps the value from an
    // earlier parse.
    if (json.has(KEY_ENABLE_VIDEO_SHARE_DOWNLOAD)) {
      this.mEnableVideoShareDownload = json.optBoolean(KEY_ENABLE_VIDEO_SHARE_DOWNLOAD);
    }
    this.mSource = json.optString("source");
    if (!TextUtils.isEmpty(this.mSource)) {
      // String.trim only drops characters up to U+0020, so non-breaking spaces are first turned
      // into plain spaces, which lets trim remove them at both ends.
      this.mSource = this.mSource.replace('\u00A0', ' ').trim();
    }
    this.mTitle = json.optString("title");
    this.mSrcUrl = json.optString("url");
    this.mDisplayUrl = json.optString("display_url");
    this.mDisplayTitle = json.optString("display_title");
    this.mCity = json.optString("city");
    this.mKeywords = json.optString("keywords");
    this.mPublishTime = json.optLong("publish_time");
    this.mHot = json.optInt("hot");
    this.mHasImage = json.optBoolean("has_image");
    this.mAbstract = json.optString("abstract");

    this.mListStyle = json.optInt("list_style");
    this.mGroupSource = json.optInt("group_source");

    this.mUserSubscription = json.optInt("user_subscription");
    // Reset before parsing so a stale list never survives: parseImageList sets both fields only
    // when at least one image parsed, and any exception is logged, leaving them empty and null.
    this.mImageList = "";
    this.mImageInfoList = null;
    if (json.has("image_list")) {
      try {
        parseImageList(json.optJSONArray("image_list"));
      } catch (Exception e) {
        Logger.warn(TAG, "parse image_list exception: " + e);
      }
    }
    // Same reset pattern: mComment stays null when comment_id is missing or not positive, because
    // parseComment then returns early or throws, and the raw JSON is stored only when a comment
    // was built.
    this.mCommentJson = "";
    this.mComment = null;
    if (json.has("comment")) {
      try {
        JSONObject commentObject = json.getJSONObject("comment");
        parseComment(commentObject);
        if (this.mComment != null) {
          this.mCommentJson = commentObject.toString();
        }
      } catch (Exception localException) {
      }
    }
    this.mLargeImageJson = "";
    this.mLargeImage = null;
    // The large image is parsed with true and the middle image below with false as
    // ImageInfo.fromJson's second argument; each raw string is stored only when that parse
    // returned a non-null ImageInfo, and any exception leaves the reset values.
    if (json.has("large_image")) {
      try {
        JSONObject imageJo = json.getJSONObject("large_image");
        if (imageJo != null) {
          this.mLargeImage = ImageInfo.fromJson(imageJo, true);
          if (this.mLargeImage != null) {
            this.mLargeImageJson = imageJo.toString();
          }
        }
      } catch (Exception localException1) {
      }
    }
    this.mMiddleImageJson = "";
    this.mMiddleImage = null;
    if (json.has("middle_image")) {
      try {
        JSONObject imageJo = json.getJSONObject("middle_image");
        this.mMiddleImage = ImageInfo.fromJson(imageJo, false);
        if (this.mMiddleImage != null) {
          this.mMiddleImageJson = imageJo.toString();
        }
      } catch (Exception localException2) {
      }
    }
    // Unlike mAbstract, which falls back to an empty string, mBrief is only touched when the
    // abstract key is present.
    if (json.has("abstract")) {
      this.mBrief = json.optString("abstract");
    }
    this.mGroupType = json.optInt("group_type");
    this.mSubjectLabel = json.optString("subject_label");
    this.mItemVersion = json.optLong("item_version");
    this.mSubjectGroupId = json.optLong("subject_group_id");
    this.mArticleType = json.optInt("article_type");
    this.mArticleSubType = json.optInt("article_sub_type");
    this.mArticleUrl = json.optString("article_url");
    this.mArticleAltUrl = json.optString("article_alt_url");
    this.mPreloadWeb = json.optInt("preload_web");
    this.mBanComment = json.optInt("ban_comment") > 0;
    this.mNatantLevel = json.optInt("natant_level");
    this.mGroupFlags =
            json.optInt("group_flags");
    this.mTcHeadText = json.optString("tc_head_text");
    this.mOpenUrl = json.optString("open_url");
    this.mAppSchema = json.optString("outer_schema");
    this.mOpenPageUrl = json.optString("open_page_url");
    this.mViewCount = json.optLong("view_count");
    this.mArticleClass = json.optString("article_class");
    this.mArticleSubClass = json.optString("article_sub_class");
    this.mLogPb = json.optString("log_pb");
    this.mImprId = json.optString("impr_id");
    JSONObject activityObject = json.optJSONObject("activity_info");
    if (activityObject != null) {
      this.mActivityLink = activityObject.optString("url");
      this.mActivityText = activityObject.optString("text");
    }
    this.mRecommendCount = json.optLong("recommend_count");
    this.mReadCount = json.optLong("read_count");
    this.mDetailContentFold = json.optBoolean("detail_content_fold");
    this.mDetailOriginalDelay = json.optLong("detail_original_delay");
    this.mDetailLoadUrlSilenced =
            json.optBoolean("detail_load_url_silenced");
    this.mDetailLoadUrlSilencedUrl =
            json.optString("silence_load_url");
    this.mLiveVideoAvatarClickable = json.optBoolean("avatar_clickable", false);
    // A missing enable_post_patch_ad counts as enabled, while a missing avatar_clickable counts as
    // disabled, and a missing campaign_recall gives 0.
    this.mEnablePostPathAd = json.optBoolean("enable_post_patch_ad", true);
    this.mShowGidArticleCard = json.optInt("campaign_recall", 0);
    // Each pre-roll ad keeps its raw string for appendExtraData and a parsed ad built with both
    // flags true; an absent object leaves the earlier string and ad in place.
    JSONObject preRollAdObject = json.optJSONObject("stream_pre_roll_ad");
    if (preRollAdObject != null) {
      this.mStreamPreRollAdStr = preRollAdObject.toString();
      this.mStreamPreRollAd = createPreloadAd(preRollAdObject, true, true);
    }
    preRollAdObject = json.optJSONObject("info_pre_roll_ad");
    if (preRollAdObject != null) {
      this.mInfoPreRollAdStr = preRollAdObject.toString();
      this.mInfoPreRollAd = createPreloadAd(preRollAdObject, true, true);
    }
    // With a video object its raw string is stored and parsed into mVideo. Without one, list style
    // 13 (LIST_STYLE_GIF_STATIC) with a large image copies the image size into the existing
    // mVideo, so a 640 by 360 image gives a 640 by 360 video.
    JSONObject videoDetailObject = json.optJSONObject("video");
    if (videoDetailObject != null) {
      this.mVideoDetailStr = videoDetailObject.toString();
      parseVideoDetail(this.mVideoDetailStr);
    } else if ((this.mListStyle == 13) && (this.mLargeImage != null)) {
      this.mVideo.width = this.mLargeImage.mWidth;
      this.mVideo.height = this.mLargeImage.mHeight;
    }
    // Top comments and dislike words are parsed only from non-empty arrays; an empty or missing
    // array keeps whatever an earlier parse stored.
    JSONArray godCommentArray = json.optJSONArray("top_comments");
    if ((godCommentArray != null) && (godCommentArray.length() > 0)) {
      this.mGodCommentStr = godCommentArray.toString();
      parseGodComments(this.mGodCommentStr);
    }
    JSONArray blockWordsArray = json.optJSONArray("dislike_words");
    if ((blockWordsArray != null) && (blockWordsArray.length() > 0)) {
      this.mBlockWordsStr = blockWordsArray.toString();
      parseBlockWords(this.mBlockWordsStr);
    }
    JSONObject subscriptionObject = json.optJSONObject("subscription");
    if (subscriptionObject != null) {
      this.mSubscriptionStr = subscriptionObject.toString();
      parseSubscription(this.mSubscriptionStr);
    }
    JSONObject authorObject = json.optJSONObject("author");
    if (authorObject != null) {
      this.mAuthorJson = authorObject.toString();
      parseAuthor(this.mAuthorJson);
    }
    // These defaults differ from optInt's 0: a missing detail_type means 1 (DETAIL_SMARTVIEW) and
    // a missing smart_view_type means 2 (SMART_VIEW_TYPE_FLASH); show_option_button below likewise
    // defaults to 1.
    this.mDetailType = json.optInt("detail_type", 1);
    this.mSmartViewType = json.optInt("smart_view_type", 2);
    if (json.has("user_like")) {
      this.mUserLike = json.optBoolean("user_like");
    }
    if (json.has("like_count")) {
      this.mLikeCount = json.optInt("like_count");
    }
    this.mRecommendReason=json.optString("reason");
    // A fresh ListFields is made on every call. A malformed highlight array comes back as null
    // from parseHighlightRanges, and a JSONException from a non-array entry is swallowed, leaving
    // the arrays not yet assigned null.
    this.mListFields = new ListFields();
    try {
      JSONObject objHighlight = json.optJSONObject("highlight");
      if (objHighlight != null) {
        this.mListFields.titleHighlight = parseHighlightRanges(objHighlight.optJSONArray("title"));
        this.mListFields.abstractHighlight = parseHighlightRanges(objHighlight.optJSONArray("abstract"));
      }
    } catch (Exception localException3) {
    }
    this.mListFields.tip = json.optInt("tip");
    if (json.has("reback_flag")) {
      this.mRebackFlag = json.optInt("reback_flag");
    }
    this.mToolbarStyle = json.optInt("toolbar_type");
    this.mShowDetailOptionButton = json.optInt("show_option_button", 1);
    this.mDisplayTime = json.optLong("display_time");
    // TimeFormatter.DEFAULT is shared across items and created on first use; the formatted
    // relative time is stored in mDisplayTimeStr alongside the raw display_time.
    if (TimeFormatter.DEFAULT == null) {
      TimeFormatter.DEFAULT = new TimeFormatter(BVApplication.getInstance());
    }
    this.mDisplayTimeStr = TimeFormatter.DEFAULT.formatTimeAgo(BVApplication.getInstance(), this.mDisplayTime);
    JSONObject dicrectObject = json.optJSONObject("function_direct");
    if (dicrectObject != null) {
      this.mFunctionDirect = FunctionDirect.fromJson(dicrectObject);
      this.mFunctionDirectStr = dicrectObject.toString();
    }
    JSONObject articleTagObject = json.optJSONObject("article_tag");
    if (articleTagObject != null) {
      this.mArticleTag = ArticleTag.fromJson(articleTagObject);
      this.mArticleTagStr = articleTagObject.toString();
    }
    this.mMediaId = json.optLong("media_id");
    this.mDeleted = (json.optInt("delete") > 0);
    this.mDropped = (json.optInt("dropped") > 0);
    this.mShareCount = json.optInt("share_count", 0);

    this.repostLevel = json.optInt("repost_layer", 0);


    // Runs after title, publish time, images, author and article url are set, because the
    // transcode object copies those values; calling it earlier would build the object from empty
    // or stale fields, and it is not rebuilt later.
    parseTransCode(json);

    this.mRichTitle = json.optString("rich_title", "");
    this.mRichContentStr = json.optString("rich_content", "");
    try {
      if (!TextUtils.isEmpty(this.mRichContentStr)) {
        // rich_content is a JSON string decoded by Gson into a RichSpan; on a syntax error a
        // warning is logged and mRichSpan keeps its previous value.
        this.mRichSpan = GsonHolder.getGson().fromJson(this.mRichContentStr, RichSpan.class);
      }
    } catch (JsonSyntaxException e) {
      Logger.warn(TAG, "", e);
    }

    String topListStr = json.optString(KEY_TOPIC_LIST);
    if (!TextUtils.isEmpty(topListStr)) {
      parseTopicList(topListStr);
    }
    String actionControlStr = json.optString("action_control");
    // A missing action_control reads as an empty string, which Gson decodes to null, so the
    // default or earlier settings stay in place.
    CommentShareSettings settings = GsonHolder.getGson().fromJson(actionControlStr, CommentShareSettings.class);
    if (settings != null) {
      this.mActionControl = settings;
    }


    // A root_item object marks the item as a repost and is decoded into repostArticleModel;
    // mHasRepost is set to 1 here but never cleared by this method.
    if (json.has("root_item")) {
      try {
        JSONObject rootJson = json.optJSONObject("root_item");
        if (rootJson != null) {
          String rootItemString = rootJson.toString();
          this.repostArticleModel = GsonHolder.getGson().fromJson(rootItemString, BuzzArticle.class);
          this.mHasRepost = 1;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    // The default left items are replaced only by a non-empty array; an empty or missing array
    // keeps the current entries.
    JSONArray bottomInfoItmeJsonArray = json.optJSONArray("bottom_left_buttons");
    if ((bottomInfoItmeJsonArray != null) && (bottomInfoItmeJsonArray.length() > 0)) {
      this.bottomInfoItems.clear();
      for (int i = 0; i < bottomInfoItmeJsonArray.length(); i++) {
        this.bottomInfoItems.add(bottomInfoItmeJsonArray.optString(i));
      }
    }
    JSONObject pgcPartnerJsonObject = json.optJSONObject(KEY_ABEMA_PARTNER);
    if (pgcPartnerJsonObject != null) {
      this.pgcPartner = GsonHolder.getGson().fromJson(pgcPartnerJsonObject.toString(), PgcPartner.class);
    }

    this.lastPublishTimeText = json.optString("publish_time_text");
    // Items without a video object return here, so isPgc, the status fields, shareImageUrl,
    // bottomActions and showViewCount keep their previous values for them.
    JSONObject videoDetailJson = json.optJSONObject("video");
    if (videoDetailJson == null) {
      return;
    }
    // An item counts as PGC when its video object has video_status, and it can play only when that
    // status string equals "1".
    this.isPgc = videoDetailObject.has("video_status");
    if (this.isPgc) {
      this.articleStatus = videoDetailJson.optInt("article_status");
      String videoStatus = videoDetailJson.optString("video_status");
      this.isPgcCanPlay = "1".equals(videoStatus);
      this.articleStatusText = videoDetailJson.optString("article_status_text");
      this.confirmReason = videoDetailJson.optString("confirm_reason");
      this.reasonType = videoDetailJson.optInt("reason_type");
    }

    this.shareImageUrl = json.optString("share_image_url");
    JSONArray bottomActionsArray = json.optJSONArray("bottom_right_buttons");
    if ((bottomActionsArray != null) && (bottomActionsArray.length() > 0)) {
      this.bottomActions.clear();
      for (int i = 0; i < bottomActionsArray.length(); i++) {
        this.bottomActions.add(bottomActionsArray.optString(i));
      }
    }
    // showViewCount follows the presence of view_count, not its value: a count of 0 still shows.
    if (json.has("view_count")) {
      this.showViewCount = true;
    } else {
      this.showViewCount = false;
    }
  }

  /**
   * Returns null for null input, otherwise a PreloadAdItem filled by parseAd; updateFromJson
   * passes true for both flags and parsePreRollAds passes false for both.
   */
  public PreloadAdItem createPreloadAd(JSONObject json, boolean isStream, boolean enableBroadcast) {
    if (json != null) {
      PreloadAdItem preloadAdItem = new PreloadAdItem();
      preloadAdItem.parseAd(null, json, isStream, enableBroadcast);
      return preloadAdItem;
    }
    return null;
  }

  // Returns the url up to the end of its host, without port or path.
  private static String extractHost(String url) {
    if ((url == null) || (url.length() == 0)) {
      return "";
    }
    int i = url.indexOf("//");
    int s = i;
    if (s == -1) {
      s = 0;
    } else {
      s += 2;
    }
    i = url.indexOf('/', s);
    if (i < 0) {
      i = url.length();
    }
    s = url.indexOf(':', s);
    // s > 0 excludes both a colon at index 0 and indexOf's -1; a colon after the first slash
    // belongs to the path and is ignored.
    if ((s > 0) && (s < i)) {
      i = s;
    }
    if (i < 0) {
      i = 0;
    }
    return url.substring(0, i);
  }

  // Turns [start, length] pairs into ascending start/end offsets; null when malformed.
  private static int[] parseHighlightRanges(JSONArray jaHighlight) throws JSONException {
    // Empty input and more than 10 pairs both give null, so callers treat null as no highlight.
    if ((jaHighlight == null) || (jaHighlight.length() <= 0)) {
      return null;
    }
    int count = jaHighlight.length();
    if (count > 10) {
      return null;
    }
    int[] res = new int[count * 2];
    int prevEnd = 0;
    int r = 0;
    for (int i = 0; i < count; i++) {
      // getJSONArray throws when an entry is not an array; the exception goes to the caller, which
      // in updateFromJson is swallowed.
      JSONArray range = jaHighlight.getJSONArray(i);
      if (range.length() != 2) {
        return null;
      }
      int left = range.getInt(0);
      int right = left + range.getInt(1);
      // Ranges must be non-empty and ascending without overlap: [[2,3],[7,1]] gives {2,5,7,8},
      // while [[2,3],[4,1]] fails because 4 is below the previous end 5, and a length of 0 fails
      // because right equals left.
      if ((left >= prevEnd) && (right > left)) {
        res[r] = left;
        res[(r + 1)] = right;
        r += 2;
        prevEnd = right;
      } else {
        return null;
      }
    }
    return res;
  }

  /**
   * Fills mComment only when comment_id is positive; getLong throws when the key is missing or not
   * numeric. Some keys are read twice and the later read wins, so the user name finally comes from
   * user_name rather than screen_name.
   */
  public void parseComment(JSONObject jo) throws JSONException {
    CommentItem comment = new CommentItem();
    comment.mId = jo.getLong("comment_id");
    if (comment.mId <= 0L) {
      return;
    }
    comment.mPublishTime = jo.optLong("create_time");
    comment.mUserId = jo.optLong("user_id");
    comment.mUserName = jo.optString("screen_name");
    comment.mAvatar = jo.optString("avatar_url");
    comment.mContent = jo.optString("text");
    comment.mDiggCount = jo.optInt("digg_count");
    comment.mBuryCount = jo.optInt("bury_count");
    comment.mUserDigg = (jo.optInt("user_digg") > 0);
    comment.mUserBury = (jo.optInt("user_bury") > 0);
    comment.mId = jo.optLong("comment_id");
    comment.mCommentCount = jo.optInt("reply_count");

    comment.mUserId = jo.optLong("user_id");
    comment.mAvatar = jo.optString("avatar_url");
    comment.mUserName = jo.optString("user_name");
    comment.mUserVerified = jo.optBoolean("user_verified");
    // A comment the user has liked shows at least one like, so a count of 0 or below becomes 1.
    if ((comment.mUserDigg) && (comment.mDiggCount <= 0)) {
      comment.mDiggCount = 1;
    }
    this.mComment = comment;
  }

  /**
   * Keeps the previous mImageList and mImageInfoList when no entry parsed; updateFromJson clears
   * both beforehand, so there an all-invalid array leaves them empty and null.
   */
  public void parseImageList(JSONArray jaImageList) throws JSONException {
    List<ImageInfo> imageList = parseImageInfos(jaImageList);
    if (!imageList.isEmpty()) {
      this.mImageList = jaImageList.toString();
      this.mImageInfoList = imageList;
    }
  }

  private List<ImageInfo> parseImageInfos(JSONArray jaImageList) throws JSONException {
    List<ImageInfo> result = new ArrayList();
    int count = jaImageList.length();
    for (int i = 0; i < count; i++) {
      // Entries for which ImageInfo.fromJson returns null are skipped, while getJSONObject throws
      // on a non-object entry and aborts the whole list.
      ImageInfo info = ImageInfo.fromJson(jaImageList.getJSONObject(i), false);
      if (info != null) {
        result.add(info);
      }
    }
    return result;
  }

  public boolean isWebArticle() {
    return (this.mArticleType == TYPE_SIMPLE_WAP) && (!StringUtils.isEmpty(this.mArticleUrl));
  }

  public boolean isTranscodeArticle() {
    return this.mArticleType == TYPE_TRANSCODE;
  }

  /**
   * Needs DETAIL_SINGLE_WEBVIEW and a non-empty url, whereas isWebViewDetail below checks only the
   * type.
   */
  public boolean isSingleWebview() {
    return (this.mDetailType == DETAIL_SINGLE_WEBVIEW) && (!StringUtils.isEmpty(this.mArticleUrl));
  }

  public boolean isSmartView() {
    return this.mDetailType == DETAIL_SMARTVIEW;
  }

  public boolean isWebViewDetail() {
    return this.mDetailType == DETAIL_SINGLE_WEBVIEW;
  }

  public boolean isGalleryDetail() {
    return this.mDetailType == DETAIL_GALLERY;
  }

  /**
   * Uses DETAIL_WEBVIEW (2), which is a different value from the single-webview type 0 tested by
   * isSingleWebview.
   */
  public boolean isWebViewWithUrl() {
    return (!StringUtils.isEmpty(this.mArticleUrl)) && (this.mDetailType == DETAIL_WEBVIEW);
  }

  /**
   * Only topic groups (group type 1, GT_TOPIC) report a change; for any other group type a
   * different version still returns false.
   */
  public boolean isVersionChanged(long itemVer) {
    return (this.mGroupType == 1) && (itemVer != this.mItemVersion);
  }

  /**
   * True only for a single webview that is not a simple wap page, a smart view or a gallery, and
   * then only when content has not been loaded, the item is not a local or H5 video, and mOpenUrl
   * is empty.
   */
  public boolean needsContentLoad() {
    if (((isSingleWebview()) && (!isWebArticle())) || (isSmartView()) || (isGalleryDetail())) {
      if ((!this.mContentLoaded) && (!isLocalOrH5Video())) {
        if (!StringUtils.isEmpty(this.mOpenUrl)) {
          return false;
        }
        return true;
      }
    }
    return false;
  }

  /**
   * All three rule checks must pass before DisplaySettings is consulted: rules present, at least
   * one key, and a string form of at least 10 characters, so {"a":1}, which is 7 characters, is
   * rejected.
   */
  public boolean shouldUseTransCode() {
    if (this.mArticleTransCodeRules == null) {
      return false;
    }
    if (this.mArticleTransCodeRules.length() < 1) {
      return false;
    }
    if (this.mArticleTransCodeRules.toString().length() < 10) {
      return false;
    }
    if (this.settingDisplayModel == null) {
      this.settingDisplayModel = DisplaySettings.getInstance();
    }

    return this.settingDisplayModel.isNativeTransCodeAllowed();
  }

  /**
   * Allowed only for simple wap articles with a url that are not local or H5 videos and whose url
   * AmpUrlChecker does not recognise as AMP.
   */
  public boolean isTranscodeUrlAllowed() {
    return (isWebArticle()) && (!isLocalOrH5Video()) && (!AmpUrlChecker.isAmpUrl(this.mArticleUrl));
  }

  public boolean isLocalOrH5Video() {
    return (this.mDetailType == DETAIL_LOCAL_VIDEO) || (this.mDetailType == DETAIL_H5_VIDEO);
  }

  public boolean isMultiImageBuzz() {
    return this.mDetailType == DETAIL_MULTI_IMAGE_BUZZ;
  }

  public boolean isGifLeft() {
    return this.mListStyle == LIST_STYLE_GIF_LEFT;
  }

  public boolean isArticleLeft() {
    return this.mListStyle == LIST_STYLE_ARTICLE_LEFT;
  }

  public boolean hasPgcPartner() {
    return (this.pgcPartner != null);
  }

  public int getToolbarStyle() {
    return this.mToolbarStyle;
  }

  /**
   * Overwrites this item with b's fields after the parent's mergeFrom; null or the same instance
   * is a no-op. Most fields are taken unconditionally, including nulls and zeros, so b should be
   * at least as complete as this item, and references such as lists, mVideo and the comment end up
   * shared by both items.
   */
  public void copyFrom(Article b) {
    if ((b == null) || (b == this)) {
      return;
    }
    mergeFrom(b);
    this.comScoreTrackUrl = b.comScoreTrackUrl;
    this.mSource = b.mSource;
    this.mTitle = b.mTitle;
    this.mSrcUrl = b.mSrcUrl;
    this.mPublishTime = b.mPublishTime;
    // Exceptions to plain copying: an empty abstract in b keeps ours, a null image in b keeps our
    // non-null image, and mWebTypeLoadTime keeps the larger of the two.
    if (!StringUtils.isEmpty(b.mAbstract)) {
      this.mAbstract = b.mAbstract;
    }
    this.mImageInfoList = b.mImageInfoList;
    if ((b.mLargeImage != null) || (this.mLargeImage == null)) {
      this.mLargeImage = b.mLargeImage;
    }
    if ((b.mMiddleImage != null) || (this.mMiddleImage == null)) {
      this.mMiddleImage = b.mMiddleImage;
    }
    this.mComment = b.mComment;
    this.mBanComment = b.mBanComment;
    this.mArticleType = b.mArticleType;
    this.mDetailType = b.mDetailType;
    this.mSmartViewType = b.mSmartViewType;
    this.mArticleSubType = b.mArticleSubType;
    this.mArticleUrl = b.mArticleUrl;
    this.mArticleAltUrl = b.mArticleAltUrl;
    this.mPreloadWeb = b.mPreloadWeb;
    this.mDisplayUrl = b.mDisplayUrl;
    this.mDisplayTitle = b.mDisplayTitle;
    this.mGroupType = b.mGroupType;
    this.mItemVersion = b.mItemVersion;
    this.mSubjectGroupId = b.mSubjectGroupId;
    this.mNatantLevel = b.mNatantLevel;
    this.mGroupFlags = b.mGroupFlags;
    this.mTcHeadText = b.mTcHeadText;
    this.mOpenUrl = b.mOpenUrl;
    this.mOpenPageUrl = b.mOpenPageUrl;
    this.mAppSchema = b.mAppSchema;
    this.mVideo = b.mVideo;
    this.mViewCount = b.mViewCount;
    this.mImprId = b.mImprId;
    this.mArticleClass = b.mArticleClass;
    this.mArticleSubClass = b.mArticleSubClass;
    this.mLogPb = b.mLogPb;
    this.mActivityLink = b.mActivityLink;
    this.mActivityText = b.mActivityText;
    this.mVideoDetailStr = b.mVideoDetailStr;
    this.mGodCommentStr = b.mGodCommentStr;
    this.mGodCommentList = b.mGodCommentList;
    this.mSubscriptionStr = b.mSubscriptionStr;
    this.mToolbarStyle = b.mToolbarStyle;
    this.mShowDetailOptionButton = b.mShowDetailOptionButton;
    this.mDisplayTime = b.mDisplayTime;
    this.mDisplayTimeStr = b.mDisplayTimeStr;
    this.mLiveVideoAvatarClickable = b.mLiveVideoAvatarClickable;
    this.mRecommendReason = b.mRecommendReason;
    if (b.mWebTypeLoadTime > this.mWebTypeLoadTime) {
      this.mWebTypeLoadTime = b.mWebTypeLoadTime;
    }
    this.mAuthorJson = b.mAuthorJson;
    this.mAuthorAvatar = b.mAuthorAvatar;
    this.mAuthorName = b.mAuthorName;
    this.mDetailContentFold = b.mDetailContentFold;
    this.mDetailOriginalDelay = b.mDetailOriginalDelay;
    this.mDetailLoadUrlSilenced = b.mDetailLoadUrlSilenced;
    this.mListStyle = b.mListStyle;
    this.mFavorListStyle = b.mFavorListStyle;
    this.mFunctionDirectStr = b.mFunctionDirectStr;
    this.mFunctionDirect = b.mFunctionDirect;
    this.mArticleTagStr = b.mArticleTagStr;
    this.mArticleTag = b.mArticleTag;

    this.mMediaId = b.mMediaId;
    this.mDeleted = b.mDeleted;
    this.mDropped = b.mDropped;
    this.mShareCount = b.mShareCount;
    this.mBlockWordsStr = b.mBlockWordsStr;
    this.isDelayResolve = b.isDelayResolve;
    this.articleDelayInfo = b.articleDelayInfo;
    this.authorVerify = b.authorVerify;

    this.mUserSubscription = b.mUserSubscription;
    this.mRichTitle = b.mRichTitle;
    this.mRichContentStr = b.mRichContentStr;
    this.mTopicList = b.mTopicList;
    this.shareImageUrl = b.shareImageUrl;
    // authorVerifyInfo is recomputed from the copied authorVerify rather than taken from b.
    this.authorVerifyInfo = ShiningViewUtils.parseAuthorInfo(this.authorVerify);

    this.mShowGidArticleCard = b.mShowGidArticleCard;
    this.bottomInfoItems = b.bottomInfoItems;
    this.bottomActions = b.bottomActions;
    this.lastPublishTimeText = b.lastPublishTimeText;
    this.pgcPartner = b.pgcPartner;
  }

  /**
   * Restores the fields appendExtraData stored in mExtJson; with no snapshot nothing changes. All
   * reads sit in one try, so a JSONException, such as getInt on a non-numeric user_subscription,
   * stops the restore and leaves the remaining fields untouched.
   */
  public void parseExtraData() {
    if (StringUtils.isEmpty(this.mExtJson)) {
      return;
    }
    try {
      JSONObject jsonObject = new JSONObject(this.mExtJson);
      this.comScoreTrackUrl = jsonObject.optString("comscore_track_url");
      this.mImpressionTimestamp = jsonObject.optLong("impression_timestamp");
      this.mRecommendReason = jsonObject.optString("reason");
      this.mUserLike = jsonObject.optBoolean("user_like");
      this.mLikeCount = jsonObject.optInt("like_count");
      this.mDetailType = jsonObject.optInt("detail_type");
      this.mSmartViewType = jsonObject.optInt("smart_view_type");
      // Nested parts come back as strings, because appendExtraData stored their raw JSON, and are
      // handed to the same helpers updateFromJson uses.
      String videoDetailStr = jsonObject.optString("video_detail_str");
      this.mViewCount = jsonObject.optLong("view_count");
      this.showViewCount = jsonObject.optBoolean("show view count");
      this.mImprId = jsonObject.optString("impr_id");
      this.mArticleClass = jsonObject.optString("article_class");
      this.mArticleSubClass = jsonObject.optString("article_sub_class");
      this.mLogPb = jsonObject.optString("log_pb");
      this.mActivityLink = jsonObject.optString("activity_link");
      this.mActivityText = jsonObject.optString("activity_text");
      this.mRecommendCount = jsonObject.optLong("recommend_count");
      this.mReadCount = jsonObject.optLong("read_count");
      this.mDetailOriginalDelay = jsonObject.optLong("detail_original_delay");
      this.mDetailContentFold = jsonObject.optBoolean("detail_content_fold");
      this.mDetailLoadUrlSilenced =
              jsonObject.optBoolean("detail_load_url_silenced");
      this.mDetailLoadUrlSilencedUrl =
              jsonObject.optString("silence_load_url");
      String subscriptionStr = jsonObject.optString("subscription");
      String gComments = jsonObject.optString("top_comments");
      String bWords = jsonObject.optString("dislike_words");
      String fupStr = jsonObject.optString(KEY_TOPIC_LIST);

      if (!TextUtils.isEmpty(gComments)) {
        parseGodComments(gComments);
      }
      if (!TextUtils.isEmpty(videoDetailStr)) {
        parseVideoDetail(videoDetailStr);
      }

      if (!TextUtils.isEmpty(subscriptionStr)) {
        parseSubscription(subscriptionStr);
      }
      if (!TextUtils.isEmpty(bWords)) {
        parseBlockWords(bWords);
      }
      if (!TextUtils.isEmpty(fupStr)) {
        parseTopicList(fupStr);
      }
      // optString gives an empty string when author is absent, and parseAuthor returns early on
      // empty input, leaving the author fields as they were.
      this.mAuthorJson = jsonObject.optString("author");
      if (this.mAuthorJson != null) {
        parseAuthor(this.mAuthorJson);
      }
      this.mToolbarStyle = jsonObject.optInt("toolbar_type");
      this.mShowDetailOptionButton = jsonObject.optInt("show_option_button", 1);
      this.mDisplayTime = jsonObject.optLong("display_time");
      if (TimeFormatter.DEFAULT == null) {
        TimeFormatter.DEFAULT = new TimeFormatter(BVApplication.getInstance());
      }
      this.mDisplayTimeStr = TimeFormatter.DEFAULT.formatTimeAgo(BVApplication.getInstance(), this.mDisplayTime);
      // function_direct is not read back from the snapshot; the object is rebuilt from
      // mFunctionDirectStr only when that string is already set and the object is missing.
      if ((!TextUtils.isEmpty(this.mFunctionDirectStr)) && (this.mFunctionDirect == null)) {
        this.mFunctionDirect = FunctionDirect.fromJsonString(this.mFunctionDirectStr);
      }
      // Missing styles become -1 here rather than optInt's 0.
      if (jsonObject.has("list_style")) {
        this.mListStyle = jsonObject.optInt("list_style");
      } else {
        this.mListStyle = -1;
      }
      if (jsonObject.has("favor_list_style")) {
        this.mFavorListStyle = jsonObject.optInt("favor_list_style");
      } else {
        this.mFavorListStyle = -1;
      }
      this.mGroupSource = jsonObject.optInt("group_source");
      this.mMediaId = jsonObject.optLong("media_id");
      // delete and dropped are stored as booleans in the snapshot, whereas the feed sends them as
      // numbers compared against 0.
      this.mDeleted = jsonObject.optBoolean("delete");
      this.mDropped = jsonObject.optBoolean("dropped");
      this.mShareCount = jsonObject.optInt("share_count");
      this.mLiveVideoAvatarClickable = jsonObject.optBoolean("avatar_clickable", false);
      this.mEnablePostPathAd = jsonObject.optBoolean("enable_post_patch_ad", true);
      JSONObject pgcPartJsonObj = jsonObject.optJSONObject(KEY_ABEMA_PARTNER);
      if (pgcPartJsonObj != null) {
        this.pgcPartner = GsonHolder.getGson().fromJson(pgcPartJsonObj.toString(), PgcPartner.class);
      }

      this.shareImageUrl = jsonObject.optString("share_image_url");
      this.lastPublishTimeText = jsonObject.optString("publish_time_text");
      JSONArray bottomInfoJsonArray = jsonObject.optJSONArray("bottom_left_buttons");
      if ((bottomInfoJsonArray != null) && (bottomInfoJsonArray.length() > 0)) {
        this.bottomInfoItems.clear();
        for (int i = 0; i < bottomInfoJsonArray.length(); i++) {
          this.bottomInfoItems.add(bottomInfoJsonArray.optString(i));
        }
      }
      JSONArray bottomActionsJsonArray = jsonObject.optJSONArray("bottom_right_buttons");
      if ((bottomActionsJsonArray != null) && (bottomActionsJsonArray.length() > 0)) {
        this.bottomActions.clear();
        for (int i = 0; i < bottomActionsJsonArray.length(); i++) {
          this.bottomActions.add(bottomActionsJsonArray.optString(i));
        }
      }

      // Pre-roll ads and transcode rules are rebuilt from the stored values; parseTransCode skips
      // the rebuild when mArticleTransCode already exists.
      parsePreRollAds(jsonObject);
      parseTransCode(jsonObject);
      if (jsonObject.has("user_subscription")) {
        this.mUserSubscription = jsonObject.getInt("user_subscription");
      }

      this.mRichContentStr = jsonObject.optString("rich_content", "");
      this.mRichTitle = jsonObject.optString("rich_title", "");
    } catch (JSONException e) {
      Logger.debug(TAG, "exception in parseExtraData : " + e.toString());
    }
  }

  /**
   * The snapshot holds each ad as a JSON string, and a missing one reads as an empty string that
   * fails to parse. Both ads share one try, so when the stream ad fails the info ad is left as it
   * was.
   */
  private void parsePreRollAds(JSONObject jsonObject) {
    String streamAdStr = jsonObject.optString("stream_pre_roll_ad");
    String infoAdStr = jsonObject.optString("info_pre_roll_ad");
    try {
      this.mStreamPreRollAd = createPreloadAd(new JSONObject(streamAdStr), false, false);
      this.mInfoPreRollAd = createPreloadAd(new JSONObject(infoAdStr), false, false);
    } catch (JSONException localJSONException) {
    }
  }

  /**
   * Builds mArticleTransCode with title, publish time, image urls, author name, avatar url, the
   * rule object wrapped in an XPaths array, and base_path from extractHost(mArticleUrl). A
   * non-null mArticleTransCode returns early, so the object is built at most once per instance.
   */
  private void parseTransCode(JSONObject jsonObject) {

    if (jsonObject == null) {
      return;
    }

    if (jsonObject.has(KEY_PRELOAD_CLIENT_TRANSCODE)) {
      // The flag is read whenever its key is present, even when the transcode object already
      // exists; a non-boolean value falls back to mContentLoaded.
      this.mIsPreloadedNativeTransCode = jsonObject.optBoolean("preload_client_transcode", this.mContentLoaded);
    }

    if (this.mArticleTransCode != null) {
      return;
    }
    if (jsonObject.has("app_transcode_rule")) {
      try {
        this.mArticleTransCodeRules = jsonObject.getJSONObject("app_transcode_rule");
        // An empty rule object clears the rules, so shouldUseTransCode reports false and no
        // transcode object is built.
        if (this.mArticleTransCodeRules.length() < 1) {
          this.mArticleTransCodeRules = null;
          return;
        }
        this.mArticleTransCode = new JSONObject();
        // Avatar and image urls come from parseAuthor and parseImageList, which must run before
        // this method.
        if (this.mAuthorAvatar != null) {
          this.mArticleTransCode.put("avatar", this.mAuthorAvatar.mImageInfoUrl);
        }
        this.mArticleTransCodeImageUrls = new JSONArray();
        if (this.mImageInfoList != null) {
          for (ImageInfo info : this.mImageInfoList) {
            this.mArticleTransCodeImageUrls.put(info.mImageInfoUrl);
          }
        }
        this.mArticleTransCodeXpath = new JSONArray();
        this.mArticleTransCodeXpath.put(this.mArticleTransCodeRules);
        this.mArticleTransCode.put("title", this.mTitle);
        this.mArticleTransCode.put("publish_time", this.mPublishTime);
        this.mArticleTransCode.put("image_urls", this.mArticleTransCodeImageUrls);
        this.mArticleTransCode.put("author", TextUtils.isEmpty(this.mAuthorName) ? "" : this.mAuthorName);
        this.mArticleTransCode.put("XPaths", this.mArticleTransCodeXpath);
        this.mArticleTransCode.put("base_path", extractHost(this.mArticleUrl));
      } catch (Exception e) {
        Logger.warn(TAG, "parse app_transcode_rule exception: " + e);
      }
    }
  }

  public AppLogEvent toStatItem() {
    return createStatItem(this);
  }

  /**
   * Ids become decimal strings, so group id 42 is sent as "42"; works for any SpipeItem, and
   * toStatItem passes this instance.
   */
  public static AppLogEvent createStatItem(SpipeItem item) {
    AppEvents.AggrItemEvent aggrItemEvent = new AppEvents.AggrItemEvent();
    aggrItemEvent.mGroupId = String.valueOf(item.mGroupId);
    aggrItemEvent.mItemId = String.valueOf(item.mItemId);
    aggrItemEvent.mAggrType = item.mAggrType;
    return aggrItemEvent;
  }

  /**
   * Writes the persistent subset of fields into mExtJson as one JSON string, using the keys
   * parseExtraData reads. org.json's put removes the key when the value is null, so null strings
   * are simply absent and read back as empty strings. mExtJson is replaced only when every put
   * succeeds.
   */
  public void appendExtraData() {
    JSONObject jsonObject;
    jsonObject = new JSONObject();
    try {
      jsonObject.put("comscore_track_url", this.comScoreTrackUrl);
      jsonObject.put("impression_timestamp", this.mImpressionTimestamp);
      jsonObject.put("reason", this.mRecommendReason);
      jsonObject.put("user_like", this.mUserLike);
      jsonObject.put("like_count", this.mLikeCount);
      jsonObject.put("detail_type", this.mDetailType);
      jsonObject.put("smart_view_type", this.mSmartViewType);
      jsonObject.put("view_count", this.mViewCount);
      jsonObject.put("show view count", this.showViewCount);
      jsonObject.put("activity_link", this.mActivityLink);
      jsonObject.put("activity_text", this.mActivityText);
      jsonObject.put("recommend_count", this.mRecommendCount);
      jsonObject.put("read_count", this.mReadCount);
      // Nested parts are stored as their raw strings, not as objects, and parseExtraData parses
      // them again through the same helpers.
      jsonObject.put("video_detail_str", this.mVideoDetailStr);
      jsonObject.put("top_comments", this.mGodCommentStr);
      jsonObject.put("subscription", this.mSubscriptionStr);
      jsonObject.put("author", this.mAuthorJson);
      jsonObject.put("detail_original_delay", this.mDetailOriginalDelay);
      jsonObject.put("detail_content_fold", this.mDetailContentFold);
      jsonObject.put("detail_load_url_silenced", this.mDetailLoadUrlSilenced);
      jsonObject.put("silence_load_url", this.mDetailLoadUrlSilencedUrl);
      jsonObject.put("toolbar_type", this.mToolbarStyle);
      jsonObject.put("show_option_button", this.mShowDetailOptionButton);
      jsonObject.put("display_time", this.mDisplayTime);
      jsonObject.put("list_style", this.mListStyle);
      jsonObject.put("favor_list_style", this.mFavorListStyle);
      jsonObject.put("group_source", this.mGroupSource);
      jsonObject.put("function_direct", this.mFunctionDirectStr);
      jsonObject.put("media_id", this.mMediaId);
      jsonObject.put("delete", this.mDeleted);
      jsonObject.put("dropped", this.mDropped);
      jsonObject.put("share_count", this.mShareCount);
      jsonObject.put("impr_id", this.mImprId);
      jsonObject.put("article_class", this.mArticleClass);
      jsonObject.put("article_sub_class", this.mArticleSubClass);
      // The rule object itself is stored, so parseTransCode can read it with getJSONObject when
      // the snapshot is restored.
      jsonObject.put("app_transcode_rule", this.mArticleTransCodeRules);
      jsonObject.put("preload_client_transcode", this.mIsPreloadedNativeTransCode);
      jsonObject.put("log_pb", this.mLogPb);
      jsonObject.put("avatar_clickable", this.mLiveVideoAvatarClickable);
      jsonObject.put("dislike_words", this.mBlockWordsStr);
      jsonObject.put("stream_pre_roll_ad", this.mStreamPreRollAdStr);
      jsonObject.put("info_pre_roll_ad", this.mInfoPreRollAdStr);
      jsonObject.put("enable_post_patch_ad", this.mEnablePostPathAd);
      jsonObject.put("share_image_url", this.shareImageUrl);
      jsonObject.put("user_subscription", this.mUserSubscription);
      jsonObject.put("publish_time_text", this.lastPublishTimeText);
      // Both button lists are written even when they still hold only their defaults.
      jsonObject.put("bottom_left_buttons", new JSONArray(this.bottomInfoItems));
      jsonObject.put("bottom_right_buttons", new JSONArray(this.bottomActions));
      if (this.pgcPartner != null) {
        jsonObject.put("pgc_partner", this.pgcPartner.toJson());
      }
      jsonObject.put("rich_content", this.mRichContentStr == null ? "" : this.mRichContentStr);
      jsonObject.put("rich_title", this.mRichTitle == null ? "" : this.mRichTitle);

      // Each non-null topic becomes a JSON object and null entries are skipped; without a topic
      // list the key is left out.
      if (this.mTopicList != null) {
        JSONArray jsonArray = new JSONArray();
        for (BuzzTopic t : this.mTopicList) {
          if (t == null) {
            continue;
          }
          JSONObject json = AndroidUtils.toJsonObject(t);
          jsonArray.put(json);
        }
        jsonObject.put(KEY_TOPIC_LIST, jsonArray);
      }
      this.mExtJson = jsonObject.toString();
    } catch (JSONException jsonException) {
      Logger.debug(TAG, "exception in appendExtraData : " + jsonException.toString());
    }
  }

  /**
   * Changes mDetailType together with its entry in mExtJson. An equal value or a null mExtJson
   * returns without any change, and a parse failure is logged with mDetailType unchanged, so the
   * field only moves when the snapshot moves with it.
   */
  private void setDetailType(int newState)
  {
    try
    {
      if (this.mDetailType == newState) {
        return;
      }
      if (this.mExtJson == null) {
        return;
      }
      JSONObject arr = new JSONObject(this.mExtJson);
      arr.put("detail_type", newState);
      this.mExtJson = arr.toString();
      this.mDetailType = newState;
    }
    catch (Exception e)
    {
      Logger.debug(TAG, "exception in setDetailType : " + e.toString());
    }
  }

  /**
   * Follows the same rules as setDetailType, for smart_view_type.
   */
  private void setSmartViewType(int smartViewType)
  {
    try
    {
      if (this.mSmartViewType == smartViewType) {
        return;
      }
      if (this.mExtJson == null) {
        return;
      }
      JSONObject arr = new JSONObject(this.mExtJson);
      arr.put("smart_view_type", smartViewType);
      this.mExtJson = arr.toString();
      this.mSmartViewType = smartViewType;
    }
    catch (Exception e)
    {
      Logger.debug(TAG, "exception in setSmartViewType : " + e.toString());
    }
  }

  public boolean isPreloadedNativeTransCode() {
    return this.mIsPreloadedNativeTransCode;
  }

  public void setPreloadedNativeTransCode(boolean enable) {
    this.mIsPreloadedNativeTransCode = enable;
  }

  /**
   * Switches the item to smart view: the article type comes from DisplaySettings unless
   * keepArticleType is set, the detail type becomes 1, and the smart view type comes from
   * DisplaySettings. Both setters act only when mExtJson exists, while the article type changes
   * even without it.
   */
  public void applyDisplaySettings(boolean keepArticleType)
  {
    if (!keepArticleType) {
      this.mArticleType = DisplaySettings.getInstance().getNativeSmartType();
    }
    setDetailType(1);
    setSmartViewType(DisplaySettings.getInstance().getNativeSmartViewType());
  }

  /**
   * Any Throwable from Gson is swallowed and mSubscribeItem keeps its previous value; null input
   * returns early.
   */
  private void parseSubscription(String subscriptionStr) {
    if (subscriptionStr == null) {
      return;
    }
    try {
      this.mSubscribeItem = GsonHolder.getGson().fromJson(subscriptionStr, SourceSubscription.class);
    } catch (Throwable localThrowable) {
    }
  }

  /**
   * The string is reparsed and stored in normalised form. An empty array keeps the old list;
   * otherwise the list is cleared and refilled, and a failure midway leaves the entries parsed so
   * far.
   */
  private void parseGodComments(String godCommentsStr) {
    if (godCommentsStr == null) {
      return;
    }
    try {
      JSONArray arr = new JSONArray(godCommentsStr);
      this.mGodCommentStr =  arr.toString();

      if (arr.length() <= 0) {
        return;
      }
      if (this.mGodCommentList == null) {
        this.mGodCommentList = new ArrayList();
      }
      this.mGodCommentList.clear();

      for (int i = 0; i < arr.length(); i++) {
        JSONObject o = arr.getJSONObject(i);
        CommentItem item = new CommentItem();
        item.parseFromJson(o);
        this.mGodCommentList.add(item);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Follows the same pattern as parseGodComments, for dislike words.
   */
  private void parseBlockWords(String bWords) {
    if (bWords == null) {
      return;
    }
    try {
      JSONArray arr =  new JSONArray(bWords);
      this.mBlockWordsStr = arr.toString();
      if (arr.length() <= 0) {
        return;
      }
      if (this.mBlockWordsList == null) {
        this.mBlockWordsList = new ArrayList();
      }
      this.mBlockWordsList.clear();

      for (int i = 0; i < arr.length(); i++) {
        JSONObject o = arr.getJSONObject(i);
        DislikeWord word = new DislikeWord();
        word.parseJson(o);
        this.mBlockWordsList.add(word);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void parseTopicList(String topicsStr) {
    try {
      // The anonymous TypeToken subclass keeps the generic type List<BuzzTopic>, so Gson builds
      // BuzzTopic entries; errors go to CrashReporter and mTopicList keeps its prior value.
      Type type = new TypeToken<List<BuzzTopic>>() {
      }.getType();
      this.mTopicList = ((List) GsonHolder.getGson().fromJson(topicsStr, type));
    } catch (Exception ex) {
      CrashReporter.logException(ex);
    }
  }

  private void parseVideoDetail(String videoDetailStr) {
    if (videoDetailStr == null) {
      return;
    }

    // mVideoDetailStr is updated only after VideoModel.parse returns, so on failure both the model
    // and the string stay as before.
    try {
      this.mVideo = VideoModel.parse(videoDetailStr);
      this.mVideoDetailStr = videoDetailStr;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Reads name, author_id and user_auth_info, and replaces the avatar only when avatar is present;
   * authorVerifyInfo is derived from user_auth_info. Errors are swallowed, keeping whatever fields
   * were already set.
   */
  private void parseAuthor(String authorJsonStr) {
    if (StringUtils.isEmpty(authorJsonStr)) {
      return;
    }
    try {
      JSONObject jsonObject = new JSONObject(authorJsonStr);
      this.mAuthorName = jsonObject.optString("name");
      if (jsonObject.has("avatar")) {
        this.mAuthorAvatar = ImageInfo.fromJson(jsonObject.getJSONObject("avatar"), false);
      }
      this.mAuthorId = jsonObject.optString("author_id");

      this.authorVerify = jsonObject.optString("user_auth_info");
      this.authorVerifyInfo = ShiningViewUtils.parseAuthorInfo(this.authorVerify);
    } catch (Exception localException) {
    }
  }

  /**
   * Non-positive timestamps are ignored, so an impression cannot be cleared through this method.
   */
  public void setImpressionTimestamp(long ts) {
    if (ts <= 0L) {
      return;
    }
    if (Logger.isDebugEnabled()) {
      Logger.debug(TAG, "set impression : gid = " + this.mGroupId + ", iid = " + this.mItemId + ", aggr_type = " + this.mAggrType + ", title = " + this.mTitle + ", ts = " + ts);
    }

    this.mImpressionTimestamp = ts;
  }

  /**
   * Any positive read or impression time counts as shown.
   */
  public boolean isShown() {
    return (this.mReadTimestamp > 0L) || (this.mImpressionTimestamp > 0L);
  }

  public boolean hasRebackFlag() {
    return this.mRebackFlag > 0;
  }

  /**
   * For group 12 and item 34 the key is r-g-12i-34; the leading r is what isRelatedImpressionKey
   * checks.
   */
  public String getRelatedImpressionKey() {
    return new StringBuilder().append("r").append("-g-").append(String.valueOf(this.mGroupId)).append("i-").append(String.valueOf(this.mItemId)).toString();
  }

  public static boolean isRelatedImpressionKey(String imprId) {
    return (!StringUtils.isEmpty(imprId)) && (imprId.startsWith("r"));
  }

  public boolean isInlineVideoDetail() {
    return isLocalOrH5Video();
  }

  public boolean isLocalVideo() {
    return this.mDetailType == DETAIL_LOCAL_VIDEO;
  }

  /**
   * 9 and 10 match DETAIL_STATIC_IMAGE and DETAIL_QUOTE.
   */
  public boolean isStaticImage() {
    return this.mDetailType == 9;
  }

  public boolean isStaticOrQuote() {
    return (isStaticImage()) || (this.mDetailType == 10);
  }

  /**
   * Reads mVideo, which starts as an empty VideoModel and is replaced by parseVideoDetail.
   */
  public boolean hasVideoFlagA() {
    return (this.mVideo.videoType == 4) || (this.mVideo.videoType == 8);
  }

  /** True when the item came with a video object (kept in mVideoDetailStr). */
  public boolean hasVideo() {
    return !TextUtils.isEmpty(this.mVideoDetailStr);
  }

  /**
   * Requires both detail type 5 and video type 5.
   */
  public boolean isBuzzVideo() {
    return (isLocalVideo()) && (this.mVideo.videoType == 5);
  }

  public boolean isH5VideoFlag() {
    return this.mVideo.videoType == 6;
  }

  public boolean hasTopics() {
    return (this.mTopicList != null) && (!this.mTopicList.isEmpty());
  }

  /**
   * Tries the first entry of the image list, then the large image, then the middle image; a
   * non-empty list is used even when its first url is empty. NO_IMAGE_URL is returned instead of
   * null, and createShareProvider tests for it.
   */
  public String getFirstImageUrl() {
    String requestUrl = null;
    if ((this.mImageInfoList != null) && (this.mImageInfoList.size() != 0)) {
      requestUrl = ImageInfo.getUrlFromImageInfo(this.mImageInfoList.get(0), false);
    } else if ((this.mLargeImage != null) && (!TextUtils.isEmpty(ImageInfo.getUrlFromImageInfo(this.mLargeImage, false)))) {
      requestUrl = ImageInfo.getUrlFromImageInfo(this.mLargeImage, false);
    } else if ((this.mMiddleImage != null) && (!TextUtils.isEmpty(ImageInfo.getUrlFromImageInfo(this.mMiddleImage, false)))) {
      requestUrl = ImageInfo.getUrlFromImageInfo(this.mMiddleImage, false);
    }
    if (requestUrl == null) {
      requestUrl = "NO_IMAGE_URL";
    }
    return requestUrl;
  }

  public ShareParams createShareModel() {
    return new ArticleShareModel(this);
  }

  /**
   * Falls back from the image url to the avatar's mUri and then to an empty string, so it never
   * returns null.
   */
  public String getAuthorAvatarUrl() {
    String avatarUrl = ImageInfo.getUrlFromImageInfo(this.mAuthorAvatar, false);
    if (TextUtils.isEmpty(avatarUrl)) {
      avatarUrl = this.mAuthorAvatar == null ? null : this.mAuthorAvatar.mUri;
    }
    if (avatarUrl == null) {
      avatarUrl = "";
    }
    return avatarUrl;
  }

  /**
   * Wrap type 1, TYPE_PROFILE, uses the profile summary.
   */
  public IShareSummary getShareSummary(Context context, int shareMode, int from, EventParams eventParams) {
    // Null share url, author name and brief intro become empty strings, while title and content
    // are passed as they are.
    if (this.mWrapType == 1) {
      return new ProfileShareSummary(context, shareMode, String.valueOf(this.mGroupId), getAuthorAvatarUrl(), this.mShareUrl == null ? "" : this.mShareUrl, this.mAuthorName == null ? "" : this.mAuthorName, this.mTitle, this.mContent, this.mAuthorBriefIntro == null ? "" : this.mAuthorBriefIntro, createShareModel());
    }
    return new ShareSummary(context, createShareModel(), shareMode, from, eventParams, null);
  }

  public static ShareProvider.ShareContent createShareProvider(Article data, String... channels) {
    // Without data both flags are false and a default BuzzAction is used.
    if (data == null) {
      return new ShareProvider.ShareContent(false, false, new BuzzAction(), channels);
    }

    CommentShareSettings settings = new CommentShareSettings();
    // Sharing is enabled only when the repost is not deleted and action_control allows it; the
    // comment switch is copied as is.
    settings.setEnableComment(data.mActionControl.isEnableComment());
    settings.setEnableShare((data.mRepostDeleted == 0) && (data.mActionControl.isEnableShare()));
    // An item with an image may go to a story; the skipped channels are the ones named.
    return new ShareProvider.ShareContent(false, (!TextUtils.isEmpty(data.getFirstImageUrl())) && (!data.getFirstImageUrl().equals("NO_IMAGE_URL")), new BuzzAction(settings.isEnableShare()), channels);
  }

  /**
   * Returns 0 for null, 1 when never read and 2 once read, matching STATUS_HAS_NOT_SHOWN,
   * STATUS_HAS_SHOWN and STATUS_HAS_READ.
   */
  public static int getReadStatus(Article item) {
    if (item == null) {
      return 0;
    }
    if (item.mReadTimestamp <= 0L) {
      return 1;
    }
    return 2;
  }

  /**
   * True when either the raw string or the parsed list is non-empty, so it can be true after a
   * restore whose list failed to parse.
   */
  public boolean hasGodComments() {
    return !TextUtils.isEmpty(this.mGodCommentStr) || (this.mGodCommentList != null && this.mGodCommentList.size() > 0);
  }

  /**
   * Both factories fill the same two keys: fromJson through org.json with empty-string defaults,
   * fromJsonString through Gson using the SerializedName annotations.
   */
  public static class FunctionDirect {
    @SerializedName("sub_title")
    public String subTitle;
    @SerializedName("button_text")
    public String buttonText;

    public static FunctionDirect fromJson(JSONObject jo) {
      FunctionDirect functionDirect = new FunctionDirect();
      functionDirect.subTitle = jo.optString("sub_title");
      functionDirect.buttonText = jo.optString("button_text");
      return functionDirect;
    }

    public static FunctionDirect fromJsonString(String json) {
      return GsonHolder.getGson().fromJson(json, FunctionDirect.class);
    }
  }

  public static class ArticleTag {
    @SerializedName("text")
    public String text;
    @SerializedName("style")
    public Integer style;

    /**
     * A missing style becomes 0 and a missing text an empty string.
     */
    public static ArticleTag fromJson(JSONObject jo) {
      ArticleTag articleTag = new ArticleTag();
      articleTag.text = jo.optString("text");
      articleTag.style = jo.optInt("style", 0);
      return articleTag;
    }
  }

  /**
   * Holds the start and end offset pairs produced by parseHighlightRanges plus the tip value;
   * updateFromJson replaces the whole object on every call.
   */
  public static class ListFields {
    public int[] titleHighlight;
    public int[] abstractHighlight;
    public int tip;
  }

  public static final int DETAIL_MULTI_IMAGE_BUZZ = 12;

  public static final int DETAIL_STATIC_IMAGE = 9;

  public static final int DETAIL_QUOTE = 10;

  public static final String KEY_SHOW_DETAIL_OPTION_BUTTON = "show_option_button";

  public static final String KEY_TOOLBAR_STYLE = "toolbar_type";

  public static final String KEY_REASON_TYPE = "reason_type";

  public static final String KEY_SUBSCRIPTION = "subscription";

  public static final String KEY_PGC_DIRECT_URL = "cdn_url";

  public static final int DISPLAY_TYPE_NORMAL = 0;

  public static final int DISPLAY_TYPE_NO_COMMENT = 1;

  public static final int DISPLAY_TYPE_TOPIC_DETAIL = 100;

  public static final String KEY_ARTICLE_SUB_CLASS = "article_sub_class";

  public static final String KEY_ARTICLE_CLASS = "article_class";

  public static final int GT_NORML = 0;

  public static final String KEY_OUTER_SCHEMA = "outer_schema";

  public static final String KEY_BASE_PATH = "base_path";

  public static final int VIDEO_AUTO_PLAY_DISABLE = 0;

  public static final int VIDEO_AUTO_PLAY_ENABLE = 1;

  public static final String KEY_TOPIC_LIST = "forum_list";

  public static final int TIP_MASK_HOT = 1;

  public static final String KEY_XPATHS = "XPaths";

  public static final String KEY_GOD_COMMENT_STR = "top_comments";

  public static final String KEY_DETAIL_ORIGINAL_DELAY = "detail_original_delay";

  public static final String KEY_ACTIVITY_TEXT = "activity_text";

  public static final String KEY_VIEW_COUNT = "view_count";

  public static final int SMART_VIEW_TYPE_DEFAULT = 1;

  public static final int SMART_VIEW_TYPE_FLOAT = 3;

  public static final String RECOMMEND_REASON = "reason";

  public static final String KEY_FAVOR_LIST_STYLE = "favor_list_style";

  public static final String KEY_LIST_STYLE = "list_style";

  public static final String KEY_IMAGE_URLS = "image_urls";

  public static final String KEY_ABEMA_PARTNER = "pgc_partner";

  public static final String KEY_DELETE = "delete";

  /**
   * Equals 4096 + 8192 + 16384, the sum of GROUP_FLAG_MASK_NO_COMMENT, GROUP_FLAG_MASK_INVISIBLE
   * and GROUP_FLAG_MASK_LITE.
   */
  public static final int GROUP_FLAG_MASK_DISPLAYTYPE = 28672;

  public static final String PREFIX_RELATED_IMPRESSION_KEY = "r";

  public static final String KEY_VIDEO_SITE = "site";

  public static final String KEY_VIDEO_RULES = "rules";

  public static final String KEY_VIDEO_EXTRA = "extra";

  public static final String KEY_VIDEO_DESCRIPTION = "description";

  public static final String KEY_VIDEO_DURATION = "duration";

  public static final String KEY_VIDEO_AUTHOR_NAME = "name";

  public static final String KEY_VIDEO_ID = "id";

  public static final String KEY_DETAIL_CONTENT_FOLD = "detail_content_fold";

  public static final String KEY_VIDEO_DEGRADE = "degrade";

  public static final String KEY_VIDEO_AUTHOR_ID = "author_id";

  public static final String KEY_VIDEO_AUTO_PLAY = "auto_play";

  public static final String KEY_VIDEO_REFERER_VARS = "referer_vars";

  public static final String KEY_VIDEO_STATUS = "video_status";

  public static final String KEY_VIDEO_TITLE = "title";

  public static final String KEY_VIDEO_WIDTH = "width";

  public static final String KEY_VIDEO_RULES_OPERATIONS = "operations";

  public static final String KEY_ACTIVITY_INFO = "activity_info";

  public static final String KEY_CONFIRM_REASON = "confirm_reason";

  public static final int SMART_VIEW_TYPE_TRANSLUCENT = 4;

  public static final String KEY_PRELOAD_CLIENT_TRANSCODE =
          "preload_client_transcode";

  public static final int STATUS_HAS_SHOWN = 1;

  public static final String KEY_REBACK_FLAG = "reback_flag";

  public static final String KEY_VIDEO_AUTHOR = "author";

  public static final String KEY_LIVE_VIDEO_AVATAR_CLICKABLE = "avatar_clickable";

  public static final int TYPE_DEFAULT = 0;

  public static final String KEY_ARTICLE_ABSTRACT = "abstract";

  public static final String KEY_REPOST_LEVEL = "repost_layer";

  public static final int DISPLAY_TYPE_INVISIBLE = 2;

  public static final int SMART_VIEW_TYPE_SWIPE = 6;

  public static final String KEY_VIDEO_LANDSCAPE_ENABLED = "landscape_enabled";

  public static final String KEY_ARTICLE_TAG = "article_tag";

  public static final String KEY_SHARE_IMAGE_URL = "share_image_url";

  public static final String KEY_SHARE_COUNT = "share_count";

  public static final String KEY_SHOW_VIEW_COUNT = "show view count";

  public static final String KEY_ENABLE_VIDEO_SHARE_DOWNLOAD = "enable_video_share_download";

  public static final String KEY_ENABLE_POST_PATCH_AD = "enable_post_patch_ad";

  public static final String KEY_BOTTOM_ACTIONS = "bottom_right_buttons";

  public static final String KEY_IMPR_ID = "impr_id";

  public static final String KEY_AUTHOR_VERIFY = "verified";

  public static final String KEY_STREAM_PRE_ROLL_AD = "stream_pre_roll_ad";

  public static final int GROUP_FLAG_MASK_LITE = 16384;

  public static final int TIP_MASK_EXCLU = 16;

  public static final String KEY_PUBLISH_TIME_TEXT = "publish_time_text";

  public static final String KEY_DETAIL_LOAD_URL_SILENCED_URL = "silence_load_url";

  public static final String KEY_DISPLAY_TIME = "display_time";

  public static final String KEY_VIDEO_AUTHOR_AVATAR = "avatar";

  public static final String KEY_DETAIL_LOAD_URL_SILENCED = "detail_load_url_silenced";

  public static final int SMART_VIEW_TYPE_FLASH = 2;

  public static final int TYPE_PROFILE = 1;

  public static final String KEY_FUNCTION_DIRECT = "function_direct";

  public static final String KEY_VIDEO_EXTRA_RULE = "rule";

  public static final String KEY_BLOCK_WORDS = "dislike_words";

  public static final String KEY_VIDEO_RULES_PATTERN = "pattern";

  public static final String KEY_VIDEO = "video";

  public static final String KEY_LOG_PB = "log_pb";

  public static final String KEY_INFO_PRE_ROLL_AD = "info_pre_roll_ad";

  public static final String KEY_READ_COUNT = "read_count";

  public static final String KEY_ACTIVITY_LINK = "activity_link";

  public static final int DISPLAY_TYPE_NO_FAVOR = 3;

  public static final String KEY_DROPPED = "dropped";

  public static final String KEY_VIDEO_TYPE = "type";

  public static final String KEY_ARTICLE_TRANSCODE_RULE = "app_transcode_rule";

  public static final String KEY_VIDEO_HEIGHT = "height";

  public static final int GROUP_FLAG_MASK_RELATED_SHOW_IMAGE = 32;

  public static final String KEY_OPEN_PAGE_URL = "open_page_url";

  public static final String KEY_BOTTOM_INFO_ITEMS = "bottom_left_buttons";

  public static final int GROUP_FLAG_MASK_NO_COMMENT = 4096;

  public static final int GROUP_FLAG_MASK_INVISIBLE = 8192;

  public static final String KEY_VIDEO_DETAIL_STR = "video_detail_str";

  public static final String KEY_COMSCORE_TRACK_URL = "comscore_track_url";

  public static final String KEY_ARTICE_GROUP_SOURCE = "group_source";

  public static final String KEY_MEDIA_ID = "media_id";

  public static final String KEY_VIDEO_EXTRA_ORIGIN = "origin";

  public static final String KEY_FORUM = "forum";

  public static final String KEY_RICH_CONTENT = "rich_content";

  public static final String KEY_RICH_TITLE = "rich_title";

  public static final String KEY_ARTICLE_STATUS = "article_status";

  public static final String KEY_ARTICLE_STATUS_TEXT = "article_status_text";

  public static final int GT_TOPIC = 1;
  public static final int TIP_MASK_RECOMMEND = 2;
  public static final int STATUS_HAS_NOT_SHOWN = 0;
  public static final int STATUS_HAS_READ = 2;

  public static final int TIP_MASK_FIRST = 8;

  public static final String KEY_SHOW_GID_CARD = "campaign_recall";

  public static final String KEY_RECOMMEND_COUNT = "recommend_count";

  public int mGroupType = 0;
  public String mKeywords;
  public int mHot;
  private String mFunctionDirectStr;
  public FunctionDirect mFunctionDirect;
  @Deprecated
  public ListFields mListFields;
  public ArticleTag mArticleTag;
  public ImageInfo mAuthorAvatar;
  public String mAuthorName;
  public boolean mDetailContentFold;
  private String mSubscriptionStr;
  public SourceSubscription mSubscribeItem;
  /**
   * Starts non-null so that the size copy in updateFromJson and the videoType checks work before
   * any video is parsed.
   */
  public VideoModel mVideo = new VideoModel();
  public boolean mLiveVideoAvatarClickable = false;
  public String comScoreTrackUrl;
  public String mActivityLink;
  public String mActivityText;
  public String mAppSchema;
  public String mArticleClass;
  public String mArticleSubClass;
  public JSONObject mArticleTransCode;
  public JSONArray mArticleTransCodeImageUrls;
  public JSONObject mArticleTransCodeRules;
  public JSONArray mArticleTransCodeXpath;
  public String mAuthorBriefIntro;
  public String mAuthorId;
  public String mAuthorJson;
  public String mBrief;
  public String mCity;
  public boolean mDetailLoadUrlSilenced;
  public String mDetailLoadUrlSilencedUrl;
  public double mDetailOriginalDelay;
  public String mDisplayTitle;
  public String mDisplayUrl;
  public boolean mHasVideo;
  public String mImprId;
  public String mLogPb;
  public String mOpenPageUrl;
  public String mOpenUrl;
  @Deprecated
  public int mRebackFlag;
  public String mRecommendReason;
  public String mRichContentStr;
  public String mRichTitle;
  public int mShowGidArticleCard;
  public String mSrcUrl;
  public String mVideoDetailStr;
  public int mVideoWidth;
  public PgcPartner pgcPartner;
  public int mShareCount = 0;


  /**
   * Joins type, site and id with underscores, so type 1, site s and id 9 give 1_s_9.
   */
  public String getVideoKey() {
    return (this.mVideo.type) + "_" + (this.mVideo.site) + "_" + (this.mVideo.id);
  }
}
