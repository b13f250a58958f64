/*
 * Builds the help screen: rows that open an in-app web page or call the account service, plus a
 * share bar and the user's invite code. onCreate wires every row to onClick. onClick maps the
 * clicked id to a title string and a UrlConfig URL and hands both to openWebPage, which starts
 * HelpWebActivity with them as extras. The FantasyController feedback flag decides which rows
 * exist: with it on, the feedback and app-law rows replace the legal-notice row; with it off, only
 * the legal-notice row remains.
 */
package com.alvabex.feature.fantasy.feature.help;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alvabex.feature.fantasy.R;
import com.alvabex.feature.fantasy.base.AbsFantasyActivity;
import com.alvabex.feature.fantasy.config.UrlConfig;
import com.alvabex.feature.fantasy.depend.DependManager;
import com.alvabex.feature.fantasy.feature.FantasyController;
import com.alvabex.feature.fantasy.feature.share.FantasyShareContent;
import com.alvabex.feature.fantasy.widget.share.ShareHelper;
import com.alvabex.feature.fantasy.widget.share.ShareItemClickListener;
import com.alvabex.feature.fantasy.widget.share.ShareLayout;

public class HelpActivity extends AbsFantasyActivity implements View.OnClickListener, ShareItemClickListener {

    private ShareLayout shareLayout;
    private TextView inviteCodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned ahead of super.onCreate, so any read of it during the base class's onCreate
        // already sees false.
        this.useStatusBar = false;
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.fantasy_activity_help);
        this.findViewById(R.id.back_button).setOnClickListener(this);
        this.findViewById(R.id.play_introduce).setOnClickListener(this);
        this.findViewById(R.id.question).setOnClickListener(this);
        this.findViewById(R.id.legal_notice).setOnClickListener(this);
        final View feedBackView = this.findViewById(R.id.feed_back);
        final View appLawView = this.findViewById(R.id.app_law);
        // The legal-notice listener above is still set in this branch, but the row is hidden, so
        // it cannot be tapped.
        if (FantasyController.getInstance().isFeedbackEnabled()) {
            this.findViewById(R.id.legal_notice).setVisibility(View.GONE);

            feedBackView.setOnClickListener(this);
            appLawView.setOnClickListener(this);
        } else {
            feedBackView.setVisibility(View.GONE);
            appLawView.setVisibility(View.GONE);
        }

        this.shareLayout = (ShareLayout) this.findViewById(R.id.share_layout);
        this.shareLayout.setOnShareItemClickListener(this);

        this.inviteCodeView = (TextView) this.findViewById(R.id.invite_code);
        this.inviteCodeView.setText(FantasyController.getInstance().getInviteCode());
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.back_button) {
            this.onBackPressed();
        } else if (id == R.id.play_introduce) {
            openWebPage(this.getResources().getString(R.string.fantasy_play_introduce), UrlConfig.playIntroduceUrl().toString());
        } else if (id == R.id.question) {
            openWebPage(this.getResources().getString(R.string.fantasy_help_question), UrlConfig.questionUrl().toString());
        } else if (id == R.id.feed_back) {
            // With no account service registered, a feedback tap does nothing.
            if (DependManager.getAccountService() != null) {
                DependManager.getAccountService().openFeedback(this);
            }
        } else if (id == R.id.app_law) {
            openWebPage(this.getResources().getString(R.string.fantasy_app_law), UrlConfig.appLawUrl().toString());
        } else if (id == R.id.legal_notice) {
            openWebPage(this.getResources().getString(R.string.fantasy_legal_notice), UrlConfig.legalNoticeUrl().toString());
        }
    }

    private void openWebPage(String title, String url) {
        // The extra keys "web_title" and "web_url" must match the ones HelpWebActivity reads; with
        // a mismatch that screen loads no page and leaves its title unset.
        Intent intent = new Intent(this, HelpWebActivity.class);
        intent.putExtra("web_title", title);
        intent.putExtra("web_url", url);
        this.startActivity(intent);
    }

    @Override
    public void onShareItemClick(String type) {

        // The chosen share channel type is passed through unchanged; the shared content is always
        // the HELP_LIFE_CARD style.
        ShareHelper.share(this, type, FantasyShareContent.create(FantasyShareContent.ShareStyle.HELP_LIFE_CARD), false);
    }
}
