/*
 * Builds the title, body text and tracking link for each kind of share in the feature, and sends
 * share events to EventTracker. A static initializer loads every string resource and base link
 * once. The static factory methods all lead to buildContent, which first asks ShareTextProvider
 * for configured text, then switches on the ShareStyle to fill defaults, pick a link builder and a
 * section tag, and finally adds user and common query parameters to the link. buildContent and
 * setSection also write the static shareStyle and section and clear the static shareText, and the
 * two event builders read those statics, so an event reflects the most recently built content.
 * setShareText must be called after building and before reporting for its text to be sent.
 */
package com.alvabex.feature.fantasy.feature.share;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.alvabex.feature.fantasy.R;
import com.alvabex.feature.fantasy.model.RankInfo;
import com.alvabex.feature.fantasy.config.UrlConfig;
import com.alvabex.feature.fantasy.depend.DependManager;
import com.alvabex.feature.fantasy.config.FantasyConfig;
import com.alvabex.feature.fantasy.feature.FantasyController;
import com.alvabex.feature.fantasy.model.ActivityInfo;
import com.alvabex.feature.fantasy.utils.CommonParams;
import com.alvabex.feature.fantasy.utils.EventTracker;
import com.alvabex.feature.fantasy.utils.MoneyFormatter;
import com.alvabex.feature.fantasy.utils.ShareTextHelper;
import com.alvabex.feature.fantasy.utils.ShareTextProvider;

import java.text.DecimalFormat;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

/**
 * Holds one share payload. Instances come from the static factories, and the fluent setters return
 * this so calls can be chained; copy gives a separate instance that a caller can change without
 * touching the first.
 */
public class FantasyShareContent {

    /**
     * Base links built once in the static initializer, each with one path segment. They are public
     * and not final, so other code can read or replace them.
     */
    public static String yugaoShareUrl;
    public static String yugaoReviveUrl;
    public static String liveReviveUrl;
    public static String liveShareUrl;
    public static String rankUrl;
    public static String personUrl;
    public static String helpUrl;
    public static String wrongQuestionUrl;
    public static String wrongBeatUrl;
    public static String lateUrl;
    public static String victoryUrl;
    public static String noWinUrl;

    /**
     * These three statics are shared across the process rather than held per instance.
     * buildContent overwrites shareStyle and shareText, setSection overwrites section, and both
     * reporting methods read them, so after two contents are built back to back only the second
     * one's values remain for reporting.
     */
    private static String section;
    private static ShareStyle shareStyle;
    private static String shareText;
    /**
     * Read once in the static initializer and appended by every link builder to its utm_content
     * value.
     */
    private static int activityId;
    /**
     * Public so callers can read it directly. buildContent sets it from FantasyConfig, SCREENSHOT
     * forces it to true, and reportShareToPlatform uses it to pick the format label.
     */
    public boolean withPicture;
    private String title = "";
    private String content = "";
    private String url = "";
    private String source;
    /**
     * Defaults to the small logo drawable and is carried over by copy; nothing in this class
     * changes it.
     */
    private int iconResId = R.drawable.fantasy_small_logo;
    /**
     * Set only by the WIN_WINDOW branch, to the same rankNum value that is sent as the bonus query
     * parameter.
     */
    private long bonus;

    /**
     * Resolved once at class load. Several of these hold the same string as another (see the
     * static initializer), so changing one resource can change more than one share style.
     */
    private static final String rankTop100Title;
    private static final String rankBeyond100Title;
    private static final String beatTitle;
    private static final String winTitle;
    private static final String shareTitle;
    private static final String shareContent;

    private static final String activityShareTitle;
    private static final String activityLifeCardTitle;
    private static final String liveLifeCardTitle;
    private static final String liveRoomShareTitle;
    private static final String rankListTitle;
    private static final String personHomeTitle;
    private static final String helpTitle;
    private static final String wrongQuestionTitle;
    private static final String wrongQuestionTitleAlias;
    private static final String lateTitle;
    private static final String winResultTitle;
    private static final String noWinnerTitle;
    private static final String shareReviveTaskTitle;
    private static final String exitShareTitle;
    private static final String screenshotTitle;

    private static final String activityContentOld;
    private static final String activityContent;
    private static final String activityLifeCardContentOld;
    private static final String activityLifeCardContent;
    private static final String liveLifeCardContentOld;
    private static final String liveLifeCardContent;
    private static final String liveRoomShareContentOld;
    private static final String liveRoomShareContent;
    private static final String rankListContent;
    private static final String personHomeContent;
    private static final String helpLifeCardContent;
    private static final String wrongQuestionContent;
    private static final String winXWindowContent;
    private static final String lateWindowContent;
    private static final String winWindowContent;
    private static final String noWinnerContentOld;
    private static final String noWinnerContent;
    private static final String shareReliveTaskContent;
    private static final String exitShareContent;

