package cn.bralaro.transfer;

public final class R {
    public static final class layout {
        private layout() {
        }

        public static final int tc_qr_layout = 2131493397;

        public static final int tc_share_activity = 2131493398;
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 2131820642;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int helo_logo = 2131231134;

        public static final int ic_code2x = 2131231189;

        public static final int ic_scan = 2131231253;

        public static final int layout_bg = 2131231304;

        public static final int pic_bg_3x = 2131231399;

        public static final int pic_code_bg2x = 2131231405;

        public static final int pic_code_bg3x = 2131231406;

        public static final int pic_logo2x = 2131231418;

        public static final int tc_qr_bg = 2131231547;
    }

    public static final class color {
        private color() {
        }

        public static final int colorAccent = 2131099835;

        public static final int colorPrimary = 2131099836;

        public static final int colorPrimaryDark = 2131099837;

        public static final int cx_listitem_pressed_bg = 2131099905;

        public static final int cx_transparent = 2131099906;

        public static final int permission_dlg_button = 2131100163;

        public static final int permission_dlg_content = 2131100164;

        public static final int permission_dlg_title = 2131100165;

        public static final int tc_bg_color = 2131100301;

        public static final int tc_btn_color = 2131100302;

        public static final int tc_line_bg = 2131100303;

        public static final int tc_transparent = 2131100304;

        public static final int tc_transparent_pressed = 2131100305;

        public static final int tc_txt_color = 2131100306;

        public static final int tc_txt_secondary = 2131100307;

        public static final int tc_white = 2131100308;
    }

    public static final class style {
        private style() {
        }

        public static final int capital_bold_text_style = 2131887086;

        public static final int tc_text_style_bold = 2131887221;

        public static final int tc_text_style_normal = 2131887222;

        public static final int text_style_bold = 2131887223;
    }

    public static final class id {
        private id() {
        }

        public static final int tc_content_container = 2131297853;

        public static final int tc_qr_code_iv = 2131297854;

        public static final int tv_done = 2131297951;

        public static final int tv_invite = 2131297952;
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int tc_actionbar_height = 2131165624;

        public static final int tc_common_margin = 2131165625;

        public static final int tc_create_center_size = 2131165626;

        public static final int tc_create_ripple_size = 2131165627;
    }
}
