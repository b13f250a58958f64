/*
 * Builds the dislike options shown in the article dislike dialog and reports what the user picks.
 * Options come from the feed_actions settings in AppData, or from fixed string resources in
 * getDefaultOptions, and are written into a single shared list that each build clears first. Click
 * reports are sent at once, while reportDislikeReasons only stores its events until
 * flushPendingEvents sends them or DislikeDialogManager drops them by calling clearPendingEvents.
 * The options mode comes from setMode, which DislikeDialogManager calls.
 */
package com.ss.android.application.article.dislike;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.event.AppEvents;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.dislike.ui.DislikeController;
import com.ss.android.application.article.dislike.ui.DislikeWord;
import com.ss.android.framework.locale.LocaleHelper;
import com.ss.android.framework.statistic.context.EventParamUtils;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.framework.statistic.event.AbstractEvent;
import com.ss.android.framework.statistic.event.AppLogEvent;
import com.ss.android.framework.statistic.event.ConfigState;
import com.ss.android.framework.statistic.event.DislikeConfig;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.StatEventParams;

import java.util.ArrayList;
import java.util.List;

public class DislikeOptionsManager {
    private static DislikeOptionsManager instance;
    private AppData settings;
    /**
     * Shared result list; getOptions and getDefaultOptions both clear and refill it, so an earlier
     * returned list changes too.
     */
    List<DislikeConfig.DislikeOption> options = new ArrayList<>();
    private int optionsMode;

    public static DislikeOptionsManager getInstance() {
        if (instance == null) {
            instance = new DislikeOptionsManager();
        }
        return instance;
    }

    /**
     * Rebuilds the shared options list. The order is configured dislikes, then report, then block.
     * A null cellRef, or no feed_actions from the server's settings yet, leaves it empty.
     */
    private void buildOptions(boolean hasReport, boolean hasblock, CellRef cellRef) {
        options.clear();
        if (cellRef == null || settings.getFeedActionsModel() == null) {
            return;
        }
        List<DislikeConfig.DislikeOption> dislikes = new ArrayList<>(settings.getFeedActionsModel().dislike_options);

        for (int i = 0; i < dislikes.size(); i++) {
            DislikeConfig.DislikeOption dislikeOption = new DislikeConfig.DislikeOption();
            Log.d(getClass().getSimpleName(),
                    "----" + dislikes.get(i).title);
            dislikeOption.title = DislikeDialogManager.replaceTags(dislikes.get(i).title);
            dislikeOption.type = dislikes.get(i).type;
            dislikeOption.target = dislikes.get(i).target;
            // For the type 1 option the subtitle is the article's author, or its source when the
            // author name is empty; other options keep the configured subtitle.
            if (cellRef.article != null && dislikeOption.type == 1) {
                Article article = cellRef.article;
                if (!TextUtils.isEmpty(article.mAuthorName)) {
                    dislikeOption.sub_title = article.mAuthorName;
                } else {
                    dislikeOption.sub_title = article.mSource;
                }
            } else {
                dislikeOption.sub_title = dislikes.get(i).sub_title;
            }

            dislikeOption.setFlag(false);
            dislikeOption.setLevel(4);
            options.add(dislikeOption);

        }
        if (hasReport) {
            if (settings.getFeedActionsModel().report != null) {
                DislikeConfig.DislikeOption reportOption = new DislikeConfig.DislikeOption();
                reportOption.title = settings.getFeedActionsModel().report.title;
                reportOption.type = settings.getFeedActionsModel().report.type;
                reportOption.sub_title = settings.getFeedActionsModel().report.sub_title;
                reportOption.setFlag(false);
                reportOption.setLevel(2);
                options.add(reportOption);
            }

        }
        if (hasblock) {
            Article article = cellRef.article;
            // The block entry also requires the article to have a non-null block word list, so an
            // article without one gets no block option even in mode 2.
            if (settings.getFeedActionsModel().block != null
                    && article != null
                    && article.mBlockWordsList != null) {
                DislikeConfig.DislikeOption blockOption = new DislikeConfig.DislikeOption();
                blockOption.title = settings.getFeedActionsModel().block.title;
                blockOption.type = settings.getFeedActionsModel().block.type;
                blockOption.sub_title = settings.getFeedActionsModel().block.sub_title;
                blockOption.setFlag(false);
                blockOption.setLevel(2);
                options.add(blockOption);
            }

        }

    }

    public List<DislikeConfig.DislikeOption> getOptions(CellRef cellRef) {
        // Mode 2 adds report and block after the dislikes; mode 1 and any other value give the
        // dislikes alone.
        switch (optionsMode) {
            case 1:
                buildOptions(false, false, cellRef);
                break;
            case 2:
                buildOptions(true, true, cellRef);
                break;
            default:
                buildOptions(false, false, cellRef);
                break;
        }
        return options;
    }

