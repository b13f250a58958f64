package android.ss.com.service;

public final class R {

    public static final class string {
        public static final int app_name = 2131820642;

        private string() {
        }
    }

}
