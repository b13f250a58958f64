/*
 * Keeps display and feature settings as typed preference fields in one shared instance, each with
 * a key and a default. applySettings copies a server-side AppConfig into these fields in one bulk
 * pass through a shared editor: some fields are always overwritten, and others only when the
 * config carries a usable value. Getters read the values back and derive some decisions from them,
 * such as whether native transcoding runs on the current network, which web preload mode suits the
 * Android level, and timeouts in milliseconds. The Stories, coupon and topic-window counters and
 * flags are not touched by applySettings; callers write them through the setters here. Applying a
 * config can also reset the static refresh flag on BottomTabMeFragment.
 */
package com.ss.android.application.app.display;

import android.os.Build;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.ss.android.application.app.core.AppConfig;
import com.ss.android.application.app.mainpage.BottomTabMeFragment;
import com.ss.android.application.article.report.ReportItem;
import com.ss.android.framework.sharedpref.MultiProcessSharedPrefModel;
import com.ss.android.framework.statistic.StatisticFlags;
import com.ss.android.network.utils.NetworkUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Each public preference field can be read or written directly by callers, while the private ones
 * are reached only through the methods below.
 */
public class DisplaySettings extends MultiProcessSharedPrefModel {
    /**
     * Created eagerly when the class loads; getInstance returns this same object, so every caller
     * shares one set of preference fields.
     */
    public static DisplaySettings instance = new DisplaySettings();

    /**
     * 频道自动刷新时间，单位：秒。默认半小时
     */
    public LongPreference categoryRefreshInterval = new LongPreference("category_refresh_interval", TimeUnit.MINUTES.toSeconds(30));

    /**
     * Buzz视频频道刷新提示间隔，单位：秒。默认5分钟
     */
    public LongPreference buzzVideoFeedRefreshTipInterval = new LongPreference("buzz_video_feed_refresh_tip_interval", TimeUnit.MINUTES.toSeconds(5));

    /**
     * Buzz视频频道刷新提示显示时长，单位：秒。默认5秒
     */
    public LongPreference buzzVideoFeedRefreshTipShowDuration = new LongPreference("buzz_video_feed_refresh_tip_show_duration", TimeUnit.SECONDS.toSeconds(5));

    /**
     * Buzz视频频道刷新样式
     */
    public IntPreference buzzVideoFeedRefreshTipStyle = new IntPreference("buzz_video_feed_refresh_tip_style", 0);

    /**
     * Buzz视频频道刷新显示的内容
     */
    public StringPreference buzzVideoRefreshTipContent= new StringPreference("buzz_video_refresh_tip_content", "");

    /**
     * Buzz瀑布流是否显示播放次数
     */
    public BooleanPreference waterfallShowViewCount = new BooleanPreference("water_fall_show_view_count", true);

    /**
     * Buzz视频频道是否显示视频导航页的搜索栏
     */
    public BooleanPreference buzzVideoNavigationSearchBarEnable = new BooleanPreference("buzz_video_navigation_search_bar_enable", true);

    /**
     * Buzz Navigation Panel是否显示分类展开后的动感效果
     */
    public StringPreference showCategoryScrollAnimation = new StringPreference("show_category_scroll_animation", "false");

    /**
     * Feed流视频的分享图标是否显示
     */
    public BooleanPreference feedVideoShareIcon = new BooleanPreference("feed_video_share_icon", true);

    /**
     * 全屏视频的分享图标是否显示
     */
    public BooleanPreference fullscreenVideoShareIcon = new BooleanPreference("fullscreen_video_share_icon", false);

    /**
     * Me tab是否显示banner
     */
    public BooleanPreference showMeTabBanner =  new BooleanPreference("show_me_tab_banner", false);

    /**
     * Me tab的banner的图片Url
     */
    public StringPreference meTabBannerImageUrl = new StringPreference("me_tab_banner_image_url", "");

    /**
     * Me tab的banner的跳转Url
     */
    public StringPreference meTabBannerLinkUrl = new StringPreference("me_tab_banner_link_url", "");

