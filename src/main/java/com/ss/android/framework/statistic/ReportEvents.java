/*
 * Holds a fixed catalogue of ViewType constants, each created once when EventName is first
 * initialised. ReportEvents has no members besides the nested EventName holder. Each constant is
 * its own ViewType instance built from a name string, an integer and sometimes a boolean. Several
 * constants repeat a name with different other arguments, so the name alone does not identify a
 * constant.
 */
package com.ss.android.framework.statistic;

/**
 * Event 定义
 * <p/>
 * EventName: 事件名称
 */
public final class ReportEvents {
    /**
     * Public static nested class, so constants are reached as ReportEvents.EventName.X without any
     * ReportEvents instance.
     */
    public static class EventName {
        public static final ViewType RESERVED = new ViewType("Reserved", 0);

        /**
         * NAVIGATION_BAR, NAVIGATION_BAR_ALT and NAVIGATION_BAR_TOOL share the name NavigationBar
         * and differ only in the integer (0, 11, 3), so matching on the name alone cannot tell
         * them apart.
         */
        public static final ViewType NAVIGATION_BAR = new ViewType("NavigationBar", 0);
        public static final ViewType NAVIGATION_BAR_ALT = new ViewType("NavigationBar", 11);
        public static final ViewType NAVIGATION_BAR_TOOL = new ViewType("NavigationBar", 3);
        public static final ViewType NATANT_VIEW = new ViewType("NatantView", 3);
        public static final ViewType TOOL_BAR = new ViewType("ToolBar", 3);
        public static final ViewType VIDEO_LIST = new ViewType("VideoList", 0, true);
        public static final ViewType GIF_LIST = new ViewType("GifList", 0, true);
        /**
         * The three-argument form sets the boolean flag; two-argument constants leave it to
         * whatever ViewType defaults to.
         */
        public static final ViewType MY_POSTS = new ViewType("MyPosts", 3, true);

        public static final ViewType VIDEO_ENDED_BUTTON_VIEW = new ViewType("VideoEndedButtonView", 0, true);
        /**
         * Same name and integer as VIDEO_ENDED_BUTTON_VIEW but built with the two-argument form,
         * so the pair differ only in the flag.
         */
        public static final ViewType VIDEO_ENDED_BUTTON_VIEW_ALT = new ViewType("VideoEndedButtonView", 0);
        public static final ViewType VIDEO_ENDED_VIEW = new ViewType("VideoEndedView", 0);

        public static final ViewType IMMERSIVE_VIDEO_LIST = new ViewType("ImmersiveVideoList", 3, true);
        public static final ViewType TOOL_BAR_BUTTON = new ViewType("ToolBarButton", 0);
        public static final ViewType NATANT_VIEW_BUTTON = new ViewType("NatantViewButton", 0);
        public static final ViewType FULL_SCREEN = new ViewType("FullScreen", 0);
        public static final ViewType INVITATION_PAGE = new ViewType("InvitationPage", 0);
        public static final ViewType SYSTEM_SHARE_DIALOG = new ViewType("SystemShareDialog", 0);
        public static final ViewType VIDEO_PLAY_BLAST_SHOW = new ViewType("VideoPlayBlastShow", 0);
        public static final ViewType VIDEO_FULL_SCREEN_TOOLBAR_BUTTON = new ViewType("VideoFullScreenToolbarButton", 0);

        public static final ViewType HOME_PAGE = new ViewType("HomePage", 2);
        /**
         * From here on names are lower snake case, unlike the camel case above, and are passed to
         * ViewType exactly as written.
         */
        public static final ViewType TOP_VIEW_BUTTON = new ViewType("top_view_button", 0);

        public static final ViewType DETAIL_IMAGE = new ViewType("detail_image", 0);
        public static final ViewType DETAIL_IMAGE_IMMERSIVE = new ViewType("detail_image_immersive", 0);
        public static final ViewType DETAIL_IMAGE_IMMERSIVE_BUTTON = new ViewType("detail_image_immersive_button", 0);

        public static final ViewType INVITE_REWARD = new ViewType("invite_reward", 7);
        public static final ViewType INVITE_PAGE_MORE = new ViewType("invite_page_more", 7);
        /**
         * The string passed is share_to_friend_btn, not the constant's name; anything reading the
         * name sees this shorter form.
         */
        public static final ViewType SHARE_TO_FRIEND_BUTTON = new ViewType("share_to_friend_btn", 7);

        public static final ViewType BUZZ_TOPIC_DETAIL_TITLE_BAR = new ViewType("buzz_topic_detail_title_bar", 3);
        public static final ViewType BUZZ_TOPIC_DETAIL_MORE = new ViewType("buzz_topic_detail_more", 0);

        public static final ViewType BUZZ_CARD_TOOL_BAR = new ViewType("buzz_card_tool_bar", 3);

        public static final ViewType LIKE_CARD_TOOL_BAR = new ViewType("like_card_tool_bar", 3);
        public static final ViewType FAVORITE_CARD_TOOL_BAR = new ViewType("favorite_card_tool_bar", 3);

        /**
         * Five constants, BUZZ_CARD_MORE through BUZZ_CARD_MORE_5, share the name buzz_card_more
         * with the flag set; their integers are 0, 9, 9, 10 and 13.
         */
        public static final ViewType BUZZ_CARD_MORE = new ViewType("buzz_card_more", 0, true);
        public static final ViewType BUZZ_CARD_MORE_2 = new ViewType("buzz_card_more", 9, true);
        public static final ViewType MY_HOMEPAGE_POST = new ViewType("my_homepage_post", 3, true);
        /**
         * Built from exactly the same arguments as BUZZ_CARD_MORE_2 yet a separate object, so the
         * two are never == to each other; whether equals matches them depends on ViewType.
         */
        public static final ViewType BUZZ_CARD_MORE_3 = new ViewType("buzz_card_more", 9, true);
        public static final ViewType BUZZ_CARD_MORE_4 = new ViewType("buzz_card_more", 10, true);
        public static final ViewType BUZZ_CARD_MORE_5 = new ViewType("buzz_card_more", 13, true);
        public static final ViewType TOPIC_DETAIL_PAGE = new ViewType("topic_detail_page", 12);
        /**
         * This and the two banner constants below each take an integer no other constant uses (14,
         * 15, 16), all with the flag set.
         */
        public static final ViewType BUZZ_LOCAL_CARD_MORE = new ViewType("buzz_local_card_more", 14, true);
        public static final ViewType BUZZ_CARD_MORE_BANNER = new ViewType("buzz_card_more_banner", 15, true);
        public static final ViewType NAVIGATION_BAR_BANNER = new ViewType("navigation_bar_banner", 16, true);

        /**
         * WEB_VIEW and HOMEPAGE_LIST end the list with integers 20 and 21, the highest used here.
         */
        public static final ViewType WEB_VIEW = new ViewType("web_view", 20);
        public static final ViewType HOMEPAGE_LIST = new ViewType("homepage_list", 21);
    }

}
