/*
 * Supplies EventBus with a prebuilt table mapping each subscriber class to the handler methods it
 * declares, so EventBus can read a map instead of scanning the class by reflection. The static
 * initializer builds one SimpleSubscriberInfo per class and passes it to register, which stores it
 * in the shared subscriberInfos map keyed by that class. The map is written only during class
 * initialization and only read afterwards. EventBus calls getSubscriberInfo while an object
 * registers and turns each listed entry into a real handler by finding a method with that name and
 * one parameter of the listed event type. Adding, renaming or retyping a handler in a subscriber
 * class therefore needs the matching entry here to change as well.
 */
package com.ss.android.application.app;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;

/** Index of subscriber classes and the event handler methods each of them declares. */
public class AppSubscriberIndex implements org.greenrobot.eventbus.meta.SubscriberInfoIndex {
  /**
   * Keyed by the exact subscriber Class object and holding the descriptors built below. Because it
   * is filled inside the static initializer, the JVM finishes filling it before any caller can
   * reach getSubscriberInfo.
   */
  private static final Map<Class<?>, org.greenrobot.eventbus.meta.SubscriberInfo> subscriberInfos = new HashMap<Class<?>, org.greenrobot.eventbus.meta.SubscriberInfo>();

  static {

    // The true argument is SimpleSubscriberInfo's shouldCheckSuperclass setting, passed the same
    // way on every entry in this block. An entry with only a name and an event type, like this
    // one, gets EventBus defaults: ThreadMode.POSTING, priority 0, not sticky. So
    // onLargeImageDialogDismissEvent runs synchronously on whichever thread posts the CloseEvent.
    register(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(com.ss.android.application.article.largeimage.LargeImageDialogFragment.class,
            true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[] {
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onLargeImageDialogDismissEvent", com.ss.android.application.article.largeimage.LargeImageFragment.CloseEvent.class),
        }));

    // Each name must match a method on NewDetailActivity that takes exactly one parameter of the
    // listed type. If no such method exists, EventBus throws when this activity registers rather
    // than skipping the entry. With ThreadMode.MAIN, a ShareDialogEvent posted from a worker
    // thread is queued to the Android main thread, while one posted on the main thread is
    // delivered directly.
    register(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(com.ss.android.application.article.detail.NewDetailActivity.class,
            true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[] {
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onShareDialogShoworDismiss", com.ss.android.application.app.bus.ShareDialogEvent.class, ThreadMode.MAIN),
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onVideoCommentCloseEvent", com.ss.android.application.article.video.model.ArticleVideoRequest.class, ThreadMode.MAIN),
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onLargeImageDialogEvent", com.ss.android.application.app.bus.LargeImageDialogEvent.class, ThreadMode.MAIN),
        }));

    // Handlers are matched by event class. Posting a ResolutionChangeEvent calls
    // onChangeResolution on every controller instance currently registered, and controllers that
    // have not registered receive nothing. All four handlers run on the main thread.
    register(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(com.ss.android.application.article.video.ArticleVideoController.class,
            true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[] {
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onCacheInfo", com.ss.android.application.article.video.ArticleVideoController.CacheInfoEvent.class, ThreadMode.MAIN),
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onChangeResolution", com.ss.android.application.article.video.ArticleVideoController.ResolutionChangeEvent.class, ThreadMode.MAIN),
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onManualResolutionShow", com.ss.android.application.article.video.ArticleVideoController.ManualShowEvent.class, ThreadMode.MAIN),
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onManualChangeResolution", com.ss.android.application.article.video.ArticleVideoController.ManualChangeEvent.class, ThreadMode.MAIN),
        }));

    // BuzzBralaroShareActionImpl and WhatsAppShareAction declare identical handler names for
    // DownloadProgressEvent and DownloadExceptionEvent. Each still needs its own entry because
    // lookup is by exact class.
    register(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(com.ss.android.application.social.impl.BuzzBralaroShareActionImpl.class,
            true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[] {
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onDownloadUpdateProgressEvent", com.ss.android.videoCore.download.DownloadProgressEvent.class, ThreadMode.MAIN),
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onDownloadExceptionEvent", com.ss.android.videoCore.download.DownloadExceptionEvent.class, ThreadMode.MAIN),
        }));

    // Six handlers, each bound to a different event type. Under EventBus's default event
    // inheritance, a handler also receives subtypes of its parameter type. So onUserActionEvent,
    // declared for the general Event class, is also called for any posted subclass of Event.
    register(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(com.ss.android.application.article.feed.ArticleListFragment.class,
            true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[] {
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onHideArticle", com.ss.android.application.app.events.HideArticleEvent.class, ThreadMode.MAIN),
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onAddorDeleteDebug", com.ss.android.application.app.events.AddOrDeleteDebugEvent.class, ThreadMode.MAIN),
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("updateArticleViewHolder", com.ss.android.application.article.feed.model.IntStringPair.class, ThreadMode.MAIN),
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onFontSizeChange", com.ss.android.application.app.mine.BitFlags.class, ThreadMode.MAIN),
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onActionEvent", com.ss.android.buzz.timing.TimeWindow.class, ThreadMode.MAIN),
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onUserActionEvent", com.ss.android.event.Event.class, ThreadMode.MAIN),
        }));

    // The same PreloadProgressEvent is also listed for VideoDetailFragment, ArticleFeedFragment,
    // FavoriteFragment, WhatsAppShareHandler and DoubleListVideoActivity, under various method
    // names. One post therefore reaches every registered instance of all six classes.
    register(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(com.ss.android.application.article.video.VideoDownloadService.class,
            true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[] {
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onDownloadVideoProgress", com.ss.android.application.article.video.preload.VideoPreloader.PreloadProgressEvent.class, ThreadMode.MAIN),
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onDownloadException", com.ss.android.application.article.video.preload.VideoPreloader.PreloadResultEvent.class, ThreadMode.MAIN),
        }));

    // Of these ten handlers, onRequestDownloadVideo and onRetryDownloadVideo carry no ThreadMode,
    // so they default to POSTING and run on the posting thread, which may be a background thread.
    // The other eight are delivered on the main thread. Code inside those two methods cannot rely
    // on running on the main thread.
    register(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(com.ss.android.application.article.detail.VideoDetailFragment.class,
            true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[] {
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onUpdateDownloadVideoProgress", com.ss.android.application.article.video.preload.VideoPreloader.PreloadProgressEvent.class, ThreadMode.MAIN),
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onArticleCommentAreaStay", com.ss.android.application.article.comment.CommentIdBox.class, ThreadMode.MAIN),
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onResetArticleCommentAreaStay", com.ss.android.application.article.comment.CommentIdHolder.class, ThreadMode.MAIN),
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onCommentClickEvent", com.ss.android.application.article.video.model.VideoStatEvent.class, ThreadMode.MAIN),
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onVideoCommentCloseEvent", com.ss.android.application.article.video.model.ArticleVideoRequest.class, ThreadMode.MAIN),
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onShareDialogShoworDismiss", com.ss.android.application.app.bus.ShareDialogEvent.class, ThreadMode.MAIN),
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("updateNatantItem", com.ss.android.application.article.detail.event.TypedLabel.class, ThreadMode.MAIN),
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onRequestDownloadVideo", com.ss.android.application.article.video.preload.VideoPreloader.PreloadTask.class),
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onRetryDownloadVideo", com.ss.android.application.article.video.preload.VideoPreloader.PreloadDoneEvent.class),
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onFavorClick", com.ss.android.application.article.detail.DetailFlag.class, ThreadMode.MAIN),
        }));

    // GifDetailFragment shares four handler names and event types with VideoDetailFragment. A
    // CommentIdBox post, for example, reaches both classes only if instances of both are
    // registered at that moment.
    register(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(com.ss.android.application.article.detail.GifDetailFragment.class,
            true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[] {
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("updateNatantItem", com.ss.android.application.article.detail.event.TypedLabel.class, ThreadMode.MAIN),
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onArticleCommentAreaStay", com.ss.android.application.article.comment.CommentIdBox.class, ThreadMode.MAIN),
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onResetArticleCommentAreaStay", com.ss.android.application.article.comment.CommentIdHolder.class, ThreadMode.MAIN),
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onFavorClick", com.ss.android.application.article.detail.DetailFlag.class, ThreadMode.MAIN),
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onCommentDetailCheckPageStay", com.ss.android.application.article.detail.event.IdValue.class, ThreadMode.MAIN),
        }));

    // Only CommentIdHolder events reach this fragment through its own entry. Handlers declared in
    // its parent class are found only when EventBus queries that parent.
    register(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(com.ss.android.application.article.comment.commentdetail.CommentDetailFragment.class,
            true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[] {
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onResetArticleCommentAreaStay", com.ss.android.application.article.comment.CommentIdHolder.class, ThreadMode.MAIN),
        }));

    // ResizableTextView here and ArticleListFragment above both take BitFlags, through onResize
    // and onFontSizeChange. A single BitFlags post reaches registered instances of both classes on
    // the main thread.
    register(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(com.ss.android.application.article.view.ResizableTextView.class,
            true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[] {
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onResize", com.ss.android.application.app.mine.BitFlags.class, ThreadMode.MAIN),
        }));

    // onClickCellEvent is the only entry here that uses the five-argument form: ThreadMode.MAIN,
    // priority 0 and sticky true. Because it is sticky, EventBus hands the activity the most
    // recent ClickCellEvent sent with postSticky as soon as the activity registers. The other ten
    // handlers only see events posted after registration.
    register(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(com.ss.android.application.app.mainpage.BottomTabMainActivity.class,
            true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[] {
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onNotificationRead", com.ss.android.application.app.bus.FeedRefreshEvent.class, ThreadMode.MAIN),
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onShowTabBadge", com.ss.android.uilib.model.Item.class, ThreadMode.MAIN),
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onSwitchCategoryEvent", com.ss.android.application.app.bus.SwitchCategoryEvent.class, ThreadMode.MAIN),
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onSwitchCategoryFromBlankGuideEvent", com.ss.android.application.app.events.SwitchCategoryFromBlankGuideEvent.class, ThreadMode.MAIN),
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onClickCellEvent", com.ss.android.application.app.events.ClickCellEvent.class, ThreadMode.MAIN, 0, true),
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onPullToRefreshEvent", com.ss.android.application.app.bus.PullToRefreshEvent.class, ThreadMode.MAIN),
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onStreamLoadMoreEvent", com.ss.android.application.app.event.AppEvents.StreamLoadmore.class, ThreadMode.MAIN),
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onStreamRefreshEvent", com.ss.android.application.app.event.AppEvents.StreamRefresh.class, ThreadMode.MAIN),
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onLastReadViewShown", com.ss.android.application.app.events.LastReadViewShownEvent.class, ThreadMode.MAIN),
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onBlinkBottomTabIcon", com.ss.android.application.app.bus.BlinkBottomTabIconEvent.class, ThreadMode.MAIN),
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onPreloadVideo", com.ss.android.buzz.timing.BuzzHolder.class, ThreadMode.MAIN),
        }));

    // getClickPushArticleEvent is sticky with priority 0, like onClickCellEvent. A
    // ClickPushArticleEvent sent with postSticky before this fragment registers is delivered to it
    // on registration. onRequestDownloadVideo has no ThreadMode and runs on the posting thread, as
    // the same-named PreloadTask handlers in VideoDetailFragment and DoubleListVideoActivity do.
    register(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(com.ss.android.application.article.feed.ArticleFeedFragment.class,
            true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[] {
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onUpdateDownloadVideoProgress", com.ss.android.application.article.video.preload.VideoPreloader.PreloadProgressEvent.class, ThreadMode.MAIN),
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onRequestDownloadVideo", com.ss.android.application.article.video.preload.VideoPreloader.PreloadTask.class),
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("getClickPushArticleEvent", com.ss.android.application.app.bus.ClickPushArticleEvent.class, ThreadMode.MAIN, 0, true),
        }));

    // onDataEvent has no ThreadMode. A RecommendPageData post therefore calls it synchronously on
    // the posting thread, before post returns.
    register(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(com.ss.android.application.article.feed.holder.MultiItemHolder.class,
            true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[] {
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onDataEvent", com.ss.android.application.article.feed.recommend.model.RecommendPageData.class),
        }));

    register(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(com.ss.android.application.social.impl.WhatsAppShareAction.class,
            true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[] {
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onDownloadUpdateProgressEvent", com.ss.android.videoCore.download.DownloadProgressEvent.class, ThreadMode.MAIN),
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onDownloadExceptionEvent", com.ss.android.videoCore.download.DownloadExceptionEvent.class, ThreadMode.MAIN),
        }));

    // FullScreenActionView is one of four classes listing onVideoCommentCloseEvent for
    // ArticleVideoRequest; the others are NewDetailActivity, VideoDetailFragment and
    // MainPageFragment. One such post reaches every registered instance of the four.
    register(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(com.ss.android.application.article.video.view.FullScreenActionView.class,
            true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[] {
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onVideoCommentCloseEvent", com.ss.android.application.article.video.model.ArticleVideoRequest.class, ThreadMode.MAIN),
        }));

    // onDigClick takes TypedLabel, the same type that VideoDetailFragment and GifDetailFragment
    // handle in updateNatantItem. One TypedLabel post therefore drives the toolbar and those
    // fragments together.
    register(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(com.ss.android.application.article.detail.widget.DetailToolbarView.class,
            true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[] {
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onFavorClick", com.ss.android.application.article.detail.DetailFlag.class, ThreadMode.MAIN),
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onDigClick", com.ss.android.application.article.detail.event.TypedLabel.class, ThreadMode.MAIN),
        }));

    // onEvent is a generic name that BuzzAccountModifyActivity also uses. The event type decides
    // which posts each class receives, CommentEvent here and ProfileChangeEvent there; the shared
    // name does not.
    register(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(com.ss.android.application.article.comment.commentlist.livevideo.CommentSectionFragment.class,
            true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[] {
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onEvent", com.ss.android.application.article.comment.CommentEvent.class, ThreadMode.MAIN),
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onArticleCommentAreaStay", com.ss.android.application.article.comment.CommentIdBox.class, ThreadMode.MAIN),
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onResetArticleCommentAreaStay", com.ss.android.application.article.comment.CommentIdHolder.class, ThreadMode.MAIN),
        }));

    // ProfileChangeEvent goes to AccountFragment, BottomTabMeFragment and
    // BuzzAccountModifyActivity. Every entry leaves priority at 0, so the order in which these
    // subscribers are called follows the order in which they registered.
    register(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(com.ss.android.application.social.AccountFragment.class,
            true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[] {
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onProfileChangeEvent", com.ss.android.application.social.ProfileChangeEvent.class, ThreadMode.MAIN),
        }));

    // BadgeRefreshEvent and FeedbackBadgeClearEvent are nested in BottomTabMeFragment, and no
    // other indexed class lists a handler for them.
    register(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(com.ss.android.application.app.mainpage.BottomTabMeFragment.class,
            true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[] {
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onProfileChangeEvent", com.ss.android.application.social.ProfileChangeEvent.class, ThreadMode.MAIN),
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onBadgeRefresh", com.ss.android.application.app.mainpage.BottomTabMeFragment.BadgeRefreshEvent.class, ThreadMode.MAIN),
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onFeedbackBadgeClear", com.ss.android.application.app.mainpage.BottomTabMeFragment.FeedbackBadgeClearEvent.class, ThreadMode.MAIN),
        }));

    // Nine main-thread handlers. onCommentClickEvent for VideoStatEvent and
    // onShareDialogShoworDismiss are also declared by VideoDetailFragment, so one post can update
    // both screens when both are registered.
    register(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(com.ss.android.application.app.mainpage.MainPageFragment.class,
            true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[] {
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onChooseGenderAction", com.ss.android.application.article.category.event.ChooseGenderEvent.class, ThreadMode.MAIN),
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onNotifyUserHeaderCanMove", com.ss.android.application.article.category.model.CategoryFlag.class, ThreadMode.MAIN),
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onDataReceiveEvent", com.ss.android.application.article.category.event.DataReceiveEvent.class, ThreadMode.MAIN),
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onCommentClickEvent", com.ss.android.application.article.video.model.VideoStatEvent.class, ThreadMode.MAIN),
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onVideoCommentParamErrorEvent", com.ss.android.application.article.video.model.VideoExtra.class, ThreadMode.MAIN),
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onShareDialogShoworDismiss", com.ss.android.application.app.bus.ShareDialogEvent.class, ThreadMode.MAIN),
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onVideoCommentCloseEvent", com.ss.android.application.article.video.model.ArticleVideoRequest.class, ThreadMode.MAIN),
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onTopTabRedDotEvent", com.ss.android.application.app.bus.TopTabRedDotEvent.class, ThreadMode.MAIN),
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onCitySelectEvent", com.ss.android.application.app.events.CitySelectEvent.class, ThreadMode.MAIN),
        }));

    // FavoriteFragment's only indexed handler consumes the same preloader progress event as the
    // video classes above, on the main thread.
    register(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(com.ss.android.application.article.favor.FavoriteFragment.class,
            true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[] {
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("updateDownloadProgress", com.ss.android.application.article.video.preload.VideoPreloader.PreloadProgressEvent.class, ThreadMode.MAIN),
        }));

    // This handler is spelled onDownLoadUpdateProgressEvent, with a capital L, and takes
    // PreloadProgressEvent. The string must keep exactly the declared method's spelling, because
    // the method is found by name.
    register(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(com.ss.android.application.social.impl.WhatsAppShareHandler.class,
            true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[] {
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onDownLoadUpdateProgressEvent", com.ss.android.application.article.video.preload.VideoPreloader.PreloadProgressEvent.class, ThreadMode.MAIN),
        }));

    register(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(com.ss.android.application.social.BuzzAccountModifyActivity.class,
            true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[] {
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onEvent", com.ss.android.application.social.ProfileChangeEvent.class, ThreadMode.MAIN),
        }));

    // CommentListFragment, CommentSectionFragment, VideoDetailFragment and GifDetailFragment all
    // pair onArticleCommentAreaStay with CommentIdBox and onResetArticleCommentAreaStay with
    // CommentIdHolder. CommentDetailFragment lists only the reset handler.
    register(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(com.ss.android.application.article.comment.commentlist.fragment.CommentListFragment.class,
            true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[] {
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onArticleCommentAreaStay", com.ss.android.application.article.comment.CommentIdBox.class, ThreadMode.MAIN),
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onResetArticleCommentAreaStay", com.ss.android.application.article.comment.CommentIdHolder.class, ThreadMode.MAIN),
        }));

    // Both events arrive on the main thread. No other indexed class lists a handler for
    // AppLogConfigUpdateEvent.
    register(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(com.ss.android.application.app.mainpage.SubscribeTabFragment.class,
            true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[] {
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onSubsribeManagerLocalInited", com.ss.android.application.subscribe.AbsSubscribeManager.SubscribeEvent.class, ThreadMode.MAIN),
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onAppLogConfigUpdate", com.ss.android.application.app.bus.AppLogConfigUpdateEvent.class, ThreadMode.MAIN),
        }));

    // MyPostsFragment and ProfilePostList both take MyPostEntry in onDeleteActionEvent. One delete
    // post updates both lists if both are registered.
    register(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(com.ss.android.application.article.myposts.MyPostsFragment.class,
            true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[] {
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onRefreshEvent", com.ss.android.application.article.myposts.model.MyPostMarker.class, ThreadMode.MAIN),
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onDeleteActionEvent", com.ss.android.application.article.myposts.model.MyPostEntry.class, ThreadMode.MAIN),
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onArticleStatusEvent", com.ss.android.application.article.myposts.model.MyPostBatch.class, ThreadMode.MAIN),
        }));

    // SwipeStatusEvent is handled, on the main thread, only by this fragment among the indexed
    // classes.
    register(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(com.ss.android.application.app.mainpage.VideoFragment.class,
            true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[] {
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onSwipeStatus", com.ss.android.application.article.feed.event.SwipeStatusEvent.class, ThreadMode.MAIN),
        }));

    // onRequestDownloadVideo again defaults to POSTING, while its five siblings run on the main
    // thread. onDislikeClick takes app.message.HideArticleEvent, a different class from the
    // app.events.HideArticleEvent that ArticleListFragment handles in onHideArticle. Posting one
    // reaches the other's handler only if one type extends the other.
    register(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(com.ss.android.application.article.detail.livevideo.DoubleListVideoActivity.class,
            true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[] {
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onRequestDownloadVideo", com.ss.android.application.article.video.preload.VideoPreloader.PreloadTask.class),
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onUpdateDownloadProgress", com.ss.android.application.article.video.preload.VideoPreloader.PreloadProgressEvent.class, ThreadMode.MAIN),
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onRemoveItem", com.ss.android.application.article.detail.livevideo.DoubleListVideoActivity.RemoveItemEvent.class, ThreadMode.MAIN),
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onLoadMoreEnd", com.ss.android.application.article.detail.livevideo.DoubleListVideoActivity.LoadMoreEvent.class, ThreadMode.MAIN),
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onDislikeClick", com.ss.android.application.app.message.HideArticleEvent.class, ThreadMode.MAIN),
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onCommentTotalCountChanged", com.ss.android.application.app.message.CommentTotalCountChangedEvent.class, ThreadMode.MAIN),
        }));

    // A new subscriber class needs its own register call somewhere in this block. Position does
    // not matter, since each entry is an independent map key.
    register(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(com.ss.android.application.app.nativeprofile.ProfilePostList.class,
            true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[] {
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onDeleteActionEvent", com.ss.android.application.article.myposts.model.MyPostEntry.class, ThreadMode.MAIN),
        }));
  }

  /**
   * Stores info under the class that its getSubscriberClass reports. put replaces any earlier
   * value, so registering the same class twice keeps only the second descriptor and loses the
   * first one's methods.
   */
  private static void register(org.greenrobot.eventbus.meta.SubscriberInfo info) {
    subscriberInfos.put(info.getSubscriberClass(), info);
  }

  /**
   * Called by EventBus while it collects a registering object's handlers. EventBus calls it with
   * the object's class, and again with superclasses as it walks up the hierarchy.
   */
  @Override
  public org.greenrobot.eventbus.meta.SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
    // For an instance of a subclass of MainPageFragment, the first query uses the subclass and
    // misses. MainPageFragment's entry is reached only when EventBus queries the parent class.
    org.greenrobot.eventbus.meta.SubscriberInfo info = subscriberInfos.get(subscriberClass);
    if (info != null) {
      return info;
    } else {
      // A miss returns null, and EventBus then finds that class's handlers by reflection instead.
      // In both branches the result equals what get returned.
      return null;
    }
  }
}