    /**
     * 是否从配置立面显示消息通知的提示框
     */
    public BooleanPreference showNotificationsSettings =  new BooleanPreference("show_notifications_settings", false);

    /**
     * 设置是否隐藏搜索界面的Follow入口
     */
    public BooleanPreference hideExploreFollowEntry =  new BooleanPreference("hide_explore_follow_entry", false);

    /**
     * Feed语言选择弹窗的样式
     */
    public IntPreference feedLanguageDialogStyle =  new IntPreference("feed_language_dialog_style", 0);

    /**
     * comment入口相关的文字设置
     */
    public StringPreference topCommentTip = new StringPreference("top_comment_tip", "");
    /**
     * These three tips, like topCommentTip, are overwritten only when the config carries a
     * comment-tips object.
     */
    public StringPreference articleCommentTip = new StringPreference("article_comment_tip", "");
    public StringPreference bottomBarCommentTip = new StringPreference("bottom_bar_comment_tip", "");
    public StringPreference commentReplyTip = new StringPreference("comment_reply_tip", "");
    /**
     *  分享窗的样式
     */
    public IntPreference shareDialogStyle460 =  new IntPreference("share_dialog_style_460", 2);

    /**
     * 详情页标题栏是否自动折叠
     */
    public BooleanPreference detailTitleBarAutoFold = new BooleanPreference("detail_title_bar_auto_fold", false);
    /** The detail title bar's dig and favor buttons, and its address mode (1: web/instant tabs). */
    public BooleanPreference detailDigEnabled = new BooleanPreference("detail_dig_enabled", true);
    public BooleanPreference detailFavorEnabled = new BooleanPreference("detail_favor_enabled", true);
    public IntPreference smartAddressMode = new IntPreference("smart_address_mode", 0);
    /** Related news under a detail, for ordinary posts and for append-mode posts. */
    public BooleanPreference relatedNewsEnabled = new BooleanPreference("related_news_enabled", true);
    public BooleanPreference relatedNewsEnabledForAppend = new BooleanPreference("related_news_enabled_for_append", false);

    /**
     * 分享窗的样式(海外)
     */
    public BooleanPreference shareActionListWithRegion =  new BooleanPreference("share_action_list_with_region", true);

    /**
     * 下载相关配置
     */
    public BooleanPreference downloadVideoModeOn = new BooleanPreference("download_video_mode_on", false);

    /**
     * 分辨率配置
     */
    public IntPreference videoDefaultResolution =  new IntPreference("video_default_resolution", StatisticFlags.isTracingEnabled() ? 480 : 720);
    /**
     * 清晰度切换相关
     */
    public BooleanPreference androidVideoRateAutoRelegateManual = new BooleanPreference("android_video_rate_auto_relegate_manual", true);
    /**
     * Overwritten from the config only when the incoming stall count is zero or more, so a
     * negative value keeps the stored count.
     */
    public IntPreference videoPlayStallTime =  new IntPreference("video_play_stall_time", 3);

    /**
     * 控制category上方是否显示小红点
     */
    public IntPreference showCategoryRedDot =  new IntPreference("show_category_red_dot", 0);

    /**
     * buzz feed流的文章信息显示控制
     */
    public IntPreference feedNewsInfoView =  new IntPreference("feed_news_info_view", 0);

    /**
     * Buzz视频播放页 头像点击的下的事件类型
     */
    public IntPreference videoAvatorClickJumpType =  new IntPreference("video_avator_click_jump_type", 0);

    /**
     * 控制gender入口的显示，0：不展示，1：展示
     */
    public IntPreference showSettingGenderOption =  new IntPreference("show_setting_gender_option", 0);

    /**
     * 短视频的声音icon相加的配置
     */
    public BooleanPreference videoSoundIconShow = new BooleanPreference("video_sound_icon_show", false);
    public BooleanPreference videoSoundEnable = new BooleanPreference("video_sound_enable", false);
    public BooleanPreference newVideoPlayMode = new BooleanPreference("new_video_play_mode", false);

