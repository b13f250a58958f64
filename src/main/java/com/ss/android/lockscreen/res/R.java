package com.ss.android.lockscreen.res;

public final class R {

    public static final class string {
        private string(){}

        public static final int will_reduce_similar_content = 2131821710;

        public static final int app_name = 2131820642;

        public static final int is_loading_hint = 2131821202;

        public static final int is_setting_hint = 2131821203;
        public static final int close_hint_cancel_close_text = 2131820737;
        public static final int close_hint_ensure_close_text = 2131820738;
        public static final int close_hint_text = 2131820739;

        public static final int close_lock_screen_setting_tips = 2131820740;
        public static final int open_lock_screen_setting_tips = 2131821310;

        public static final int setting_lockscreen_mode = 2131821412;

        public static final int show_guide_cancel_button_text = 2131821443;
        public static final int show_guide_ensure_button_text = 2131821444;
        public static final int show_guide_hint_text = 2131821445;

        public static final int slide_up_to_unlock = 2131821464;


        public static final int lockscreen_sunday_text = 2131821245;
        public static final int lockscreen_monday_text = 2131821242;
        public static final int lockscreen_tuesday_text = 2131821247;
        public static final int lockscreen_wednesday_text = 2131821248;
        public static final int lockscreen_thursday_text = 2131821246;
        public static final int lockscreen_friday_text = 2131821241;
        public static final int lockscreen_saturday_text = 2131821243;
        public static final int locker_cell_go_detail = 2131821238;
        public static final int lockscreen_setting_title = 2131821244;
    }
}
