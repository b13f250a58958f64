/*
 * Binds one article's detail page below its body: the digg/bury/favor bar, keyword chips, the
 * related-news list with its inline ads, the top and bottom ads, and the comment sofa view. The
 * constructor looks up every view once. bindArticle stores the article and refreshes the counts.
 * bindInfo takes a DetailState, trims its related entries in place and inflates them into a
 * RelativeLayout, placing each row below the previous one. The article, info, the weak page
 * reference and hasMoreRelated are state shared between these calls, so bindAds only works after
 * bindInfo. Related rows are appended from the list's current child count and stay until reset or
 * clearRelatedNews removes them.
 */
package com.ss.android.application.article.detail.holder;

import android.app.Activity;
import android.graphics.ColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.bytedance.common.utility.Logger;
import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.core.EventReporter;
import com.ss.android.application.app.event.AppEvents;
import com.ss.android.application.app.schema.UrlRouter;
import com.ss.android.application.app.display.DisplaySettings;
import com.ss.android.application.article.ad.tracking.AdDetailHelper;
import com.ss.android.application.article.ad.view.compound.CommonAdView;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.ArticleUtils;
import com.ss.android.application.article.detail.ArticleDetailInfo;
import com.ss.android.application.article.detail.DetailItemList;
import com.ss.android.application.article.detail.DetailState;
import com.ss.android.application.article.detail.helper.DetailActionLayout;
import com.ss.android.application.article.video.preload.PageCache;
import com.ss.android.application.article.video.leech.LeechUrlResolver;
import com.ss.android.framework.IntentHelper;
import com.ss.android.common.applog.AppLog;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.framework.statistic.event.StatEventParams;
import com.ss.android.iconfont.IconFontImageView;
import com.ss.android.uilib.ThrottledClickListener;
import com.ss.android.uilib.base.HorizontalFlowLayout;
import com.ss.android.uilib.base.PlusOneAnimator;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.base.SimpleDetailActionItemView;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.collection.ListenerList;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ArticleInfoHolder {
    final Activity activity;
    final LayoutInflater inflater;
    public final View rootView;
    public final View commentRootView;
    final AppData appConfig;
    final int keywordMaxLines;
    public Article article;
    public DetailState info;
    /**
     * Paddings handed to each ArticleRelatedBinder created for a related row.
     */
    final int relatedPaddingTop;
    final int relatedPaddingBottom;
    final int relatedPaddingEnd;
    final int relatedPaddingStart;
    public HorizontalFlowLayout relevantKeywords;
    public View likeShareContainer;
    public SimpleDetailActionItemView digView;
    public SimpleDetailActionItemView buryView;
    public SimpleDetailActionItemView favorView;
    public View saveVideoView;
    public IconFontImageView saveVideoIcon;
    public View saveVideoProgress;
    public TextView saveVideoText;
    ColorFilter colorFilter;
    public ViewGroup relatedNewsLayout;
    public RelativeLayout relatedNewsList;
    public TextView loadMoreText;
    public SSImageView arrowDownView;
    public RelativeLayout loadMoreSection;
    public ViewGroup topAdContainer;
    public CommonAdView topAdView;
    public ViewGroup bottomAdContainer;
    public CommonAdView bottomAdView;
    public View relatedHeaderDivider;
    public View sofaLayout;
    public TextView commentTitleText;
    public View extraView;

    /**
     * Ad views created inside the related list, kept so releaseAds can destroy each one.
     */
    private ListenerList<CommonAdView> adViewList = new ListenerList<>();
    private RelatedInflater relatedInflater;
    private PlusOneAnimator actionViewHelper;
    private boolean isAppendMode;
    /**
     * Set by bindRelatedItems to whether it had at least one entry to show; bindInfo reads it
     * afterwards to decide on the load-more footer.
     */
    private boolean hasMoreRelated = false;
    /**
     * Weak, so the holder does not keep the page reachable. It is set in bindInfo and dereferenced
     * by bindAds, so bindAds must come after bindInfo.
     */
    private WeakReference<EventReporter> pageRef;
    public boolean isVideoMode;

    public ArticleInfoHolder(final Activity activity, final LayoutInflater inflater,
                             final View rootView, final View commentRootView,
                             int paddingTop, int paddingBottom,
                             int paddingEnd, int paddingStart, int keywordMaxLines,
                             boolean isAppendMode, boolean isVideoMode) {
        this.activity = activity;
        this.appConfig = AppData.getInstance();
        this.inflater = inflater;
        this.rootView = rootView;
        this.commentRootView = commentRootView;
        this.keywordMaxLines = keywordMaxLines;
        this.relatedPaddingTop = paddingTop;
        this.relatedPaddingBottom = paddingBottom;
        this.relatedPaddingEnd = paddingEnd;
        this.relatedPaddingStart = paddingStart;
        this.colorFilter = AppData.getSharedColorFilter();
        this.isAppendMode = isAppendMode;
        this.isVideoMode = isVideoMode;

        relevantKeywords = (HorizontalFlowLayout) rootView.findViewById(R.id.relevant_keywords);
        // likeShareContainer holds the view returned by the inflation, not the container found by
        // id.
        likeShareContainer = DetailActionLayout.inflateLayout(
                (LinearLayout) rootView.findViewById(R.id.like_share_layout_container), isVideoMode);
        digView = (SimpleDetailActionItemView) rootView.findViewById(R.id.detail_dig_view);
        buryView = (SimpleDetailActionItemView) rootView.findViewById(R.id.detail_bury_view);
        favorView = (SimpleDetailActionItemView) rootView.findViewById(R.id.detail_favor_view);
        // When isVideoMode is false the save-video views are never looked up and stay null.
        if (isVideoMode) {
            saveVideoView = rootView.findViewById(R.id.detail_save_video);
            saveVideoIcon = (IconFontImageView) rootView.findViewById(R.id.detail_save_video_icon);
            saveVideoProgress = rootView.findViewById(R.id.detail_save_video_progress);
            saveVideoText = (TextView) rootView.findViewById(R.id.detail_save_video_text);
        }
        relatedNewsLayout = (ViewGroup) rootView.findViewById(R.id.related_news_layout);
        relatedNewsList = (RelativeLayout) rootView.findViewById(R.id.related_news);
        loadMoreText = (TextView) rootView.findViewById(R.id.footer_load_more);
        arrowDownView = (SSImageView) rootView.findViewById(R.id.arrow_down);
        loadMoreSection = (RelativeLayout) rootView.findViewById(R.id.footer_load_more_section);
        topAdContainer = (ViewGroup) rootView.findViewById(R.id.ad_container_top);
        topAdView = (CommonAdView) rootView.findViewById(R.id.detail_ad_holder);
        bottomAdContainer = (ViewGroup) rootView.findViewById(R.id.ad_container_bottom);
        bottomAdView = (CommonAdView) rootView.findViewById(R.id.detail_ad_holder_bottom);
        relatedHeaderDivider = rootView.findViewById(R.id.related_header_divider);
        // The sofa and the comment title come from the comment root, not from rootView.
        sofaLayout = commentRootView.findViewById(R.id.sofa_layout);
        commentTitleText = (TextView) commentRootView.findViewById(R.id.comment_title_text);
        // This runs inside the constructor, before any bindArticle call, so the article field is
        // still null here; bindArticle binds the share items again with its article.
        DetailActionLayout.bindShareItems(likeShareContainer, isVideoMode,
                Article.createShareProvider(article, new String[]{"facebook_story"}));
        actionViewHelper = new PlusOneAnimator(activity);
    }

    public void bindArticle(Article article) {
        this.article = article;
        // Rebinding the share items keeps the bar's visibility, which follows the digg setting.
        int shareBarVisibility = likeShareContainer.getVisibility();
        DetailActionLayout.bindShareItems(likeShareContainer, isVideoMode,
                Article.createShareProvider(article, new String[]{"facebook_story"}));
        likeShareContainer.setVisibility(shareBarVisibility);
        // Related news and the sofa are hidden unless the bound info belongs to this article; a
        // groupId that differs from mGroupId means info was bound for another article.
        if(info== null || article == null || info.groupId != article.mGroupId){
            relatedNewsLayout.setVisibility(View.GONE);
            if (sofaLayout != null) sofaLayout.setVisibility(View.GONE);
        }

        if(this.article != null && this.article.mBanComment){
            updateSofaView(true);
        }
        // Does nothing until bindInfo has set info, because updateDigCount returns early on a null
        // info.
        updateDigCount(false);
        // For these three app ids the bury button is shown in place of the favorite button.
        if (AppLog.getAppId() == 1131 || AppLog.getAppId() == 1211 || AppLog.getAppId() == 1132) {
            ViewUtils.setVisibility(buryView, View.VISIBLE);
            ViewUtils.setVisibility(favorView, View.GONE);
            updateBuryCount(false);
        }
    }

    /**
     * Three cases. A ban shows the sofa with the ban text and disables it. No ban and no comments
     * hides the sofa. No ban with comments shows the normal text and enables the sofa, but leaves
     * the sofa's own visibility as it was. The second check reads article, so article must be set
     * whenever banComment is false.
     */
    public void updateSofaView(boolean banComment) {
        if (sofaLayout != null) {
            View sofaText = sofaLayout.findViewById(R.id.sofa_text);
            View banSofaText = sofaLayout.findViewById(R.id.sofa_ban_comment_text);
            if (banComment) {
                ViewUtils.setVisibility(sofaLayout, View.VISIBLE);
            }
            if (!banComment && article.mCommentCount <= 0) {
                ViewUtils.setVisibility(sofaLayout, View.GONE);
                ViewUtils.setVisibility(sofaText, View.GONE);
                sofaLayout.setEnabled(true);
            } else {
                ViewUtils.setVisibility(sofaText, banComment? View.GONE: View.VISIBLE);
                ViewUtils.setVisibility(banSofaText, banComment?View.VISIBLE: View.GONE);
                sofaLayout.setEnabled(!banComment);
            }
        }
    }

    public void setSofaVisible(boolean visible) {
        if (sofaLayout != null) sofaLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Mirrors the user's digg in the selected state and plays the +1 animation only when animation
     * is requested and the user has digged. A count of zero or less shows the
     * action_forall_digg_empty label instead of a number; for example, 0 shows the label and 1200
     * shows the formatted count.
     */
    private void updateDigCount(boolean animation) {
        if (null == info) {
            return;
        }
        if (null == article) {
            return;
        }
        digView.setSelected(article.mUserDigg);
        if (article.mUserDigg && animation) {
            actionViewHelper.show(digView);
        }

        int count = article.mDiggCount;
        digView.setText(count > 0 ? ArticleUtils.formatCount(activity, count)
                : activity.getString(R.string.action_forall_digg_empty));
    }

    /**
     * Same steps as updateDigCount, applied to the bury button and the bury count, with its own
     * empty label.
     */
    private void updateBuryCount(boolean animation) {
        if (null == info) {
            return;
        }
        if (null == article) {
            return;
        }
        buryView.setSelected(article.mUserBury);
        if (article.mUserBury && animation) {
            actionViewHelper.show(buryView);
        }

        int count = article.mBuryCount;
        buryView.setText(count > 0 ? ArticleUtils.formatCount(activity, count)
                : activity.getString(R.string.action_forall_bury_empty));
    }

    /**
     * digView visibility follows info.diggEnabled, and the whole like/share bar follows digView,
     * so turning digg off hides the entire bar.
     */
    private void updateActionViews() {
        if (null == info) {
            return;
        }
        boolean canDigg = info.diggEnabled;
        ViewUtils.setVisibility(digView, (canDigg ? View.VISIBLE : View.GONE));
        updateDigCount(false);
        updateBuryCount(false);

        if (digView.getVisibility() != View.VISIBLE) {
            likeShareContainer.setVisibility(View.GONE);
        } else {
            likeShareContainer.setVisibility(View.VISIBLE);
        }
    }

    public void setRelatedNewsVisibility(boolean visible) {
        Logger.log("CommentRelated", "ArticleInfoHolder setRelatedNewsVisibility: " + visible);
        int visibility = visible ? View.VISIBLE : View.GONE;
        ViewUtils.setVisibility(relatedNewsLayout, visibility);
    }

    /**
     * Keeps only entries that carry a related article or an ad, editing info.relatedArticles in place,
     * so later steps never see empty entries.
     */
    private void filterRelatedNews(DetailState info) {
        List<ArticleDetailInfo> validRelateds = new ArrayList<>();
        for (ArticleDetailInfo relate : info.relatedArticles) {
            if (!relate.hasRelated() && !relate.hasAd()) {
                continue;
            }

            validRelateds.add(relate);
        }

        info.relatedArticles.clear();
        info.relatedArticles.addAll(validRelateds);
    }

    /**
     * Drops every entry that getRelatedItemState rejects. If the number of article rows is odd, it
     * also removes the last article row, so the article count is even; ads count as 0 and are
     * never removed here. Example: [article, ad, article, article] gives validSize 3 and index 3,
     * so the fourth entry goes and two articles plus the ad remain. When related news is disabled
     * by the setting, the list is left untouched.
     */
    private void removeOddRelatedNews(DetailState info) {
        if (!isRelatedNewsEnabled()) {
            return;
        }

        List<ArticleDetailInfo> relatedInfos = new ArrayList<>();
        int count = 0;
        int index = -1;
        int validSize = 0;

        for (int i = 0; i < info.relatedArticles.size(); ++i) {
            ArticleDetailInfo relate = info.relatedArticles.get(i);
            int relatedItemState = getRelatedItemState(relate);
            if (-1 == relatedItemState) {
                continue;
            }

            relatedInfos.add(relate);
            count++;
            validSize += relatedItemState;

            if (relatedItemState != 0) {
                // index records the position in relatedInfos of the latest article row, never of
                // an ad.
                index = count - 1;
            }
        }
        if (validSize % 2 != 0 && index >= 0 && index < relatedInfos.size()) {
            relatedInfos.remove(index);
        }

        info.relatedArticles.clear();
        info.relatedArticles.addAll(relatedInfos);
        Logger.debug("MY_TEST", "relatedNews.size() ==" + info.relatedArticles.size());
    }

    /**
     * Stores info and the page, then hides the related list before the null check, so a null info
     * leaves it hidden. Order matters: filterRelatedNews and removeOddRelatedNews trim
     * info.relatedArticles in place before bindRelatedItems reads it, and hasMoreRelated is only
     * current after bindRelatedItems. loadMoreListener becomes the click handler of each related
     * row.
     */
    public void bindInfo(final DetailState info, final View.OnClickListener loadMoreListener,
                         final View.OnClickListener dislikeTracker, final EventReporter page,
                         final BindCallback bindCallback) {
        this.info = info;
        AdDetailHelper.updateAdVisibility(info, article);
        pageRef = new WeakReference<EventReporter>(page);
        setRelatedNewsVisibility(false);

        if (null == info) {
            return;
        }

        // 对于append模式帖子, 不显示相关关键词
        if (!isAppendMode) {
            bindKeywords(info.itemList);
        }
        updateActionViews();
        filterRelatedNews(info);
        // A relatedShowLimit of zero or less means no limit. For example, a limit of 3 with 8
        // entries shows 3 rows plus the load-more footer.
        final int limit = info.relatedShowLimit > 0 ? info.relatedShowLimit : Integer.MAX_VALUE;

        Logger.debug("MY_TEST", "info.relatedArticles.size() ==" + info.relatedArticles.size());
        removeOddRelatedNews(info);
        bindRelatedItems(info, loadMoreListener, limit, bindCallback);

        // The footer appears only when some rows were shown and more entries remain past the
        // limit.
        if (hasMoreRelated && limit < info.relatedArticles.size()) {
            String more = activity.getResources().getString(R.string.related_load_more);
            loadMoreText.setText(more);
            loadMoreSection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventReporter page1 = null;


                    if (pageRef != null) {
                        page1 = pageRef.get();
                    }


                    if (null != page1) {
                        page1.reportEvent(new AppEvents.ArticleRelatedUnfold(), null, null);
                    }

                    // Rows already added stay, because bindRelatedItems starts at the current
                    // child count. This call appends the rest, for example positions 3 to 7 of 8
                    // entries.
                    bindRelatedItems(info, loadMoreListener, Integer.MAX_VALUE, bindCallback);
                    // Posted to the view, so dislikeTracker runs after this handler returns and
                    // the footer is already hidden.
                    v.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != dislikeTracker) {
                                dislikeTracker.onClick(v);
                            }
                        }
                    });

                    ViewUtils.setVisibility(loadMoreSection, View.GONE);
                }
            });
            ViewUtils.setVisibility(loadMoreSection, View.VISIBLE);
        } else {
            ViewUtils.setVisibility(loadMoreSection, View.GONE);
        }
    }

    /**
     * Rebuilds the keyword chips from scratch. A null list or one with no items hides the flow
     * layout without clearing its old children. The line limit comes from keywords.count.
     */
    private void bindKeywords(DetailItemList keywords) {
        if (null == keywords || null == keywords.items || keywords.items.size() <= 0) {
            ViewUtils.setVisibility(relevantKeywords, View.GONE);
            return;
        }

        relevantKeywords.removeAllViews();
        relevantKeywords.setMaxLine(keywords.count);
        int index = 0;
        for (final DetailItemList.ListItem item : keywords.items) {
            // Rank is 1-based, so the first chip reports rank 1.
            final int next = ++index;
            TextView keyword = new TextView(activity);
            TextViewCompat.setTextAppearance(keyword, R.style.ActionFeed);
            keyword.setText(item.key);
            keyword.setBackgroundResource(R.drawable.bg_article_keyword);

            keyword.setPadding((int) ViewUtils.dpToPx(activity, 12),
                    (int) ViewUtils.dpToPx(activity, 10),
                    (int) ViewUtils.dpToPx(activity, 12),
                    (int) ViewUtils.dpToPx(activity, 10));
            keyword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventReporter page = null;
                    if (pageRef != null) {
                        page = pageRef.get();
                    }
                    // Reports the search-word click, opens item.value through the router, then
                    // reports an entity click only if the page is still alive.
                    reportTagClick(next, item.key);
                    UrlRouter.getInstance().openUrl(ArticleInfoHolder.this.activity, item.value, (EventParams) null);
                    if (null != page) {
                        page.reportEvent(new AppEvents.ArticleEntityClick(), null, null);
                    }
                }
            });

            relevantKeywords.addView(keyword);
        }
        ViewUtils.setVisibility(relevantKeywords, View.VISIBLE);
    }

    /**
     * Fills a search-word click event for a keyword chip with the fixed source "article_tag",
     * search id "0" and word type "normal". The keyword fills both the query and the word content.
     */
    private void reportTagClick(int rank, String categoryItem) {

        StatEventParams.SearchWordClickEvent event =
                new StatEventParams.SearchWordClickEvent();

        event.mQuery = categoryItem;
        event.mSearchSource = "article_tag";
        event.mRank = rank;
        event.mSearchId = "0";
        event.mWordContent = categoryItem;
        event.mWordType = "normal";

        com.ss.android.framework.statistic.event.EventReporter.reportEvent(event);
    }

    /**
     * Appends rows for positions from the list's current child count up to min(limit, entries).
     * Each qualifying entry starts one inflation. When its callback runs, the article row or an ad
     * view is added at the end of relatedNewsList, and onBindSuccess fires once the
     * pending-request counter drops back to zero. With no entries at all it shows nothing and
     * calls onBindSuccess at once.
     */
    private void bindRelatedItems(DetailState info, View.OnClickListener relatedItemClickListener, int limit,
                                  BindCallback bindCb) {
        int index = relatedNewsList.getChildCount();
        int size = Math.min(limit, info.relatedArticles.size());
        hasMoreRelated = size > 0;
        setRelatedNewsVisibility(hasMoreRelated);
        if (!hasMoreRelated) {
            bindCb.onBindSuccess();
            return;
        }

        final int max = Math.max(index, size);

        // 继续追加时, 若最后一个子视图是广告则显示其分割线
        if (index < max && index > 0) {
            View lastRelatedView = relatedNewsList.getChildAt(index - 1);
            if (lastRelatedView instanceof CommonAdView) {
                ((CommonAdView) lastRelatedView).setDividerVisible(true);
            }
        }

        if (null == relatedInflater) {
            relatedInflater = new RelatedInflater(activity);
        }
        // One listener, built with a 500 ms interval, is shared by every row and forwards to
        // relatedItemClickListener through onSafeClick.
        ThrottledClickListener throttledClickListener = new ThrottledClickListener(500L) {
            @Override
            public void onSafeClick(View v) {
                relatedItemClickListener.onClick(v);
            }
        };
        // Counts inflations still pending: incremented before each request and decremented in its
        // callback.
        AtomicInteger requestCounter = new AtomicInteger(0);
        while (index < max) {
            final int position = index++;
            final ArticleDetailInfo relate = info.relatedArticles.get(position);
            // An ad entry is shown only while the page is still alive, because bindAd is handed
            // that page.
            if (position < size &&
                    (relate.hasRelated() || (relate.hasAd() && null != pageRef.get()))) {
                final boolean isRelatedAvailable = isRelatedAvailable(relate.related);
                final boolean needShowRelatedAds = relate.hasAd() && null != pageRef.get();

                requestCounter.getAndIncrement();
                // The layout depends on whether the related article has a display image. The first
                // argument is false when this entry should show an ad.
                relatedInflater.inflate(!needShowRelatedAds, isRelatedAvailable ? R.layout.related_news_item_venus :
                        R.layout.related_news_item_no_image_venus, relatedNewsList, (v, layoutResId, parent) -> {
                    // A non-null view is an article row. A null view, when an ad is due, becomes a
                    // new CommonAdView recorded in adViewList for releaseAds.
                    if (null != v) {
                        // Rows are added in callback order, each one placed below the current last
                        // child.
                        addRelatedView(v, false);

                        ArticleRelatedBinder relatedBinder =
                                new ArticleRelatedBinder(activity,
                                        relatedPaddingTop,
                                        relatedPaddingBottom,
                                        relatedPaddingEnd,
                                        relatedPaddingStart);
                        relatedBinder.bindViews(v);
                        v.setTag(relatedBinder);
                        v.setOnClickListener(throttledClickListener);
                        relatedBinder.bind(position, relate.related);
                        loadVideoUrl(relate.related);
                    } else if (needShowRelatedAds) {
                        ArticleDetailInfo adInfo = info.relatedArticles.get(position);
                        CommonAdView adView = new CommonAdView(activity);
                        addRelatedView(adView, true);
                        adView.bindAd(adInfo.ad, pageRef.get());
                        adViewList.add(adView);
                    }

                    requestCounter.getAndDecrement();
                    if (requestCounter.get() <= 0) {
                        bindCb.onBindSuccess();
                    }
                });
            }
        }
    }

    private boolean isRelatedAvailable(Article article) {
        return ArticleRelatedBinder.getDisplayImage(article) != null;
    }

    /**
     * Gives the view a fresh id so the next row can refer to it in a BELOW rule. The first child
     * aligns to the parent's top, and each later one sits below the current last child.
     */
    private void addRelatedView(View view, boolean isAd) {
        if (null == relatedNewsList || null == view) {
            return;
        }

        int index = relatedNewsList.getChildCount();
        int viewId = ViewUtils.generateViewId();
        view.setId(viewId);

        boolean isFirst = (index == 0);
        View prevChild = relatedNewsList.getChildAt(relatedNewsList.getChildCount() - 1);
        RelativeLayout.LayoutParams relatedItemLp = createRelatedLayoutParams(view, isFirst, prevChild, isAd);
        relatedNewsList.addView(view, relatedItemLp);
    }

    private RelativeLayout.LayoutParams createRelatedLayoutParams(View view,
                                                                  boolean isFirst, View prevChild, boolean isAd) {
        if (null == view) {
            return null;
        }

        // Ad views start 1 px tall; article rows wrap their content.
        RelativeLayout.LayoutParams relatedItemLp =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        isAd ? 1 : ViewGroup.LayoutParams.WRAP_CONTENT);
        relatedItemLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        if (isFirst) {
            relatedItemLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        }
        if (null != prevChild && !isFirst) {
            relatedItemLp.addRule(RelativeLayout.BELOW, prevChild.getId());
        }
        return relatedItemLp;
    }

    private boolean isRelatedNewsEnabled() {
        // 对于append模式帖子
        if (isAppendMode) {
            return DisplaySettings.getInstance().relatedNewsEnabledForAppend.getValue();
        }

        // 其他帖子
        return DisplaySettings.getInstance().relatedNewsEnabled.getValue();
    }

    /**
     * Returns -1 to drop an entry, 0 for an ad and 1 for an article row. An ad wins even when the
     * entry also carries an article. An article that is not an inline video is dropped when it has
     * no large image, no middle image, and a null or empty image list.
     */
    private int getRelatedItemState(ArticleDetailInfo relate) {
        if (null == relate || (null == relate.related && !relate.hasAd())) {
            return -1;
        }

        Article related = relate.related;
        if (relate.hasAd()) {
            return 0;
        }

        // 非内联视频且没有图片的文章不展示
        if (!related.isInlineVideoDetail()
                && (!relate.hasRelated()
                || (related.mLargeImage == null && related.mMiddleImage == null
                && (related.mImageInfoList == null || related.mImageInfoList.isEmpty())))) {
            return -1;
        }

        return 1;
    }

    /**
     * Works only on videos with a custom source. It resolves the playable URL asynchronously and
     * stores it in PageCache under the video key when it is a valid URL; errors and completion are
     * ignored. Separately, a playable video with a non-empty URL list records a preload time for
     * that key.
     */
    private void loadVideoUrl(final Article article) {
        if (null == article || !article.mVideo.isCustomSource()) {
            return;
        }

        LeechUrlResolver.leechUrl(article).subscribe(new rx.Subscriber<String>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(String result) {
                handleResult(result);
            }

            public void handleResult(String url) {
                if (IntentHelper.isValidUrl(url)) {
                    PageCache cache = PageCache.getInstance();
                    cache.setUrl(article.getVideoKey(), url);
                }
            }
        });

        if(article.mVideo.playable
                &&article.mVideo.urlList != null &&!article.mVideo.urlList.isEmpty()){
            PageCache.getInstance().recordPreloadTime(article.getVideoKey());

        }


    }

    /**
     * Returns early until bindInfo has stored info and the page is still alive. Each ad is bound
     * only when its data exists.
     */
    public void bindAds() {
        EventReporter page = pageRef.get();
        if (null == page || null == info) {
            return;
        }

        if (null != topAdView && info.topAdData != null) {
            topAdView.bindAd(info.topAdData, page);
        }
        if (null != bottomAdView && info.bottomAdData != null) {
            bottomAdView.bindAd(info.bottomAdData, page);
        }
    }

    /**
     * Destroys the top and bottom ads and every ad view that was added to the related list.
     */
    public void releaseAds() {
        if (null != topAdView) {
            topAdView.destroy();
        }
        if (null != bottomAdView) {
            bottomAdView.destroy();
        }
        for (CommonAdView adView : adViewList) {
            if (null != adView) {
                adView.destroy();
            }
        }
    }

    /**
     * Resume sends the ad's show event and pause sends its stat event; each method does nothing
     * when its view is null.
     */
    public void resumeTopAd() {
        if (null != topAdView) {
            topAdView.trySendShowEvent();
        }
    }

    public void pauseTopAd() {
        if (null != topAdView) {
            topAdView.trySendStatEvent();
        }
    }

    public void resumeBottomAd() {
        if (null != bottomAdView) {
            bottomAdView.trySendShowEvent();
        }
    }

    public void pauseBottomAd() {
        if (null != bottomAdView) {
            bottomAdView.trySendStatEvent();
        }
    }

    /**
     * Looks up contents_wrapper again on each call; this method looks under the comment root,
     * while setRootContentsVisibility looks under rootView.
     */
    public void setCommentContentsVisibility(int visibility) {
        ViewUtils.setVisibility(commentRootView.findViewById(R.id.contents_wrapper), visibility);
    }

    public void setRootContentsVisibility(int visibility) {
        ViewUtils.setVisibility(rootView.findViewById(R.id.contents_wrapper), visibility);
    }

    public interface BindCallback {
        void onBindSuccess();
    }

    /**
     * Replaces both ad views with fresh CommonAdViews that are 1 px tall and appended to their
     * containers. The old views are destroyed and removed first, so later bindAds calls reach the
     * new views.
     */
    public void recreateAdViews() {
        if (null != topAdView) {
            topAdView.destroy();
            topAdContainer.removeView(topAdView);
        }
        topAdView = new CommonAdView(activity);
        topAdView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        topAdContainer.addView(topAdView);

        if (null != bottomAdView) {
            bottomAdView.destroy();
            bottomAdContainer.removeView(bottomAdView);
        }
        bottomAdView = new CommonAdView(activity);
        bottomAdView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        bottomAdContainer.addView(bottomAdView);
    }

    /** Drops the bound info and the related rows before another article is bound. */
    public void reset() {
        info = null;
        clearRelatedNews();
    }

    /**
     * Removing the rows resets the child count, so the next bindRelatedItems starts again at
     * position 0.
     */
    public void clearRelatedNews() {
        relatedNewsList.removeAllViews();
        relatedNewsLayout.setVisibility(View.GONE);
    }
}