    /**
     * Breaking News卡片显示时长
     */
    public IntPreference breakingNewsCardDuration = new IntPreference("breaking_news_card_duration", 5000);

    /**
     * 短视频视图是否进行动态像素适配
     */
    public BooleanPreference videoDensityCompatEnabled = new BooleanPreference("video_density_compat_enabled", true);

    /**
     * discover+上方tip
     */
    public JsonPreference<AppConfig.DiscoverTipSetting> discoverTipSetting = new JsonPreference<>("discover_tip_setting", new AppConfig.DiscoverTipSetting(),
            new Lazy<TypeToken<AppConfig.DiscoverTipSetting>>() {
                @Override
                protected TypeToken<AppConfig.DiscoverTipSetting> createType() {
                    // The empty anonymous subclass lets Gson's TypeToken capture the full generic
                    // type at runtime; a plain TypeToken instance could not carry it.
                    return new TypeToken<AppConfig.DiscoverTipSetting>() {
                    };
                }
            });

    /**
     * buzz feed流视频播放多少次之后才展示播放次数
     */
    public JsonPreference<AppConfig.ViewCountConfig> buzzVideoViewCountConfig = new JsonPreference<>("buzz_video_view_count_config", new AppConfig.ViewCountConfig(),
            new Lazy<TypeToken<AppConfig.ViewCountConfig>>() {
                @Override
                protected TypeToken<AppConfig.ViewCountConfig> createType() {
                    return new TypeToken<AppConfig.ViewCountConfig>() {
                    };
                }
            });

    /**
     * stories tab's floating window, 小悬浮框
     */
    private JsonPreference<AppConfig.StoriesFloatWindowGuide> storiesTabFloatWindow = new JsonPreference<>("stories_tab_float_window", new AppConfig.StoriesFloatWindowGuide(),
            new Lazy<TypeToken<AppConfig.StoriesFloatWindowGuide>>() {
                @Override
                protected TypeToken<AppConfig.StoriesFloatWindowGuide> createType() {
                    return new TypeToken<AppConfig.StoriesFloatWindowGuide>() {
                    };
                }
            });

    /**
     * stories tab's red dot, 小红点
     */
    private JsonPreference<AppConfig.StoriesRedDotGuide> storiesTabRedDot = new JsonPreference<>("stories_tab_red_dot", new AppConfig.StoriesRedDotGuide(),
            new Lazy<TypeToken<AppConfig.StoriesRedDotGuide>>() {
                @Override
                protected TypeToken<AppConfig.StoriesRedDotGuide> createType() {
                    return new TypeToken<AppConfig.StoriesRedDotGuide>() {
                    };
                }
            });

    /**
     * 上一次显示Stories浮窗的时间
     */
    private LongPreference lastShowStoriesWindowTimeStamp = new LongPreference("last_show_stories_window_time_stamp", 0L);

    /**
     * 已经显示Stories浮窗的次数
     */
    private IntPreference storiesFloatWindowShownTime = new IntPreference("stories_float_window_shown_time", 0);

    /**
     * 已经显示Stories红点的次数
     */
    private IntPreference storiesRedDotShownTime = new IntPreference("stories_red_dot_shown_time", 0);

    /**
     * 上一次显示Stories红点的时间
     */
    private LongPreference lastStoriesRedDotShownTime = new LongPreference("last_stories_red_dot_shown_time", 0L);

    /**
     * 是否选中过Stories TAB
     */
    private BooleanPreference isSelectedStoriesTab = new BooleanPreference("is_selected_stories_tab", false);

    /**
     * 是否选中过限时Tab
     */
    private BooleanPreference isSelectedCouponTab = new BooleanPreference("is_selected_coupon_tab", false);

    /**
     * 限时Tab显示的次数
     */
    private IntPreference couponTabShowCount = new IntPreference("coupon_tab_show_count", 0);

