package com.ss.android.editor;

public final class R {

    public static final class string {
        private string() {
        }

        public static final int app_name = 0x7f110062;

        public static final int just_now = 0x7f110296;

        public static final int minutes_ago = 0x7f1102ce;

        public static final int hours_ago = 0x7f11019c;
    }

}
