package com.alvabex.feature.fantasy.config;

/**
 * The game's settings, as the host hands them in (defaults until then).
 */
public class FantasyConfig {
    /**
     * Created once at class load. Every reader shares these same Items.
     */
    private static final FantasyConfig INSTANCE = new FantasyConfig();

    /** Game reminder pops are shown. */
    public final Item<Boolean> pushEnabled = new Item<>(true);
    /** Pops meant for user type 1 are shown too. */
    public final Item<Boolean> popFilter = new Item<>(false);
    /** Scheme and host of the game's web pages (share, static, agreement). */
    public final Item<String> webHost = new Item<>("https://fantasy.example");
    /** Address of the game's channel (websocket) that brings the room's heartbeats. */
    public final Item<String> channelUrl = new Item<>("wss://fantasy.example/ws");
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

    /** The guide video is shown before the first game; cleared once it was seen. */
    public final Item<Boolean> guideEnabled = new Item<>(true);
    /** The guide exists in this version of the game. */
    public final Item<Boolean> guideAvailable = new Item<>(true);
    /** Address of the guide video. */
    public final Item<String> guideVideoUrl = new Item<>("");
    /** Leaving a running game needs no confirmation. */
    public final Item<Boolean> skipLeaveConfirm = new Item<>(false);
    /** Text of the leave confirmation; empty for the screen's own. */
    public final Item<String> leaveLiveTip = new Item<>("");
    /** Seconds before the start in which players may enter the live room. */
    public final Item<Long> entranceSeconds = new Item<>(300L);
    /** A reminder is offered while the entrance is still more than a minute away. */
    public final Item<Boolean> reminderEnabled = new Item<>(true);
    /** The waiting room tells when the entrance opens. */
    public final Item<Boolean> tipEnabled = new Item<>(true);
    /** The waiting room uses its newer layout. */
    public final Item<Boolean> newLayoutEnabled = new Item<>(false);
    /** When the player last entered a live game (ms), 0 after leaving it. */
    public final Item<Long> liveEnterTime = new Item<>(0L);
    /** A long press in the waiting room lets a developer type a room number. */
    public final Item<Boolean> roomInputEnabled = new Item<>(false);
    /** Title of the login and share prompts. */
    public final Item<String> loginTitle = new Item<>("");
    /** Hint of the invite code field. */
    public final Item<String> inviteCodeHint = new Item<>("");
    /** The login prompt can be closed without logging in. */
    public final Item<Boolean> loginCloseEnabled = new Item<>(true);
    /** Tips shown in turn during the countdown. */
    public final Item<java.util.Set<String>> countingTips = new Item<>(java.util.Collections.<String>emptySet());
    /** The tip about lives was shown once. */
    public final Item<Boolean> lifeTipsShown = new Item<>(false);
    /** Address of the countdown video. */
    public final Item<String> countdownVideoUrl = new Item<>("");
    /** Where the countdown video stopped (ms). */
    public final Item<Integer> countdownVideoPosition = new Item<>(0);
    /** Players who have not bound an account are asked to log in. */
    public final Item<Boolean> loginPrompt = new Item<>(true);
    /** The share task that gives an extra life is offered. */
    public final Item<Boolean> reliveTask = new Item<>(true);
    /** Id of the last relive task offered, so each is offered once. */
    public final Item<Long> lastReliveTaskId = new Item<>(0L);
    /** The relive card opens by itself once the account is bound ... */
    public final Item<Boolean> autoShowRelive = new Item<>(false);
    /** ... and the overlay it sits in may open by itself. */
    public final Item<Boolean> autoShowOverlay = new Item<>(false);

    /**
     * Default 300, so players may enter the room 5 minutes before the start. Throws
     * NullPointerException on unboxing if the item was set to null.
     */
    public long getEntranceSeconds() {
        return entranceSeconds.get();
    }

    public static FantasyConfig getInstance() {
        return INSTANCE;
    }

    /**
     * One setting with its default. A new value replaces the old one whole, and nobody is notified
     * of the change.
     */
    public static class Item<T> {
        /**
         * Volatile, so a value set on one thread is seen on others. Reading one item and then
         * setting another is not atomic.
         */
        private volatile T value;

        /**
         * Package-private, so only the config package declares new items.
         */
        Item(T defaultValue) {
            this.value = defaultValue;
        }

        public T get() {
            return value;
        }

        /**
         * Null is stored as given. Readers that unbox the value then throw.
         */
        public void set(T value) {
            this.value = value;
        }
    }
}