    /**
     * 详情页 web预加载
     */
    private IntPreference detailWebPreload = new IntPreference("detail_web_preload", -1);

    /**
     * WebView Pool的大小
     */
    public IntPreference webviewPoolSize = new IntPreference("webview_pool_size", 2);

    /**
     * buzz播放短视频是否显示follow
     */
    public BooleanPreference showFollowingAtPlay = new BooleanPreference("show_following_at_play", false);

    /**
     * 原生转码控制参数
     */
    private JsonPreference<AppConfig.NativeEscapeConfig> nativeEscapeConfig = new JsonPreference<>("native_escape_config", new AppConfig.NativeEscapeConfig(),
            new Lazy<TypeToken<AppConfig.NativeEscapeConfig>>() {
                @Override
                protected TypeToken<AppConfig.NativeEscapeConfig> createType() {
                    return new TypeToken<AppConfig.NativeEscapeConfig>() {

                    };
                }
            });

    /**
     * Feed上报的举报选项
     */
    public JsonPreference<List<ReportItem>> reportFeedOptions = new JsonPreference<>("report_feed_options", null,
            new Lazy<TypeToken<List<ReportItem>>>() {
                @Override
                protected TypeToken<List<ReportItem>> createType() {
                    // The anonymous subclass matters most here, because erasure would otherwise
                    // lose the ReportItem element type of the List. The default value is null, so
                    // readers can get null back.
                    return new TypeToken<List<ReportItem>>() {

                    };
                }
            });

    /**
     * 评论引导的显示控制
     */
    private IntPreference commentGuideSetting = new IntPreference("comment_guide_setting", 0);
    /**
     * Public so callers can set it once the guide has been shown; shouldShowCommentGuide then
     * returns false whatever commentGuideSetting holds.
     */
    public BooleanPreference hasShownCommentGuide = new BooleanPreference("has_shown_comment_guide", false);

    /**
     * 是否已经弹出过话题入口浮动窗
     */
    private BooleanPreference hasShownTopicEntranceFloatingWindow = new BooleanPreference("has_shown_topic_entrance_floating_window", false);

    /**
     * user description的最大字数限制
     */
    public IntPreference userDescriptionLetterLimit = new IntPreference("user_description_letter_limit", 0);
    /**
     * buzz视频Feed关注视图的样式
     */
    public IntPreference buzzVideoFeedFollowViewStyle = new IntPreference("buzz_video_feed_follow_view_style", 0);


    public static DisplaySettings getInstance() {
        return instance;
    }