    private int count;
    private JSONObject extraData;
    private String extraText;

    static {
        // Without an app info provider, activityId keeps its default of 0, so links carry values
        // such as "foreshow_0".
        if (DependManager.getAppInfoProvider() != null) {
            activityId = DependManager.getAppInfoProvider().getActivityId();
        }
        // Runs the first time the class is touched, so DependManager must already hold a context;
        // getContext is not null-checked before the getString calls.
        Context application = DependManager.getContext();
        rankTop100Title = application.getString(R.string.fantasy_rank_100_title);
        rankBeyond100Title = application.getString(R.string.fantasy_rank_beyond100_title);
        beatTitle = application.getString(R.string.fantasy_beat_title);
        winTitle = application.getString(R.string.fantasy_win_title);
        shareContent = application.getString(R.string.fantasy_share_content);
        shareTitle = application.getString(R.string.fantasy_share_title);

        activityShareTitle = application.getString(R.string.TITLE_ACTIVITY_SHARE);
        activityLifeCardTitle = application.getString(R.string.TITLE_ACTIVITY_LIFE_CARD);
        // These titles are the same string as the activity life card title rather than separate
        // resources; only a change here can make them differ.
        liveLifeCardTitle = activityLifeCardTitle;
        liveRoomShareTitle = activityLifeCardTitle;
        rankListTitle = activityLifeCardTitle;
        personHomeTitle = activityLifeCardTitle;
        helpTitle = application.getString(R.string.TITLE_HELP);
        wrongQuestionTitle = application.getString(R.string.TITLE_WRONG_QUESTION);
        wrongQuestionTitleAlias = wrongQuestionTitle;
        lateTitle = application.getString(R.string.TITLE_LATE);
        winResultTitle = application.getString(R.string.TITLE_WIN);
        noWinnerTitle = application.getString(R.string.TITLE_NO_WINNER);
        shareReviveTaskTitle = activityLifeCardTitle;
        exitShareTitle = activityShareTitle;
        screenshotTitle = activityShareTitle;

        activityContentOld = application.getString(R.string.ACTIVITY_TEXT_OLD);
        activityContent = application.getString(R.string.ACTIVITY_TEXT);
        activityLifeCardContentOld = application.getString(R.string.ACTIVITY_LIFE_CARD_TEXT_OLD);
        activityLifeCardContent = application.getString(R.string.ACTIVITY_LIFE_CARD_TEXT);
        liveLifeCardContentOld = application.getString(R.string.LIVE_LIFE_CARD_TEXT_OLD);
        liveLifeCardContent = application.getString(R.string.LIVE_LIFE_CARD_TEXT);
        // The live room texts likewise reuse the live life card texts, and the person home and
        // help texts reuse the rank list text.
        liveRoomShareContentOld = liveLifeCardContentOld;
        liveRoomShareContent = liveLifeCardContent;
        rankListContent = application.getString(R.string.RANK_LIST_TEXT);
        personHomeContent = rankListContent;
        helpLifeCardContent = rankListContent;
        wrongQuestionContent = application.getString( R.string.WRONG_QUESTION_TEXT);
        winXWindowContent = application.getString(R.string.WIN_X_WINDOW_TEXT);
        lateWindowContent = application.getString(R.string.LATE_WINDOW_TEXT);
        winWindowContent = application.getString(R.string.WIN_WINDOW_TEXT);
        noWinnerContentOld = application.getString(R.string.NO_WINNER_TEXT_OLD);
        noWinnerContent = application.getString(R.string.NO_WINNER_TEXT);
        shareReliveTaskContent = application.getString(R.string.CONTENT_SHARE_RELIVE_TASK);
        exitShareContent = application.getString(R.string.CONTENT_EXIT_LIVE_SHARE);

        // Each link is a fresh builder from UrlConfig with one path segment, converted to a string
        // once. buildContent does not use these; it builds its own share links below.
        yugaoShareUrl = UrlConfig.staticBaseBuilder().appendPath("yugao_share").toString();
        yugaoReviveUrl = UrlConfig.staticBaseBuilder().appendPath("yugao_fuhuo").toString();
        liveReviveUrl = UrlConfig.staticBaseBuilder().appendPath("live_fuhuo").toString();
        liveShareUrl = UrlConfig.staticBaseBuilder().appendPath("live_share").toString();
        rankUrl = UrlConfig.staticBaseBuilder().appendPath("rank").toString();
        personUrl = UrlConfig.staticBaseBuilder().appendPath("geren").toString();
        helpUrl = UrlConfig.staticBaseBuilder().appendPath("help").toString();
        wrongQuestionUrl = UrlConfig.staticBaseBuilder().appendPath("wrongque").toString();
        wrongBeatUrl = UrlConfig.staticBaseBuilder().appendPath("wrongbeat").toString();
        lateUrl = UrlConfig.staticBaseBuilder().appendPath("late").toString();
        victoryUrl = UrlConfig.staticBaseBuilder().appendPath("victory").toString();
        noWinUrl = UrlConfig.staticBaseBuilder().appendPath("nowin").toString();

    }

