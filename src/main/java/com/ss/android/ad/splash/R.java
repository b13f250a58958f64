package com.ss.android.ad.splash;

public final class R {

    public static final class bool {
        public static final int splash_fit_xy = 2131034121;
        public static final int splash_full_screen = 2131034122;

        private bool() {}
    }

    public static final class color {
        public static final int splash_ad_app_background = 2131100215;
        public static final int splash_ad_black = 2131100216;
        public static final int splash_ad_open_third_app_layout_color = 2131100217;
        public static final int splash_ad_ssxinmian16 = 2131100218;
        public static final int splash_ad_ssxinzi7 = 2131100219;
        public static final int splash_ad_white = 2131100220;

        private color() {}
    }

    public static final class dimen {
        public static final int splash_ad_ignore = 2131165610;
        public static final int splash_ad_video_container_maxheight = 2131165611;
        public static final int splash_ad_video_container_minheight = 2131165612;

        private dimen() {}
    }

    public static final class drawable {
        public static final int splash_ad_arrow = 2131231512;
        public static final int splash_ad_ignore_bg = 2131231514;
        public static final int splash_ad_loading = 2131231515;
        public static final int splash_ad_normal_screen_loading = 2131231516;
        public static final int splash_ad_video_loading_progressbar = 2131231517;
        public static final int splash_ad_viewicon = 2131231518;

        private drawable() {}
    }

    public static final class id {
        public static final int ad_ignore = 2131296349;
        public static final int ad_skip_loading = 2131296356;
        public static final int ad_skip_text = 2131296357;
        public static final int ad_small_click_image = 2131296358;
        public static final int ad_splash_has_wifi_loaded_text = 2131296359;
        public static final int ad_splash_ignore = 2131296360;
        public static final int ad_splash_jump_btn = 2131296361;
        public static final int ad_splash_logo = 2131296362;
        public static final int ad_splash_skip_loading = 2131296363;
        public static final int banner_space = 2131296432;
        public static final int splash_abnormity_bar = 2131297725;
        public static final int splash_abnormity_bar_stub = 2131297726;
        public static final int splash_open_app_area = 2131297728;
        public static final int splash_open_app_text = 2131297729;
        public static final int splash_video_frame = 2131297730;
        public static final int splash_video_layout = 2131297731;
        public static final int splash_view = 2131297732;
        public static final int video_loading_progress = 2131298082;
        public static final int video_surface = 2131298093;

        private id() {}
    }

    public static final class layout {
        public static final int splash_ad_abnormity_bar = 2131493363;
        public static final int splash_ad_layout_video = 2131493365;
        public static final int splash_ad_view = 2131493366;

        private layout() {}
    }

    public static final class string {
        public static final int app_name = 2131820642;
        public static final int splash_ad_app_button_text = 2131821466;
        public static final int splash_ad_button_text = 2131821467;
        public static final int splash_ad_call_back_button = 2131821468;
        public static final int splash_ad_call_back_id = 2131821469;
        public static final int splash_ad_ignore = 2131821470;
        public static final int splash_ad_not_showing_reason_callback = 2131821471;
        public static final int splash_ad_not_showing_reason_expired = 2131821472;
        public static final int splash_ad_not_showing_reason_first_refresh_error_only_cpt = 2131821473;
        public static final int splash_ad_not_showing_reason_image_not_download = 2131821474;
        public static final int splash_ad_not_showing_reason_image_or_video_not_download = 2131821475;
        public static final int splash_ad_not_showing_reason_in_foreground = 2131821476;
        public static final int splash_ad_not_showing_reason_leave_interval = 2131821477;
        public static final int splash_ad_not_showing_reason_limited = 2131821478;
        public static final int splash_ad_not_showing_reason_no_ad = 2131821479;
        public static final int splash_ad_not_showing_reason_not_first_refresh_error = 2131821480;
        public static final int splash_ad_not_showing_reason_splash_interval = 2131821481;
        public static final int splash_ad_not_showing_reason_time_not_yet = 2131821482;
        public static final int splash_ad_not_showing_reason_video_not_download = 2131821483;
        public static final int splash_ad_open_third_app_btn_text = 2131821484;
        public static final int splash_ad_wifi_loaded_default = 2131821487;

        private string() {}
    }
}