    /**
     * Every write inside the task goes through the editor that bulk hands in, rather than through
     * each preference's own setValue. Fields written unconditionally take whatever the config
     * holds, including zero, false or null. Fields guarded by a null check or a non-negative check
     * keep their stored value when the config lacks one.
     */
    public void applySettings(AppConfig appConfig) {
        bulk(new PrefTask() {
            @Override
            public void run(PrefEditor editor) {
                waterfallShowViewCount.setValue(appConfig.showWaterfallShowViewCount, editor);
                buzzVideoNavigationSearchBarEnable.setValue(appConfig.mSearchBarEnable, editor);
                showCategoryScrollAnimation.setValue(appConfig.showCategoryScrollAnimation, editor);
                feedLanguageDialogStyle.setValue(appConfig.mLanguageSettingShowType, editor);
                detailWebPreload.setValue(appConfig.mWebPreload,editor);
                showSettingGenderOption.setValue(appConfig.mShowGenderOption, editor);
                breakingNewsCardDuration.setValue(appConfig.mBreakingNewsIndicatorDuration, editor);
                videoSoundIconShow.setValue(appConfig.mVideoSoundEnableShow, editor);
                // The Me-tab block reads the stored values before overwriting them, so it can tell
                // which banner fields changed in this config.
                if (appConfig.meTabBannerSettings != null) {
                    boolean needRefreshMeTabData = false;

                    // A flip of showBanner sets the refresh flag to the new showBanner value: true
                    // when the banner turns on, false when it turns off.
                    if (showMeTabBanner.getValue() != appConfig.meTabBannerSettings.showBanner) {
                        showMeTabBanner.setValue(appConfig.meTabBannerSettings.showBanner, editor);
                        needRefreshMeTabData = appConfig.meTabBannerSettings.showBanner;
                    }

                    // Each changed field below assigns the flag again, so the last changed field
                    // decides it. For example, if showBanner flips to true and only the image URL
                    // changes, to a non-empty value, the flag stays true. If the link URL also
                    // changes, to "", the flag ends false.
                    if (!meTabBannerImageUrl.getValue().equals(appConfig.meTabBannerSettings.imageUrl)) {
                            meTabBannerImageUrl.setValue(appConfig.meTabBannerSettings.imageUrl, editor);
                            needRefreshMeTabData = !TextUtils.isEmpty(appConfig.meTabBannerSettings.imageUrl);
                    }


                    if (!meTabBannerLinkUrl.getValue().equals(appConfig.meTabBannerSettings.linkUrl)) {
                        meTabBannerLinkUrl.setValue(appConfig.meTabBannerSettings.linkUrl, editor);
                        needRefreshMeTabData = !TextUtils.isEmpty(appConfig.meTabBannerSettings.linkUrl);
                    }

                    // A hidden banner always clears the fragment's refresh flag, whatever changed
                    // above. The flag is only assigned when the config has banner settings.
                    if (!appConfig.meTabBannerSettings.showBanner) {
                        BottomTabMeFragment.needRefresh = false;
                    } else {
                        BottomTabMeFragment.needRefresh = needRefreshMeTabData;
                    }
                }

                // A missing tips object leaves all four stored tip strings as they were.
                if(appConfig.mCommentTipsSetting != null) {
                    topCommentTip.setValue(appConfig.mCommentTipsSetting.top_comment_tip, editor);
                    articleCommentTip.setValue(appConfig.mCommentTipsSetting.article_comment_tip, editor);
                    bottomBarCommentTip.setValue(appConfig.mCommentTipsSetting.bottom_bar_comment_tip, editor);
                    commentReplyTip.setValue(appConfig.mCommentTipsSetting.comment_reply_tip, editor);
                }
                showNotificationsSettings.setValue(appConfig.showNotificationsSettings, editor);
                hideExploreFollowEntry.setValue(appConfig.hideExploreFollowEntry, editor);
                // Stories guides are kept when absent from the config, because their getters
                // return these objects directly to callers.
                if (appConfig.mStoriesFloatWindowGuide != null) {
                    storiesTabFloatWindow.setValue(appConfig.mStoriesFloatWindowGuide, editor);
                }
                if (appConfig.mStoriesRedDotGuide != null) {
                    storiesTabRedDot.setValue(appConfig.mStoriesRedDotGuide, editor);
                }
                feedVideoShareIcon.setValue(appConfig.mExposeVideoShareIcon, editor);
                fullscreenVideoShareIcon.setValue(appConfig.mExposeFullScreenShareIcon, editor);
                detailTitleBarAutoFold.setValue(appConfig.detailTitleBarAutoFold, editor);
                downloadVideoModeOn.setValue(appConfig.downloadVideoModeOn, editor);
                // A negative resolution means no value, so the stored value is kept; zero is
                // accepted and written.
                if (appConfig.videoDefaultResolution >= 0) {
                    videoDefaultResolution.setValue(appConfig.videoDefaultResolution, editor);
                }
                androidVideoRateAutoRelegateManual.setValue(appConfig.videoRateAutoRelegateEnable, editor);
                if (appConfig.videoRatemaxStallCount >= 0) {
                    videoPlayStallTime.setValue(appConfig.videoRatemaxStallCount, editor);
                }
                // This is written even when the config field is null. The getNativeSmart*,
                // getTransCode*, getHtmlDownload* and getDbCache* methods fall back to a default
                // config object when the stored value is null.
                nativeEscapeConfig.setValue(appConfig.mNativeTransCodeSetting, editor);
                videoAvatorClickJumpType.setValue(appConfig.mFeedAvatorClickType, editor);
                shareActionListWithRegion.setValue(appConfig.mShareActionListWithRegion, editor);
                showCategoryRedDot.setValue(appConfig.mShowCategoryRedDot, editor);
                // Written even when the config's list is null, so getReportFeedOptions can then
                // return null.
                reportFeedOptions.setValue(appConfig.feedReportOptions, editor);
                videoDensityCompatEnabled.setValue(appConfig.mDensityCompatEnabled, editor);
                if (appConfig.mDiscoverTipSetting != null) {
                    discoverTipSetting.setValue(appConfig.mDiscoverTipSetting, editor);
                }
                feedNewsInfoView.setValue(appConfig.mFeedNewsInfoView, editor);
                webviewPoolSize.setValue(appConfig.mWebViewPoolSize, editor);
                // The config's comment-guide value and letter limit are checked for null, so a
                // config without them leaves the stored values in place.
                if (appConfig.mCommentGuideSetting != null) {
                    commentGuideSetting.setValue(appConfig.mCommentGuideSetting, editor);
                }
                if (appConfig.userDescriptionLetterLimit != null) {
                    userDescriptionLetterLimit.setValue(appConfig.userDescriptionLetterLimit, editor);
                }
                // The config gives this flag as a string. Only "true", in any letter case, turns
                // it on; null, "1" or "yes" all store false.
                showFollowingAtPlay.setValue("true".equalsIgnoreCase(appConfig.showFollowAtPlay), editor);
                // The interval and duration fields are in seconds, per their field comments, so
                // the config values are expected in seconds as well.
                categoryRefreshInterval.setValue(appConfig.feedAutoRefreshInterval, editor);
                buzzVideoFeedRefreshTipInterval.setValue(appConfig.feedShowRefreshTipInterval, editor);
                buzzVideoFeedRefreshTipShowDuration.setValue(appConfig.feedRefreshTipDuration, editor);
                buzzVideoFeedRefreshTipStyle.setValue(appConfig.feedRefreshTipStyle, editor);
                buzzVideoRefreshTipContent.setValue(appConfig.feedRefreshTipContent, editor);
                buzzVideoFeedFollowViewStyle.setValue(appConfig.mFeedBottomStyle, editor);
                if (appConfig.videoViewCountConfig != null) {
                    buzzVideoViewCountConfig.setValue(appConfig.videoViewCountConfig, editor);
                }
            }
        });

    }

