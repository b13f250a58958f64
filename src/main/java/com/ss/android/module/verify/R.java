package com.ss.android.module.verify;

public final class R {

    public static final class attr {
        private attr() {}


        public static final int layoutManager = 0x7f040219;


        public static final int reverseLayout = 0x7f0402f9;

        public static final int spanCount = 0x7f040346;


        public static final int stackFromEnd = 0x7f04034c;
    }

    public static final class dimen {
        private dimen() {}


        public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7f070103;

        public static final int item_touch_helper_swipe_escape_max_velocity = 0x7f070104;

        public static final int item_touch_helper_swipe_escape_velocity = 0x7f070105;
    }

    public static final class id {
        private id() {}


        public static final int appplog_verify_recycler_view = 0x7f090088;


        public static final int back = 0x7f0900a9;


        public static final int btn_clear = 0x7f0900f6;


        public static final int force_filter = 0x7f090295;

        public static final int item_touch_helper_previous_elevation = 0x7f090350;

        public static final int nameConfirm = 0x7f0903f8;

        public static final int nameEdit = 0x7f0903f9;

        public static final int nameModify = 0x7f0903fa;

        public static final int nameText = 0x7f0903fb;

        public static final int right_progress = 0x7f090513;

        public static final int right_text = 0x7f090518;

        public static final int text_json = 0x7f09064b;

        public static final int text_param = 0x7f09064d;

        public static final int text_toast = 0x7f090650;

        public static final int title = 0x7f09065c;

        public static final int top_more_title = 0x7f090683;

        public static final int verify_applog_add = 0x7f0906d8;

        public static final int verify_applog_demandname = 0x7f0906d9;

        public static final int verify_applog_keyvalue_delete = 0x7f0906da;

        public static final int verify_applog_keyvalue_key_edit = 0x7f0906db;

        public static final int verify_applog_keyvalue_value_edit = 0x7f0906dc;

        public static final int verify_applog_next_random = 0x7f0906dd;

        public static final int verify_applog_reset = 0x7f0906de;

        public static final int verify_applog_send = 0x7f0906df;

        public static final int verify_layout = 0x7f0906e0;

        public static final int verify_log_random_all_false = 0x7f0906e1;

        public static final int verify_log_random_all_true = 0x7f0906e2;

        public static final int verify_log_random_double_true = 0x7f0906e3;

        public static final int verify_log_random_one_false = 0x7f0906e4;

        public static final int verify_log_random_one_true = 0x7f0906e5;

        public static final int verify_log_v1_in = 0x7f0906e6;

        public static final int verify_log_v1_notin = 0x7f0906e7;

        public static final int verify_log_v3_in = 0x7f0906e8;

        public static final int verify_log_v3_notin = 0x7f0906e9;
    }

    public static final class layout {
        private layout() {}


        public static final int activity_applog_evnet_verify_show = 0x7f0c0029;
        public static final int dialog_applog_verify_case_keyvalue = 0x7f0c00ce;

        public static final int dialog_applog_verify_case_test = 0x7f0c00cf;

        public static final int dialog_applog_verify_test = 0x7f0c00d0;

        public static final int item_verify_applog_demand = 0x7f0c0139;

        public static final int item_verify_applog_keyvalue = 0x7f0c013a;

        public static final int title_bar = 0x7f0c0218;
    }

    public static final class style {
        private style() {}


        public static final int back_view = 0x7f1203e8;
        public static final int dislike_dialog_style = 0x7f12040f;
        public static final int title_bar_style = 0x7f12047a;


        public static final int verify_applog_testcase_item = 0x7f1204a2;

        public static final int verify_title_bar_text = 0x7f1204a3;
    }

    public static final class styleable {
        private styleable() {}


        public static final int[] RecyclerView = {
            0x010100c4, 0x010100f1,
            0x7f040152,
            0x7f040153,
            0x7f040154,
            0x7f040155,
            0x7f040156,
            0x7f040219,
            0x7f0402f9,
            0x7f040346,
            0x7f04034c};


        public static final int RecyclerView_android_descendantFocusability = 1;

        public static final int RecyclerView_android_orientation = 0;

        public static final int RecyclerView_fastScrollEnabled = 2;


        public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 3;

        public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 4;


        public static final int RecyclerView_fastScrollVerticalThumbDrawable = 5;

        public static final int RecyclerView_fastScrollVerticalTrackDrawable = 6;


        public static final int RecyclerView_layoutManager = 7;

        public static final int RecyclerView_reverseLayout = 8;


        public static final int RecyclerView_spanCount = 9;

        public static final int RecyclerView_stackFromEnd = 10;
    }
}
