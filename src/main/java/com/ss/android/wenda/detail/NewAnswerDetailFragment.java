package com.ss.android.wenda.detail;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.batchaction.ItemActionManager;
import com.ss.android.application.app.schema.AdsAppBaseActivity;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.share.ArticleShareHelper;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.statistic.ViewType;
import com.ss.android.framework.statistic.event.StatEventParams;
import com.ss.android.uilib.base.page.AbsActivity;
import com.ss.android.uilib.base.page.AbsFragment;
import com.ss.android.wenda.model.Answer;
import com.ss.android.wenda.model.detail.AnswerDetailData;
import com.ss.android.wenda.utils.WendaShareUtils;

/**
 * The answer page's content: the answer its host loaded, as the app shows it (instant) or as its
 * source's web page (web), with the title and tool bars' actions: share, favor, comments.
 */
public class NewAnswerDetailFragment extends AbsFragment {
    private AnswerDetailHost host;
    private ScrollView instantView;
    private TextView authorView;
    private TextView contentView;
    private WebView webView;
    private ArticleShareHelper shareHelper;
    private ItemActionManager actionManager;

    public void setHost(AnswerDetailHost host) {
        this.host = host;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.answer_detail_fragment, container, false);
        instantView = view.findViewById(R.id.answer_instant);
        authorView = view.findViewById(R.id.answer_author);
        contentView = view.findViewById(R.id.answer_content);
        webView = view.findViewById(R.id.answer_web);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AnswerDetailData data = host == null ? null : host.getAnswerData();
        // Without an answer nothing is bound, and shareHelper and actionManager stay null, so
        // share and favor clicks do nothing.
        if (data == null || data.answer == null) {
            return;
        }
        Answer answer = data.answer;
        actionManager = new ItemActionManager(getContext(), AppData.getInstance());
        // The host activity must be an AbsActivity; any other activity fails here with
        // ClassCastException.
        AbsActivity activity = (AbsActivity) getActivity();
        shareHelper = new ArticleShareHelper(activity, activity.getEventParamHelper(), actionManager, 200);
        authorView.setText(answer.user == null ? "" : answer.user.uname);
        // The content is HTML and is shown as styled text.
        contentView.setText(answer.content == null ? "" : Html.fromHtml(answer.content));
        // Web pages start on the source's page, smart pages on the tab their smart type picks.
        boolean web = data.wenda_detail_type == AnswerDetailData.WEB
                || (data.wenda_detail_type == AnswerDetailData.SMART && data.smart_type != AnswerDetailData.SMART_INSTANT);
        // Any other detail type opens the instant view.
        showWeb(web);
        host.getTitleBar().bindAnswerData(data);
        host.bindAnswer(answer);
        host.setDataLoaded(true);
        host.enableToolbar();
    }

    private Answer answer() {
        AnswerDetailData data = host == null ? null : host.getAnswerData();
        return data == null ? null : data.answer;
    }

    /** The article the share sheet and channels take for this answer. */
    private Article shareArticle(Answer answer) {
        long groupId = 0;
        try {
            // An ansid that is null or not a number shares with group id 0.
            groupId = Long.parseLong(answer.ansid);
        } catch (NumberFormatException e) {
            groupId = 0;
        }
        return WendaShareUtils.buildShareArticle(groupId, answer.share_data);
    }

    private void showWeb(boolean web) {
        Answer answer = answer();
        // Without a source url, the web choice falls back to the instant view.
        if (web && answer != null && !TextUtils.isEmpty(answer.source_url)) {
            // Reloads only when another url is showing, so returning to the web tab keeps the page
            // as it was.
            if (!answer.source_url.equals(webView.getUrl())) {
                webView.loadUrl(answer.source_url);
            }
            webView.setVisibility(View.VISIBLE);
            instantView.setVisibility(View.GONE);
        } else {
            webView.setVisibility(View.GONE);
            instantView.setVisibility(View.VISIBLE);
        }
    }

    public void handleBack() {
        if (host != null) {
            host.finishOrOpenPrevious();
        }
    }

    public void onMoreClick() {
        Answer answer = answer();
        if (answer != null && shareHelper != null) {
            shareHelper.showShareDialog(shareArticle(answer), StatEventParams.ViewTypeRegistry.NAVIGATION_BAR);
        }
    }

    public void onWebTabSelected() {
        showWeb(true);
    }

    public void onInstantTabSelected() {
        showWeb(false);
    }

    public void onTitleClick() {
        // Both views are null until onCreateView has run.
        if (instantView != null) {
            instantView.smoothScrollTo(0, 0);
        }
        if (webView != null) {
            webView.scrollTo(0, 0);
        }
    }

    /** Writing a comment happens on the answer's comment page. */
    public void writeComment(String position) {
        // position is not used; every entry point opens the same comment page.
        onCommentIconClick();
    }

    public void onCommentIconClick() {
        Answer answer = answer();
        // Without a comment schema the click does nothing.
        if (answer != null && !TextUtils.isEmpty(answer.answer_comment_schema)) {
            AdsAppBaseActivity.openUrl(getActivity(), answer.answer_comment_schema);
        }
    }

    /** Saves the answer to the user's favorites, or takes it out, and tells the server. */
    public void onFavorClick(String position) {
        Answer answer = answer();
        if (answer == null || actionManager == null) {
            return;
        }
        // Flips before the request: a positive value becomes 0 (taken out) and 0 becomes 1
        // (saved).
        answer.is_repin = answer.is_repin > 0 ? 0 : 1;
        // Action 4 is sent when the answer is now saved, 5 when it was taken out.
        actionManager.performAction(answer.is_repin > 0 ? 4 : 5, shareArticle(answer));
        // The host gets the answer with the flipped is_repin.
        host.bindAnswer(answer);
    }

    public void onRepostClick() {
        Answer answer = answer();
        if (answer != null && shareHelper != null) {
            shareHelper.showShareDialog(shareArticle(answer), StatEventParams.ViewTypeRegistry.TOOL_BAR);
        }
    }

    public void share(int shareType, ViewType position) {
        Answer answer = answer();
        if (answer != null && shareHelper != null) {
            shareHelper.shareToPlatform(shareArticle(answer), shareType, position);
        }
    }
}