    /**
     * The value is stored as a string, so "TRUE" or "True" also count as shown; the default
     * "false" and any other text give false.
     */
    public boolean isCategoryScrollAnimationShown() {
        String showCategoryScrollAnimation = this.showCategoryScrollAnimation.getValue();
        return "true".equalsIgnoreCase(showCategoryScrollAnimation);
    }

    /**
     * Returns the boxed Integer from the preference rather than an int.
     */
    public Integer getFeedLanguageDialogStyle() {
       return feedLanguageDialogStyle.getValue();
    }

    public AppConfig.StoriesRedDotGuide getStoriesTabRedDotConfig() {
        return storiesTabRedDot.getValue();
    }

    public AppConfig.StoriesFloatWindowGuide getStoriesTabFloatWindowConfig() {
        return storiesTabFloatWindow.getValue();
    }

    /**
     * These getters and setters return 0 or false when the preference field is null, and the
     * setters then skip the write. They save immediately through setValue, with no editor from
     * applySettings involved.
     */
    public long getLastStoriesRedDotShownTime() {
        if (lastStoriesRedDotShownTime != null) {
            return lastStoriesRedDotShownTime.getValue();
        } else {
            return 0;
        }
    }

    public void setLastStoriesRedDotShownTime(long lastShowTime) {
        if (lastStoriesRedDotShownTime != null) {
            lastStoriesRedDotShownTime.setValue(lastShowTime);
        }
    }

