package com.ss.android.framework.statistic;

/**
 * Event 定义
 * <p/>
 * EventName: 事件名称
 */
public final class ReportEvents {
    /**
     * Each constant pairs an event name with a numeric code and sometimes a boolean flag. Several
     * names repeat with different codes or flags, so constants are told apart by identity rather
     * than by name.
     */
    public static class EventName {

        public static final EventParams NAVIGATION_BAR = new EventParams("NavigationBar", 0);
        /**
         * Same name as NAVIGATION_BAR but code 11, so callers must pick the constant that carries
         * the intended code.
         */
        public static final EventParams NAVIGATION_BAR_ALT = new EventParams("NavigationBar", 11);
        public static final EventParams NAVIGATION_BAR_TOOL = new EventParams("NavigationBar", 3);
        public static final EventParams NATANT_VIEW = new EventParams("NatantView", 3);
        public static final EventParams TOOL_BAR = new EventParams("ToolBar", 3);
        public static final EventParams VIDEO_LIST = new EventParams("VideoList", 0, true);
        public static final EventParams GIF_LIST = new EventParams("GifList", 0, true);
        /**
         * The three-argument form sets the boolean flag; two-argument constants leave it to
         * whatever EventParams defaults to.
         */
        public static final EventParams MY_POSTS = new EventParams("MyPosts", 3, true);

        public static final EventParams VIDEO_ENDED_BUTTON_VIEW = new EventParams("VideoEndedButtonView", 0, true);
        /**
         * Differs from VIDEO_ENDED_BUTTON_VIEW only in omitting the boolean flag, so swapping one
         * for the other changes that flag.
         */
        public static final EventParams VIDEO_ENDED_BUTTON_VIEW_ALT = new EventParams("VideoEndedButtonView", 0);
        public static final EventParams VIDEO_ENDED_VIEW = new EventParams("VideoEndedView", 0);

        public static final EventParams IMMERSIVE_VIDEO_LIST = new EventParams("ImmersiveVideoList", 3, true);
        public static final EventParams TOOL_BAR_BUTTON = new EventParams("ToolBarButton", 0);
        public static final EventParams NATANT_VIEW_BUTTON = new EventParams("NatantViewButton", 0);
        public static final EventParams FULL_SCREEN = new EventParams("FullScreen", 0);
        public static final EventParams INVITATION_PAGE = new EventParams("InvitationPage", 0);
        public static final EventParams SYSTEM_SHARE_DIALOG = new EventParams("SystemShareDialog", 0);
        public static final EventParams VIDEO_PLAY_BLAST_SHOW = new EventParams("VideoPlayBlastShow", 0);
        public static final EventParams VIDEO_FULL_SCREEN_TOOLBAR_BUTTON = new EventParams("VideoFullScreenToolbarButton", 0);

        public static final EventParams HOME_PAGE = new EventParams("HomePage", 2);
        /**
         * From here on names are lower snake case, unlike the camel case above, and are passed to
         * EventParams exactly as written.
         */
        public static final EventParams TOP_VIEW_BUTTON = new EventParams("top_view_button", 0);

        public static final EventParams DETAIL_IMAGE = new EventParams("detail_image", 0);
        public static final EventParams DETAIL_IMAGE_IMMERSIVE = new EventParams("detail_image_immersive", 0);
        public static final EventParams DETAIL_IMAGE_IMMERSIVE_BUTTON = new EventParams("detail_image_immersive_button", 0);

        public static final EventParams INVITE_REWARD = new EventParams("invite_reward", 7);
        public static final EventParams INVITE_PAGE_MORE = new EventParams("invite_page_more", 7);
        public static final EventParams SHARE_TO_FRIEND_BUTTON = new EventParams("share_to_friend_btn", 7);

        public static final EventParams BUZZ_TOPIC_DETAIL_TITLE_BAR = new EventParams("buzz_topic_detail_title_bar", 3);
        public static final EventParams BUZZ_TOPIC_DETAIL_MORE = new EventParams("buzz_topic_detail_more", 0);

        public static final EventParams BUZZ_CARD_TOOL_BAR = new EventParams("buzz_card_tool_bar", 3);

        public static final EventParams LIKE_CARD_TOOL_BAR = new EventParams("like_card_tool_bar", 3);
        public static final EventParams FAVORITE_CARD_TOOL_BAR = new EventParams("favorite_card_tool_bar", 3);

        public static final EventParams BUZZ_CARD_MORE = new EventParams("buzz_card_more", 0, true);
        /**
         * BUZZ_CARD_MORE_2 and BUZZ_CARD_MORE_3 hold identical values, name "buzz_card_more", code
         * 9 and flag true, yet are distinct objects, so an identity comparison between them is
         * false.
         */
        public static final EventParams BUZZ_CARD_MORE_2 = new EventParams("buzz_card_more", 9, true);
        public static final EventParams MY_HOMEPAGE_POST = new EventParams("my_homepage_post", 3, true);
        public static final EventParams BUZZ_CARD_MORE_3 = new EventParams("buzz_card_more", 9, true);
        public static final EventParams BUZZ_CARD_MORE_4 = new EventParams("buzz_card_more", 10, true);
        public static final EventParams BUZZ_CARD_MORE_5 = new EventParams("buzz_card_more", 13, true);
        public static final EventParams TOPIC_DETAIL_PAGE = new EventParams("topic_detail_page", 12);
        public static final EventParams BUZZ_LOCAL_CARD_MORE = new EventParams("buzz_local_card_more", 14, true);
        public static final EventParams BUZZ_CARD_MORE_BANNER = new EventParams("buzz_card_more_banner", 15, true);
        public static final EventParams NAVIGATION_BAR_BANNER = new EventParams("navigation_bar_banner", 16, true);

        /**
         * Codes are not contiguous; 17 to 19 are unused between the banner entries and this one.
         */
        public static final EventParams WEB_VIEW = new EventParams("web_view", 20);
        public static final EventParams HOMEPAGE_LIST = new EventParams("homepage_list", 21);
    }

}