    /**
     * Delegates to copy instead of Object.clone, so the class needs no Cloneable marker and the
     * declared exception is never thrown from here.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    /**
     * Copies the instance state field by field. extraData is copied by reference, so both
     * instances share the same JSONObject. The static style, section and share text are not per
     * instance and stay as they are.
     */
    public FantasyShareContent copy() {
        FantasyShareContent content = new FantasyShareContent();

        content.withPicture = withPicture;
        content.title = title;
        content.content = this.content;
        content.url = url;
        content.source = source;
        content.extraText = extraText;
        content.iconResId = iconResId;
        content.count = count;
        content.bonus = bonus;
        content.extraData = extraData;

        return content;
    }

    public FantasyShareContent setTitle(String title) {
        this.title = title;
        return this;
    }

    public FantasyShareContent setContent(String content) {
        this.content = content;
        return this;
    }

    public FantasyShareContent setUrl(String url) {
        this.url = url;
        return this;
    }

    public FantasyShareContent setExtraText(String text) {
        this.extraText = text;
        return this;
    }

    private FantasyShareContent setWithPicture(boolean withPicture) {
        this.withPicture = withPicture;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public JSONObject getExtraData() {
        return extraData;
    }

    public FantasyShareContent setSource(String source) {
        this.source = source;
        return this;
    }

    public String getExtraText() {
        return extraText;
    }

    /**
     * An instance method that writes the static shareText, so it affects the next event built for
     * any instance. buildContent resets the value to an empty string, so call this after building.
     */
    public void setShareText(String text) {
        shareText = text;
    }

    /**
     * WIN_WINDOW content already has the bonus set from rankNum; calling this afterwards replaces
     * it.
     */
    public FantasyShareContent setBonus(long bonus) {
        this.bonus = bonus;
        return this;
    }

    public void setExtraData(JSONObject data) {
        this.extraData = data;
    }

    public long getBonus() {
        return bonus;
    }

    /**
     * Each builder starts from UrlConfig's share base, adds one path segment and sets utm_content
     * to a fixed prefix plus activityId. With activityId 42, this one yields utm_content
     * "foreshow_42".
     */
    private static Uri.Builder foreshowAwardBuilder() {
        return UrlConfig.shareBaseBuilder()
                .appendPath("award")
                .appendQueryParameter("utm_content", "foreshow_" + activityId);
    }

    private static Uri.Builder foreshowReviveBuilder() {
        return UrlConfig.shareBaseBuilder()
                .appendPath("poster")
                .appendQueryParameter("utm_content", "foreshow_revive_" + activityId);
    }

    private static Uri.Builder liveReviveBuilder() {
        return UrlConfig.shareBaseBuilder()
                .appendPath("revive")
                .appendQueryParameter("utm_content", "live_revive_" + activityId);
    }

    private static Uri.Builder liveRoomBuilder() {
        return UrlConfig.shareBaseBuilder()
                .appendPath("live-room")
                .appendQueryParameter("utm_content", "live_" + activityId);
    }

    private static Uri.Builder profileAwardBuilder() {
        return UrlConfig.shareBaseBuilder()
                .appendPath("award")
                .appendQueryParameter("utm_content", "profile_" + activityId);
    }

    private static Uri.Builder helpChatBuilder() {
        return UrlConfig.shareBaseBuilder()
                .appendPath("chat")
                .appendQueryParameter("utm_content", "help_" + activityId);
    }

    private static Uri.Builder rankListBuilder() {
        return UrlConfig.shareBaseBuilder()
                .appendPath("rank")
                .appendQueryParameter("utm_content", "rank_list_" + activityId);
    }

    private static Uri.Builder wrongQuestionBuilder() {
        return UrlConfig.shareBaseBuilder()
                .appendPath("question")
                .appendQueryParameter("utm_content", "wrong_" + activityId);
    }

    private static Uri.Builder beatBuilder() {
        return UrlConfig.shareBaseBuilder()
                .appendPath("beat")
                .appendQueryParameter("utm_content", "beat_" + activityId);
    }

    private static Uri.Builder lateBuilder() {
        return UrlConfig.shareBaseBuilder()
                .appendPath("live-later")
                .appendQueryParameter("utm_content", "late_" + activityId);
    }

    private static Uri.Builder winBuilder() {
        return UrlConfig.shareBaseBuilder()
                .appendPath("win")
                .appendQueryParameter("utm_content", "win_" + activityId);
    }

    private static Uri.Builder noWinBuilder() {
        return UrlConfig.shareBaseBuilder()
                .appendPath("poster")
                .appendQueryParameter("utm_content", "no_win_" + activityId);
    }

    /**
     * The relive-task and exit shares reuse the award link, so their utm_content also reads
     * "foreshow_" plus activityId, and neither can be told apart from the not-started share by the
     * link alone.
     */
    private static Uri.Builder reliveTaskBuilder() {
        return foreshowAwardBuilder();
    }

    private static Uri.Builder exitShareBuilder() {
        return foreshowAwardBuilder();
    }

    /**
     * Each factory is a thin wrapper that fills in the arguments its style uses and passes zeros
     * and empty strings for the rest.
     */
    public static FantasyShareContent create(ShareStyle style) {
        return buildContent(style, 0, 0, 0, "", "", "");
    }

    public static FantasyShareContent createWithText(ShareStyle style, String text) {
        return buildContent(style, 0, 0, 0, "", "", text);
    }

    /**
     * questionNo feeds the title, the body and the qnum parameter; wrongQuestionId becomes the qid
     * parameter.
     */
    public static FantasyShareContent createWrongQuestion(int questionNo, String wrongQuestionId) {
        return buildContent(ShareStyle.WRONG_QUESTION, questionNo, 0, 0, "", wrongQuestionId, "");
    }

    /**
     * A rankPercent of 0 switches the window to life card wording. Any other value appears in the
     * text, and in every case the value is sent as beat_num.
     */
    public static FantasyShareContent createWinXWindow(int questionNo, long rankPercent) {
        return buildContent(ShareStyle.WIN_X_WINDOW, questionNo, rankPercent, 0, "", "", "");
    }

    /**
     * winPercent is used as given in the title and in the take_part parameter, and rankNum is
     * treated as the bonus amount.
     */
    public static FantasyShareContent createWinWindow(long rankNum, String winPercent) {
        return buildContent(ShareStyle.WIN_WINDOW, 0, 0, rankNum, winPercent, "", "");
    }

    /**
     * The lint suppression covers the String.format calls below, which use the default locale.
     */
    @SuppressLint("DefaultLocale")
    private static FantasyShareContent buildContent(ShareStyle shareStyle, int questionNo,
                                                    long rankPercent, long rankNum, String winPercent,
                                                    String wrongQuestionId, String text) {
        FantasyShareContent shareContent = new FantasyShareContent();
        // Clears the static share text left by any earlier share so that it is not reported with
        // this one.
        shareText = "";
        String userName = "";
        // Falls back to the localized "me" string when there is no account service or when its
        // name is null or empty, so userName is never empty after this point.
        if (DependManager.getAccountService() != null && DependManager.getAccountService().getUserName() != null) {
            userName = DependManager.getAccountService().getUserName();
        }
        if (TextUtils.isEmpty(userName)) {
            userName = DependManager.getContext().getString(R.string.me);
        }
        Uri.Builder builder;
        String section = "";

        String title = "";
        String content = "";
        // Picture sharing follows the remote config flag unless a branch overrides it.
        boolean withPicture = FantasyConfig.getInstance().sharePicture.get();

        // Records the style in the static field that the reporting methods read. This happens
        // before the switch, so it is set even when the default branch returns early.
        com.alvabex.feature.fantasy.feature.share.FantasyShareContent.shareStyle = shareStyle;
        // Configured text is fetched for every style except these three, whose titles and bodies
        // are always built from the numbers passed in or from rank info. The branches below fill
        // only what is still empty.
        if (shareStyle != ShareStyle.WIN_WINDOW
                && shareStyle != ShareStyle.RANK_LIST
                && shareStyle != ShareStyle.WIN_X_WINDOW) {
            title = ShareTextProvider.getText(shareStyle, "title");
            content = ShareTextProvider.getText(shareStyle, "content");
        }

        // Every branch follows the same pattern: keep any configured text, otherwise use a default
        // title and format the body with the invite code, user name or numbers when they are
        // available, then choose a link builder and set a section tag for reporting.
        switch (shareStyle) {
            case NOT_START_SHARE:
                title = TextUtils.isEmpty(title) ? activityShareTitle : title;
                // With no invite code, the older text without a placeholder is used; otherwise the
                // code is upper-cased and placed into the newer text. A format failure is
                // swallowed and leaves content empty.
                if (TextUtils.isEmpty(content)) {
                    if (TextUtils.isEmpty(FantasyController.getInstance().getInviteCode())) {
                        content = activityContentOld;
                    } else {
                        try {
                            content = String.format(activityContent, FantasyController.getInstance().getInviteCode().toUpperCase());
                        } catch (Throwable t) {
                        }
                    }
                }
                builder = foreshowAwardBuilder();
                section = "forecast_share";
                break;
            case NOT_START_LIFE_CARD:
                title = TextUtils.isEmpty(title) ? activityLifeCardTitle : title;
                if (TextUtils.isEmpty(content)) {
                    if (TextUtils.isEmpty(FantasyController.getInstance().getInviteCode())) {
                        content = activityLifeCardContentOld;
                    } else {
                        try {
                            content = String.format(activityLifeCardContent, FantasyController.getInstance().getInviteCode().toUpperCase());
                        } catch (Throwable t) {
                            // ignore
                        }
                    }
                }
                builder = foreshowReviveBuilder();
                section = "forecast_revive";
                break;
            case LIVE_LIFE_CARD:
                title = TextUtils.isEmpty(title) ? liveLifeCardTitle : title;
                if (TextUtils.isEmpty(content)) {
                    // userName is always non-empty by now, so the choice here rests on the invite
                    // code alone. Both values go into the text, name first.
                    if (!TextUtils.isEmpty(userName)
                            && !TextUtils.isEmpty(FantasyController.getInstance().getInviteCode())) {
                        try {
                            content = String.format(liveLifeCardContent,
                                    userName, FantasyController.getInstance().getInviteCode().toUpperCase());
                        } catch (Throwable t) {
                        }
                    } else {
                        content = liveLifeCardContentOld;
                    }
                }
                builder = liveReviveBuilder();
                section = "revive";
                break;
            case LIVE_ROOM_SHARE:
                title = TextUtils.isEmpty(title) ? liveRoomShareTitle : title;
                if (TextUtils.isEmpty(content)) {
                    if (!TextUtils.isEmpty(userName)
                            && !TextUtils.isEmpty(FantasyController.getInstance().getInviteCode())) {
                        try {
                            content = String.format(liveRoomShareContent,
                                    userName, FantasyController.getInstance().getInviteCode().toUpperCase());
                        } catch (Throwable t) {
                        }
                    } else {
                        content = liveRoomShareContentOld;
                    }
                }
                // qid is a random number from 1 to 50 inclusive, since nextInt(50) returns 0 to
                // 49.
                builder = liveRoomBuilder().appendQueryParameter("qid", String.valueOf(new Random().nextInt(50) + 1));
                section = "answer_page";
                break;
            // rankNum is formatted as the bonus amount. A rank above 100 uses the title without a
            // rank number; otherwise the rank is placed second, so rank 37 fills the top-100 title
            // with the bonus and "37". Without rank info, the plain list title is kept.
            case RANK_LIST:
                if (TextUtils.isEmpty(title)) {
                    title = rankListTitle;
                    RankInfo rankInfo = FantasyController.getInstance().getRankInfo();
                    if (rankInfo != null) {
                        if (rankInfo.rank > 100) {
                            title = String.format(rankBeyond100Title, ShareTextProvider.formatBonus(rankNum));
                        } else {
                            title = String.format(rankTop100Title, ShareTextProvider.formatBonus(rankNum), rankInfo.rank + "");
                        }
                    }
                }
                // The body falls back to the common share text filled with the share code from
                // ShareTextHelper, not with the invite code.
                content = TextUtils.isEmpty(content) ? String.format(FantasyShareContent.shareContent, ShareTextHelper.getShareCode()) : content;
                builder = rankListBuilder();
                section = "top_list";
                break;
            case PERSON_HOME:
                title = TextUtils.isEmpty(title) ? personHomeTitle : title;
                content = TextUtils.isEmpty(content) ? personHomeContent : content;
                builder = profileAwardBuilder();
                section = "user_account";
                break;
            case HELP_LIFE_CARD:
                title = TextUtils.isEmpty(title) ? helpTitle : title;
                content = TextUtils.isEmpty(content) ? helpLifeCardContent : content;
                builder = helpChatBuilder().appendQueryParameter("qid",
                        String.valueOf(new Random().nextInt(50) + 1));
                section = "help_page";
                break;
            case WRONG_QUESTION:
                if (TextUtils.isEmpty(title)) {
                    // A questionNo of zero or less is treated as 5. The title then gets 13 minus
                    // questionNo and the body gets questionNo minus 1, so question 3 gives 10 and
                    // 2.
                    if (questionNo <= 0) {
                        questionNo = 5;
                    }
                    title = String.format(wrongQuestionTitle, 13 - questionNo);
                }
                if (TextUtils.isEmpty(content)) {
                    try {
                        content = String.format(wrongQuestionContent, questionNo - 1);
                    } catch (Throwable t) {
                        // ignore
                    }
                }
                // wrongQuestionId goes in as qid without an emptiness check, and qnum carries the
                // adjusted question number, so a 0 passed in is sent as 5.
                builder = wrongQuestionBuilder()
                        .appendQueryParameter("qid", wrongQuestionId)
                        .appendQueryParameter("qnum",
                                String.valueOf(questionNo));
                section = "pop_window";
                break;
            case WIN_X_WINDOW:
                // With no percentage, the life card title and body are used, with the share code
                // in the body. Otherwise the percentage goes into the beat text, so 85 fills it
                // with "85". Both paths still send beat_num and qnum, so beat_num is "0" in the
                // first.
                if (rankPercent == 0) {
                    title = TextUtils.isEmpty(title) ? activityLifeCardTitle : title;
                    if (TextUtils.isEmpty(content)) {
                        content = String.format(activityLifeCardContent, ShareTextHelper.getShareCode());
                    }
                } else {
                    title = TextUtils.isEmpty(title) ? shareTitle : title;
                    if (TextUtils.isEmpty(content)) {
                        try {
                            content = String.format(beatTitle, rankPercent + "");
                        } catch (Throwable t) {
                            // ignore
                        }
                    }
                }
                builder = beatBuilder()
                        .appendQueryParameter("beat_num", String.valueOf(rankPercent))
                        .appendQueryParameter("qnum",
                                String.valueOf(questionNo));
                section = "pop_window";
                break;
            case LATE_WINDOW:
                title = TextUtils.isEmpty(title) ? lateTitle : title;
                content = TextUtils.isEmpty(content) ? lateWindowContent : content;
                builder = lateBuilder().appendQueryParameter("qid",
                        String.valueOf(new Random().nextInt(50) + 1));
                section = "come_late_pop";
                break;
            case WIN_WINDOW:
                if (TextUtils.isEmpty(title)) {
                    // The title takes winPercent first and the formatted bonus second. When the
                    // body is empty, it becomes the common share text with the share code.
                    title = String.format(winTitle, winPercent, ShareTextProvider.formatBonus(rankNum));
                }
                if (TextUtils.isEmpty(content)) {
                    try {
                        content = String.format(FantasyShareContent.shareContent, ShareTextHelper.getShareCode());
                    } catch (Throwable t) {
                        // ignore
                    }
                }
                // take_part and bonus repeat the raw values in the link; bonus is the unformatted
                // long.
                builder = winBuilder()
                        .appendQueryParameter("take_part", winPercent)
                        .appendQueryParameter("bonus", String.valueOf(rankNum));
                // Only this style stores a bonus on the content, which callers can read through
                // getBonus.
                shareContent.setBonus(rankNum);
                section = "success_pop";
                break;
            case NO_WINNER:
                title = TextUtils.isEmpty(title) ? noWinnerTitle : title;
                if (TextUtils.isEmpty(content)) {
                    // Uses the same invite-code choice as the not-started share, with the
                    // no-winner texts.
                    if (TextUtils.isEmpty(FantasyController.getInstance().getInviteCode())) {
                        content = noWinnerContentOld;
                    } else {
                        try {
                            content = String.format(noWinnerContent, FantasyController.getInstance().getInviteCode().toUpperCase());
                        } catch (Throwable t) {
                        }
                    }
                }
                builder = noWinBuilder();
                section = "all_fail";
                break;
            case SHARE_RELIVE_TASK:
                title = TextUtils.isEmpty(title) ? shareReviveTaskTitle : title;
                if (TextUtils.isEmpty(content)) {
                    // The default sum is the fixed one_hundred_wan string, which is kept when
                    // there is no activity info.
                    String sum = DependManager.getContext().getString(R.string.one_hundred_wan);
                    ActivityInfo activityInfo = FantasyController.getInstance().getActivityInfo();
                    if (activityInfo != null) {
                        // Overseas builds pass totalBonus divided by 100.0 to MoneyFormatter.
                        // Other builds use integer division by 100, so a totalBonus of 199 gives a
                        // price of 1.
                        if (DependManager.isOverseas()) {
                            sum = MoneyFormatter.getInstance().format(activityInfo.totalBonus / 100.0);
                        } else {
                            long price = activityInfo.totalBonus / 100;
                            DecimalFormat df = new DecimalFormat("0.0");
                            // The long division happens before formatting, so a price of 250000000
                            // becomes 2 and prints "2.0" followed by the hundred_million string. A
                            // price of 56000 becomes 5 followed by the ten_thousand string. Values
                            // from 1 to 9999 print as they are with the fantasy_yuan string, and
                            // zero or negative falls back to the default sum.
                            if (price >= 100000000) {
                                sum = df.format(price / 100000000) + DependManager.getContext().getString(R.string.hundred_million);
                            } else if (price >= 10000) {
                                sum = price / 10000 + DependManager.getContext().getString(R.string.ten_thousand);
                            } else if (price > 0) {
                                sum = price + DependManager.getContext().getString(R.string.fantasy_yuan);
                            } else {
                                sum = DependManager.getContext().getString(R.string.one_hundred_wan);
                            }
                        }
                    }
                    try {
                        content = String.format(shareReliveTaskContent, sum);
                    } catch (Throwable t) {
                        // ignore
                    }
                }
                builder = reliveTaskBuilder();
                section = "task_revive_pop";
                break;
            case EXIT_SHARE:
                title = TextUtils.isEmpty(title) ? exitShareTitle : title;
                if (TextUtils.isEmpty(content)) {
                    try {
                        // Unlike the other branches, the invite code is used as it is, without
                        // upper-casing.
                        content = String.format(exitShareContent, FantasyController.getInstance().getInviteCode());
                    } catch (Throwable t) {
                    }
                }
                builder = exitShareBuilder();
                section = "live_back_pop";
                break;
            // SCREENSHOT has no link, so url ends up null, and it always shares a picture. Its
            // body comes only from configured text.
            case SCREENSHOT:
                title = TextUtils.isEmpty(title) ? screenshotTitle : title;
                builder = null;
                section = "screenshots";
                withPicture = true;
                break;
            // No current ShareStyle value reaches this, since each has a case. A value added
            // without a case would return content with empty title, body and link, and would leave
            // the static section as it was.
            default:
                return shareContent;
        }

        // user_name is appended before the common parameters, so it appears earlier in the query.
        // The setSection call here is what records the section tag for reporting.
        shareContent
                .setTitle(title)
                .setExtraText(text)
                .setUrl(appendUserParams(builder == null ? null : builder.appendQueryParameter("user_name", userName)))
                .setContent(content)
                .setWithPicture(withPicture)
                .setSource("http://images.example/origin/share-icon")
                .setSection(section);
        return shareContent;
    }

    /**
     * Turns the builder into the final link string, or returns null when the builder is null.
     */
    private static String appendUserParams(Uri.Builder builder) {
        if (builder == null) {
            return null;
        }
        // Keeps the provider's insertion order so the query parameters appear in that order.
        Map<String, String> params = new LinkedHashMap<String, String>();
        if (DependManager.getAppInfoProvider() != null) {
            DependManager.getAppInfoProvider().putCommonParams(params, true);
        }
        // When the provider adds nothing, or there is no provider, the link is returned at once
        // and uid is not added either.
        if (params.size() == 0) {
            return builder.toString();
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Entries with an empty key or value are skipped, and ab_version is always left out of
            // the share link.
            if (entry != null && !TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                if (!TextUtils.equals(entry.getKey(), "ab_version")) {
                    builder.appendQueryParameter(entry.getKey(), entry.getValue());
                }
            }
        }
        if (DependManager.getAccountService() != null) {
            long userId = DependManager.getAccountService().getUserId();
            // A user id of 0 adds no uid parameter.
            if (userId != 0L) {
                builder.appendQueryParameter("uid", String.valueOf(userId));
            }
        }

        return builder.toString();
    }

    /**
     * Builds and sends one share event from fixed fields, the static section, style and share
     * text, and the given content; only withPicture is read from shareContent.
     */
    public static void reportShareToPlatform(int platform, boolean iconViewInside,
                                             FantasyShareContent shareContent) {
        JSONObject extraData = new JSONObject();
        try {
            extraData.put("position", "detail");
            extraData.put("category_name", "million_pound");

            // The section falls back to "unknown" when nothing has been built yet or the last
            // branch left it empty.
            extraData.put("section", !TextUtils.isEmpty(section) ? section : "unknown");
            extraData.put("oppo", CommonParams.getOppo());
            String sharePlatform = "";
            // Only codes 8, 16, 32 and 64 map to a platform label; any other code sends no
            // share_platform key.
            if (platform == 8) {
                sharePlatform = "weixin_moments";
            } else if (platform == 16) {
                sharePlatform = "weixin";
            } else if (platform == 32) {
                sharePlatform = "qq";
            } else if (platform == 64) {
                sharePlatform = "qzone";
            }
            if (!TextUtils.isEmpty(sharePlatform)) {
                extraData.put("share_platform", sharePlatform);
            }
            if (!TextUtils.isEmpty(shareText)) {
                extraData.put("text", shareText);
            }

            extraData.put("group_id", FantasyController.getInstance().getGroupId());

            // icon_seat is "exposed" for the help life card style or when iconViewInside is true,
            // and "inside" otherwise.
            if (shareStyle == ShareStyle.HELP_LIFE_CARD
                    || iconViewInside) {
                extraData.put("icon_seat", "exposed");
            } else {
                extraData.put("icon_seat", "inside");
            }

            // For picture shares, only codes 8, 16 and 32 set a format, so code 64 or an unknown
            // code sends no format key. Non-picture shares always send "text".
            if (shareContent.withPicture) {
                if (platform == 8) {
                    extraData.put("format", "picture_with_text");
                } else if (platform == 16) {
                    extraData.put("format", "picture");
                } else if (platform == 32) {
                    extraData.put("format", "picture");
                }
            } else {
                extraData.put("format", "text");
            }

        } catch (Throwable t) {
            // A failed put is printed, and the event is still sent with the keys added so far.
            t.printStackTrace();
        }
        EventTracker.onEvent("million_pound_share_to_platform", extraData);
    }

    /**
     * Sends a prepared payload, such as one from buildShareEventData, under the same event name as
     * reportShareToPlatform.
     */
    public static void reportShare(JSONObject jsonObject) {
        EventTracker.onEvent("million_pound_share_to_platform", jsonObject);
    }

    /**
     * Builds the same payload as reportShareToPlatform, but the caller supplies the platform label
     * and format directly, and an is_anonymous flag is added. Nothing is sent here; pass the
     * result to reportShare.
     */
    public static JSONObject buildShareEventData(String sharePlatform, String format, boolean iconViewInside,
                                                 FantasyShareContent shareContent) {
        JSONObject extraData = new JSONObject();
        try {
            extraData.put("position", "detail");
            extraData.put("category_name", "million_pound");

            extraData.put("section", !TextUtils.isEmpty(section) ? section : "unknown");
            extraData.put("oppo", CommonParams.getOppo());

            if (!TextUtils.isEmpty(sharePlatform)) {
                extraData.put("share_platform", sharePlatform);
            }
            if (!TextUtils.isEmpty(shareText)) {
                extraData.put("text", shareText);
            }

            extraData.put("group_id", FantasyController.getInstance().getGroupId());

            if (shareStyle == ShareStyle.HELP_LIFE_CARD
                    || iconViewInside) {
                extraData.put("icon_seat", "exposed");
            } else {
                extraData.put("icon_seat", "inside");
            }

            extraData.put("format", format);
            // is_anonymous is 0 when signed in and 1 otherwise. The account service is not
            // null-checked here; any exception is caught below and the object is returned without
            // this key.
            extraData.put("is_anonymous", (DependManager.getAccountService().isLoggedIn() ? 0 : 1));
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return extraData;
    }

    /**
     * A private instance setter that writes the static section; it is reached only from the
     * chained call at the end of buildContent.
     */
    private void setSection(String section) {
        FantasyShareContent.section = section;
    }

    /**
     * Each value selects one branch of buildContent and, through it, a section tag and a link
     * path.
     */
    public enum ShareStyle {
        NOT_START_SHARE,
        NOT_START_LIFE_CARD,
        LIVE_LIFE_CARD,
        LIVE_ROOM_SHARE,
        RANK_LIST,
        PERSON_HOME,
        HELP_LIFE_CARD,
        WRONG_QUESTION,
        WIN_X_WINDOW,
        LATE_WINDOW,
        WIN_WINDOW,
        NO_WINNER,
        SHARE_RELIVE_TASK,
        EXIT_SHARE,
        SCREENSHOT,
    }

    /**
     * 添加外渠统计参数字段c「channel」
     *
     * @param shareChannel 渠道名
     */
    public void addChannelParam(String shareChannel) {
        // url must be non-null for Uri.parse, so SCREENSHOT content, whose url is null, cannot
        // take a channel. The channel is appended after all other query parameters.
        Uri uri = Uri.parse(url);
        uri = uri.buildUpon().appendQueryParameter("c", shareChannel).build();
        url = uri.toString();
    }
}