    public long getLastShowStoriesWindowTimeStamp() {
        if (lastShowStoriesWindowTimeStamp != null) {
            return lastShowStoriesWindowTimeStamp.getValue();
        } else {
            return 0;
        }
    }

    public void setLastShowStoriesWindowTimeStamp(long timeStamp) {
        if (lastShowStoriesWindowTimeStamp != null) {
            lastShowStoriesWindowTimeStamp.setValue(timeStamp);
        }
    }

    public int getStoriesRedDotShownTime() {
        if (storiesRedDotShownTime != null) {
            return storiesRedDotShownTime.getValue();
        } else {
            return 0;
        }
    }

    public void setStoriesRedDotShownTime(int shownTime) {
        if (storiesRedDotShownTime != null) {
            storiesRedDotShownTime.setValue(shownTime);
        }
    }

    public int getStoriesFloatWindowShownTime() {
        if (storiesFloatWindowShownTime != null) {
            return storiesFloatWindowShownTime.getValue();
        } else {
            return 0;
        }
    }

    public void setStoriesFloatWindowShownTime(int shownTime) {
        if (storiesFloatWindowShownTime != null) {
            storiesFloatWindowShownTime.setValue(shownTime);
        }
    }

    public boolean isSelectedStoriesTabFlag() {
        if (isSelectedStoriesTab != null) {
            return isSelectedStoriesTab.getValue();
        } else {
            return false;
        }
    }

    public void setSelectedStoriesTab(boolean isSelected) {
        if (isSelectedStoriesTab != null) {
            isSelectedStoriesTab.setValue(isSelected);
        }
    }

    public void setSelectedCouponTab(boolean isSelected) {
        if (isSelectedCouponTab != null) {
            isSelectedCouponTab.setValue(isSelected);
        }
    }

    public boolean isSelectedCouponTab() {
        if (isSelectedCouponTab != null) {
            return isSelectedCouponTab.getValue();
        } else {
            return false;
        }
    }

    /**
     * Reads the current count through getCouponTabShowCount and writes that count plus one, so a
     * stored 3 becomes 4.
     */
    public void incrementCouponTabShowCount() {
        if (couponTabShowCount != null) {
            couponTabShowCount.setValue(getCouponTabShowCount() + 1);
        }
    }

    public int getCouponTabShowCount() {
        if (couponTabShowCount != null) {
            return couponTabShowCount.getValue();
        } else {
            return 0;
        }
    }

    public boolean isShowMeTabBanner() {
        return showMeTabBanner.getValue();
    }

    public String getMeTabBannerImageUrl() {
        return meTabBannerImageUrl.getValue();
    }

    public String getMeTabBannerLinkUrl() {
        return meTabBannerLinkUrl.getValue();
    }

    public boolean isFeatureDisabled() {
        return false;
    }

