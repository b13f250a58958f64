package com.alvabex.feature.fantasy.config;

/**
 * The game's settings, as the host hands them in (defaults until then).
 */
public class FantasyConfig {
    private static final FantasyConfig INSTANCE = new FantasyConfig();

    /** Game reminder pops are shown. */
    public final Item<Boolean> pushEnabled = new Item<>(true);
    /** Pops meant for user type 1 are shown too. */
    public final Item<Boolean> popFilter = new Item<>(false);
    /** Scheme and host of the game's web pages (share, static, agreement). */
    public final Item<String> webHost = new Item<>("https://fantasy.example");
    /** Share texts per share moment: a JSON object of style name to {"title", "content"}. */
    public final Item<String> shareTexts = new Item<>("{}");
    /** The share buttons are shown. */
    public final Item<Boolean> shareConfig = new Item<>(true);
    /** Shares carry a picture. */
    public final Item<Boolean> sharePicture = new Item<>(false);

    /** The user agreement is shown before the first game; cleared once the player agreed. */
    public final Item<Boolean> policyEnabled = new Item<>(true);
    /** The update card asks the server for its texts before the download. */
    public final Item<Boolean> updateRequestSetting = new Item<>(false);
    /** The update card: 0 not shown, 1 shown, 2 shown without a close button. */
    public final Item<Integer> updateViewSetting = new Item<>(0);
    /** Address of the app's package that the update card downloads. */
    public final Item<String> updateApkUrl = new Item<>("");

    public static FantasyConfig getInstance() {
        return INSTANCE;
    }

    public static class Item<T> {
        private volatile T value;

        Item(T defaultValue) {
            this.value = defaultValue;
        }

        public T get() {
            return value;
        }

        public void set(T value) {
            this.value = value;
        }
    }
}