    public List<DislikeConfig.DislikeOption> getDefaultOptions(Context context) {
        options.clear();
        if (context != null) {
            LocaleHelper.initLocaleContext(context);
            String[] titles = {context.getResources().getString(R.string.dislike_dlg_label_hide_source),
                    context.getResources().getString(R.string.dislike_dlg_label_low_quality),
                    context.getResources().getString(R.string.dislike_dlg_label_Repetitive),
                    context.getResources().getString(R.string.dislike_dlg_label_report)};
            // These arrays are read by the same index as titles: the hide-source entry is type 1
            // with target "source" and level 1, and the report entry is type 0 with target
            // "Article" and level 2.
            int[] types = {1, 2, 3, 0};
            String[] targets = {"source", "Article", "Article", "Article"};
            int[] viewTypes = {1, 1, 1, 2};
            for (int i = 0; i < titles.length; i++) {
                DislikeConfig.DislikeOption option = new DislikeConfig.DislikeOption();
                option.title = DislikeDialogManager.replaceTags(titles[i]);
                option.title = titles[i];
                option.type = types[i];
                option.target = targets[i];
                option.setFlag(false);
                option.setLevel(viewTypes[i]);
                options.add(option);
            }
        }
        return options;
    }

    private DislikeOptionsManager() {
        this.settings = AppData.getInstance();
    }

    public void clearPendingEvents() {
        pendingEvent = null;
        pendingV3Event = null;
    }

    private AbstractEvent pendingEvent;
    private AbstractEvent pendingV3Event;

    /**
     * Builds a hide event from the article's stat item, the cell's log extra and statBridge, then
     * sends it at once both as built and as a v3 event; p must not be null.
     */
    public void reportDislikeClick(
            CellRef cellRef,
            AppLogEvent statBridge,
            ConfigState dislike,
            EventParams p,
            Context context) {
        if (cellRef == null || cellRef.article == null) {
            return;
        }
        Article article = cellRef.article;
        AppEvents.ArticleHide event = new AppEvents.ArticleHide();
        event.combineEvent(article.toStatItem());
        event.combineJsonObject(cellRef.logExtra);
        // The dislike_position param sets the view section; when it is empty the floating view
        // button's name is used.
        event.mViewSection = TextUtils.isEmpty(p.getParam(String.class, "dislike_position")) ? StatEventParams.ViewTypeRegistry.NATANT_VIEW_BUTTON.getName() : p.getParam(String.class, "dislike_position");
        // A null choice is reported as reason "0"; a dislike option sends its type, and any other
        // ConfigState leaves the reason unset.
        if (dislike == null) {
            event.mArticleDislikeReasons = "0";
        } else {
            if (dislike instanceof DislikeConfig.DislikeOption) {
                event.mArticleDislikeReasons = ((DislikeConfig.DislikeOption) dislike).type + "";
            }
        }

        EventParamUtils.addArticleParams(p, article);
        event.combineEvent(statBridge);
        EventReporter.reportEvent(event);
        EventReporter.reportEvent(event.toV3(p));
    }

    public void reportDislikeWord(
            Article article,
            ConfigState item,
            EventParams p,
            String referer,
            Context context) {
        if (article == null) {
            return;
        }
        StatEventParams.RtDislikeSubReasonSelectEvent event = new StatEventParams.RtDislikeSubReasonSelectEvent();
        EventParamUtils.addArticleParams(p, article);
        // Only a DislikeWord sets the sub reason; any other item sends the event without one.
        if (item instanceof DislikeWord) {
            event.sub_reason = ((DislikeWord) item).word_str;
        }
        event.combineMapV3(EventParamUtils.baseParams(p, null));
        EventReporter.reportEvent(event);
    }

    public void reportDislikeReasons(
            CellRef cellRef,
            AppLogEvent statBridge,
            List<ConfigState> dislikeWhys,
            EventParams p) {
        if (cellRef == null || cellRef.article == null) {
            return;
        }
        Article article = cellRef.article;
        AppEvents.ArticleHide event = new AppEvents.ArticleHide();
        event.combineEvent(article.toStatItem());
        event.combineJsonObject(cellRef.logExtra);
        event.mViewSection = TextUtils.isEmpty(p.getParam(String.class, "dislike_position")) ? StatEventParams.ViewTypeRegistry.NATANT_VIEW_BUTTON.getName() : p.getParam(String.class, "dislike_position");
        // The chosen types are joined with commas, so types 1 and 3 give "1,3"; no types gives
        // "None".
        List<Integer> typeList = DislikeController.extractTypes(dislikeWhys);
        if (typeList != null && typeList.size() > 0) {
            event.mArticleDislikeReasons = TextUtils.join(",", typeList);
        } else {
            event.mArticleDislikeReasons = "None";
        }

        EventParamUtils.addArticleParams(p, article);

        event.combineEvent(statBridge);

        // Stored, not sent: each call replaces the previous pending pair, so only the latest
        // choice is reported when flushPendingEvents runs.
        pendingEvent = event;
        pendingV3Event = event.toV3(p);
    }

    /**
     * Sends whichever pending events exist and clears both, so a second flush sends nothing until
     * reportDislikeReasons runs again.
     */
    public void flushPendingEvents(Context context) {
        if (pendingEvent != null) {
            EventReporter.reportEvent(pendingEvent);
        }
        if (pendingV3Event != null) {
            EventReporter.reportEvent(pendingV3Event);
        }
        pendingEvent = null;
        pendingV3Event = null;
    }

    public void setMode(int mode) {
        optionsMode = mode;
    }

    public void release() {

    }
}