    /**
     * Transcoding needs a config whose mIsTransCode is true. Without network checking it is then
     * always allowed. With checking on, 4G uses mIsEnableNet4G, Wi-Fi uses mIsEnableNetWIFI, and
     * any other network type uses mIsEnableNetOther. For example, on Wi-Fi with mIsEnableNetWIFI
     * false the result is false, while the same config on 4G with mIsEnableNet4G true gives true.
     */
    public boolean isNativeTransCodeAllowed() {
        if (nativeEscapeConfig.getValue() != null && nativeEscapeConfig.getValue().mIsTransCode) {
            if (nativeEscapeConfig.getValue().mIsEnableCheckNet) {
                // mContext comes from the superclass; the network type is fetched on each call, so
                // the answer follows the current connection.
                NetworkUtils.NetworkType type = NetworkUtils.getNetworkType(mContext);
                switch (type) {
                    case MOBILE_4G:
                        if (!nativeEscapeConfig.getValue().mIsEnableNet4G) {
                            return false;
                        }
                        break;
                    case WIFI:
                        if (!nativeEscapeConfig.getValue().mIsEnableNetWIFI) {
                            return false;
                        }
                        break;
                    default:
                        if (!nativeEscapeConfig.getValue().mIsEnableNetOther) {
                            return false;
                        }
                        break;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    public boolean isNativePreloadEnabled() {
        // A null stored config counts as disabled, not as defaults.
        return nativeEscapeConfig.getValue() != null && nativeEscapeConfig.getValue().mIsPreload;
    }

    /**
     * Returns -1 when no mode applies. A stored 2 is demoted to -1 on API levels below 23, so 2 on
     * API 22 gives -1 and 2 on API 23 gives 2. Other values, such as 1, are returned at any level.
     */
    public int getDetailWebPreload() {
        if (detailWebPreload == null) {
            return -1;
        }
        int value = detailWebPreload.getValue();
        if (value == 2 && Build.VERSION.SDK_INT < 23) {
            // Android 6.0 以下不使用预加载方式 2
            return -1;
        }
        return value;
    }

    /**
     * Builds a fresh default object on each call when nothing is stored; the default is never
     * written back.
     */
    private AppConfig.NativeEscapeConfig getNativeEscapeConfigOrDefault() {
        AppConfig.NativeEscapeConfig config = nativeEscapeConfig.getValue();
        return config != null ? config : new AppConfig.NativeEscapeConfig();
    }

    public int getNativeSmartType() {
        return getNativeEscapeConfigOrDefault().mSmartType;
    }

    public int getNativeSmartViewType() {
        return getNativeEscapeConfigOrDefault().mSmartViewType;
    }

    /**
     * The config holds seconds, and this converts them, so a stored 5 becomes 5000 ms.
     */
    public long getTransCodeTimeoutMillis() {
        int mTimeOutTransCode = getNativeEscapeConfigOrDefault().mTimeOutTransCode;

        return TimeUnit.SECONDS.toMillis(mTimeOutTransCode);
    }

    public long getHtmlDownloadTimeoutMillis() {
        int mTimeOutHtmlDownload = getNativeEscapeConfigOrDefault().mTimeOutHtmlDownload;
        return TimeUnit.SECONDS.toMillis(mTimeOutHtmlDownload);
    }

    /**
     * Converting days to days returns the stored number unchanged, so a stored 7 gives 7.
     */
    public long getDbCacheTimeoutDays() {
        int mTimeOutDBCache = getNativeEscapeConfigOrDefault().mTimeOutDBCache;
        return TimeUnit.DAYS.toDays(mTimeOutDBCache);
    }

    @Override
    protected String getPrefName() {
        return "setting_display";
    }

    @Override
    protected void onMigrate(int fromVersion) {
    }

    @Override
    protected int getMigrationVersion() {
        return 0;
    }

    public int getVideoAvatorClickJumpType() {
        return videoAvatorClickJumpType.getValue();
    }

    public List<ReportItem> getReportFeedOptions() {
        return reportFeedOptions.getValue();
    }

    /**
     * Only the exact value 1 shows the option, so 0 or 2 both give false.
     */
    public boolean isGenderOptionShown() {
        return showSettingGenderOption.getValue() == 1;
    }

    /**
     * Both conditions must hold. With a setting of 1 and hasShownCommentGuide false the guide is
     * shown; once that flag is true, or the setting is 0, it is not.
     */
    public boolean shouldShowCommentGuide() {
        return commentGuideSetting.getValue() == 1 && !hasShownCommentGuide.getValue();
    }

    public boolean isVideoSoundIconShow() {
        return videoSoundIconShow.getValue();
    }

    public boolean isVideoSoundEnable() {
        return videoSoundEnable.getValue();
    }

    public boolean isTopicEntranceFloatingWindowShown() {
        return hasShownTopicEntranceFloatingWindow.getValue();
    }

    /**
     * Nothing in this class sets the flag back to false, so once marked it stays true in storage.
     */
    public void markTopicEntranceFloatingWindowShown() {
        hasShownTopicEntranceFloatingWindow.setValue(true);
    }
}
