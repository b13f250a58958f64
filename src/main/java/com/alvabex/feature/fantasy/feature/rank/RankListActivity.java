/*
 * Shows a ranking screen with two tabs, one for the last round and one for the overall standings,
 * plus a header about the signed-in user and a scrolling list. onCreate builds the views, then a
 * RankPresenter loads the data and reports back through onRankInfoLoaded or onRankLoadFailed,
 * which switch between the content and a tappable error view. The cached RankListInfo and the
 * lastRankSelected flag are the shared state that refreshHeader and refreshList both read, so a
 * tab switch or a valid result leads to both being called. The share button opens a ShareMenu, and
 * its choices open a single reused ShareDialog.
 */
package com.alvabex.feature.fantasy.feature.rank;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bytedance.common.utility.UIUtils;
import com.alvabex.feature.fantasy.R;
import com.alvabex.feature.fantasy.model.RankListInfo;
import com.alvabex.feature.fantasy.api.RankDataSource;
import com.alvabex.feature.fantasy.presenter.RankPresenter;
import com.alvabex.feature.fantasy.base.AbsFantasyActivity;
import com.alvabex.feature.fantasy.config.UrlConfig;
import com.alvabex.feature.fantasy.depend.AvatarImageView;
import com.alvabex.feature.fantasy.depend.DependManager;
import com.alvabex.feature.fantasy.feature.share.FantasyShareContent;
import com.alvabex.feature.fantasy.feature.share.ShareDialog;
import com.alvabex.feature.fantasy.feature.share.ShareMenu;
import com.bytedance.common.utility.collection.CollectionUtils;
import com.alvabex.feature.fantasy.utils.MoneyFormatter;
import com.alvabex.feature.fantasy.widget.LoadingDrawable;

import java.text.DecimalFormat;

public class RankListActivity extends AbsFantasyActivity implements View.OnClickListener, RankDataSource.RankCallback<RankListInfo>, ShareMenu.ShareMenuListener {

    private ImageView backButton;

    private ImageView shareButton;

    private RecyclerView recyclerView;

    private TextView lastRankButton;

    private TextView allRankButton;

    private TextView errorView;

    private RankAdapter rankAdapter;

    /*头部数据*/
    private AvatarImageView headerImage;
    private TextView rankNumView;
    private AvatarImageView avatarView;
    private TextView userNameView;
    private TextView bonusView;

    private View contentLayout;
    private RankTabController tabController;
    /**
     * True means the last-round tab is active. The adapter, the header and the tab buttons all
     * follow this flag, and the screen starts on the last-round tab.
     */
    private boolean lastRankSelected = true;

    /**
     * Holds the most recent non-null result from the presenter and stays null until the first one
     * arrives; until then refreshList does nothing and refreshHeader shows no rank or bonus.
     */
    private RankListInfo rankInfo;

    private RankPresenter presenter;

    private ShareDialog shareDialog;
    /**
     * Holds the time of the last accepted tab switch; any switch within clickIntervalMs (300 ms)
     * of it is ignored.
     */
    private long lastClickTime;
    private long clickIntervalMs = 300;

    private View loadingView;
    private ProgressBar loadingProgress;
    private ShareMenu shareMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fantasy_activity_rank_list);
        // The views are set up before the presenter is attached and asked to load, so the
        // callbacks always find them in place.
        initViews();
        presenter = new RankPresenter();
        presenter.attach(this);
        presenter.loadRankList();
    }

    /**
     * Finds and wires the views. loadingProgress must be found before tintLoadingDrawable runs,
     * because that method sets drawables on it. The adapter takes the current tab flag and uses
     * the tab controller's header view as its first row. The final refreshHeader fills the user
     * area from the account service before any rank data arrives.
     */
    protected void initViews() {
        headerImage = (AvatarImageView) findViewById(R.id.image_view);
        headerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        headerImage.setUrl(UrlConfig.getResourceUrl("50ec00027667a97884f7.png"));

        contentLayout = findViewById(R.id.content_layout);

        errorView = (TextView) findViewById(R.id.error_view);
        errorView.setOnClickListener(this);

        rankNumView = (TextView) findViewById(R.id.rank_num);
        avatarView = (AvatarImageView) findViewById(R.id.avatar);
        userNameView = (TextView) findViewById(R.id.user_name);
        bonusView = (TextView) findViewById(R.id.bonus);
        avatarView.setPlaceHolderImage(R.drawable.fantasy_avatar_placeholder);
        avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        avatarView.setRoundAsCircle(true);

        shareButton = (ImageView) findViewById(R.id.share);
        backButton = (ImageView) findViewById(R.id.back_button);

        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        lastRankButton = (TextView) findViewById(R.id.last_rank_button);
        allRankButton = (TextView) findViewById(R.id.all_rank_button);

        lastRankButton.setOnClickListener(this);
        allRankButton.setOnClickListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        tabController = new RankTabController(this, recyclerView);
        recyclerView.setAdapter(rankAdapter = new RankAdapter(this, lastRankSelected));
        rankAdapter.setHeader(tabController.getHeader());

        loadingView = findViewById(R.id.loading_view);
        loadingProgress = (ProgressBar) findViewById(R.id.loading_progress);

        tintLoadingDrawable(this, loadingView);
        refreshHeader();
    }

    /**
     * Reads the login state, avatar URL and name from the account service when there is one, and
     * otherwise treats the user as signed out. The last-round tab hides the rank number and shows
     * the last bonus, while the overall tab shows the rank number and the total bonus. A
     * signed-out user gets the no-login text, and on the overall tab also a rank of "-". An empty
     * avatar URL or name leaves the view showing what it had before.
     */
    private void refreshHeader() {
        boolean isLogin = false;
        String imgUrl = "";
        String userName = "";
        if (DependManager.getAccountService() != null) {
            isLogin = DependManager.getAccountService().isLoggedIn();
            imgUrl = DependManager.getAccountService().getAvatarUrl();
            userName = DependManager.getAccountService().getUserName();
        }
        if (lastRankSelected) {
            rankNumView.setVisibility(View.GONE);
            if (!isLogin) {
                userNameView.setText(getResources().getString(R.string.fantasy_rank_no_login));
            } else {
                bonusView.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(imgUrl)) {
                    avatarView.setUrl(imgUrl);
                }
                if (!TextUtils.isEmpty(userName)) {
                    userNameView.setText(userName);
                }
                // Bonuses are stored in hundredths. Overseas builds pass the value divided by 100
                // to MoneyFormatter, other builds put the money sign before formatMoney's result,
                // and a bonus of zero or less hides the view.
                if (rankInfo != null && rankInfo.lastBonus > 0) {
                    bonusView.setVisibility(View.VISIBLE);
                    if (DependManager.isOverseas()) {
                        bonusView.setText(MoneyFormatter.getInstance().format(rankInfo.lastBonus / 100d));
                    } else {
                        bonusView.setText(getString(R.string.fantasy_money_char) + formatMoney(rankInfo.lastBonus));
                    }
                } else {
                    bonusView.setVisibility(View.GONE);
                }

            }
        } else {
            rankNumView.setVisibility(View.VISIBLE);
            if (!isLogin) {
                rankNumView.setText("-");
                userNameView.setText(getResources().getString(R.string.fantasy_rank_no_login));
            } else {
                bonusView.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(imgUrl)) {
                    avatarView.setUrl(imgUrl);
                }
                if (!TextUtils.isEmpty(userName)) {
                    userNameView.setText(userName);
                }
                // Ranks are capped for display: 12000 shows as 9999+, 9999 shows as 9999, and a
                // rank of zero or missing info shows as "-".
                if (rankInfo != null && rankInfo.totalRank > 0) {
                    long rankNum = rankInfo.totalRank;
                    if (rankNum > 9999) {
                        rankNumView.setText("9999+");
                    } else {
                        rankNumView.setText("" + rankNum);
                    }

                } else {
                    rankNumView.setText("-");
                }
                if (rankInfo != null && rankInfo.totalBonus > 0) {
                    bonusView.setVisibility(View.VISIBLE);
                    if (DependManager.isOverseas()) {
                        bonusView.setText(MoneyFormatter.getInstance().format(rankInfo.totalBonus / 100d));
                    } else {
                        bonusView.setText(getResources().getString(R.string.fantasy_money_char) + formatMoney(rankInfo.totalBonus));
                    }
                } else {
                    bonusView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Rebuilds the rows for the selected tab from the cached info, scrolling to the top first so
     * the new rows do not appear at the old offset. It does nothing while there is no adapter or
     * no data yet.
     */
    private void refreshList() {
        if (rankAdapter == null || rankInfo == null)
            return;
        recyclerView.scrollToPosition(0);
        rankAdapter.clear();
        rankAdapter.setLastRank(lastRankSelected);
        if (lastRankSelected) {
            if (!CollectionUtils.isEmpty(rankInfo.lastRankList)) {
                rankAdapter.addItems(rankInfo.lastRankList);
            }
        } else {
            // the first three entries of the overall ranking are not part of the list
            if (!CollectionUtils.isEmpty(rankInfo.totalRankList) && rankInfo.totalRankList.size() > 3) {
                // With ten overall entries, subList(3, 10) hands the adapter seven rows, starting
                // from fourth place; with three or fewer entries nothing is added.
                rankAdapter.addItems(rankInfo.totalRankList.subList(3, rankInfo.totalRankList.size()));
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_button) {
            onBackPressed();
        } else if (id == R.id.last_rank_button) {
            // A tab switch only happens when the other tab is active and at least 300 ms have
            // passed since the last switch. updateTabs redraws the buttons and the header before
            // refreshList replaces the rows, and the controller is told only after both.
            if (!lastRankSelected && System.currentTimeMillis() - lastClickTime >= clickIntervalMs) {
                lastRankSelected = true;
                updateTabs();
                refreshList();
                tabController.onTabSwitched(lastRankSelected);
                lastClickTime = System.currentTimeMillis();
            }
        } else if (id == R.id.all_rank_button) {
            if (lastRankSelected && System.currentTimeMillis() - lastClickTime >= clickIntervalMs) {
                lastRankSelected = false;
                updateTabs();
                refreshList();
                tabController.onTabSwitched(lastRankSelected);
                lastClickTime = System.currentTimeMillis();
            }
        } else if (id == R.id.share) {
            // The menu is created once and kept; its choices come back to this activity through
            // onShareWithText and onShareRankList.
            if (shareMenu == null) {
                shareMenu = new ShareMenu();
                shareMenu.setShareMenuListener(this);
            }
            shareMenu.show(getWindow());

        } else if (id == R.id.error_view) {
            // The error view stays unclickable until a load callback turns it back on, so repeated
            // taps do not start overlapping loads.
            presenter.loadRankList();
            errorView.setClickable(false);
            UIUtils.setViewVisibility(loadingView, View.VISIBLE);
        }
    }


    /**
     * Swaps the rounded backgrounds and text colours of the two tab buttons and moves the
     * controller's selection to match. The header refresh still runs when any of these views is
     * missing.
     */
    private void updateTabs() {
        if (lastRankButton != null && allRankButton != null && tabController != null) {
            if (lastRankSelected) {
                lastRankButton.setBackgroundResource(R.drawable.bg_fantasy_rank_left_circle_selected);
                allRankButton.setBackgroundResource(R.drawable.bg_fantasy_rank_right_circle);
                lastRankButton.setTextColor(getResources().getColor(R.color.fantasy_text_color_dark_blue));
                allRankButton.setTextColor(getResources().getColor(R.color.fantasy_white));
                tabController.selectLastRank();
            } else {
                lastRankButton.setBackgroundResource(R.drawable.bg_fantasy_rank_left_circle);
                allRankButton.setBackgroundResource(R.drawable.bg_fantasy_rank_right_circle_slected);
                lastRankButton.setTextColor(getResources().getColor(R.color.fantasy_white));
                allRankButton.setTextColor(getResources().getColor(R.color.fantasy_text_color_dark_blue));
                tabController.selectAllRank();
            }
        }
        refreshHeader();
    }

    @Override
    public void onRankInfoLoaded(RankListInfo rankInfo) {
        // The spinner is hidden and the retry view re-enabled before the finishing check, so this
        // happens even while the activity is closing.
        UIUtils.setViewVisibility(loadingView, View.GONE);
        errorView.setClickable(true);
        if (isFinishing()) {
            return;
        }
        // A null result changes nothing except the loading state. An invalid result is still
        // cached but shows the error view instead of the content, while a valid one fills the list
        // and gives the info to the tab controller. The header is refreshed in both cases.
        if (rankInfo != null) {
            this.rankInfo = rankInfo;
            if (rankInfo.valid) {
                UIUtils.setViewVisibility(contentLayout, View.VISIBLE);
                UIUtils.setViewVisibility(errorView, View.GONE);
                refreshList();
                if (tabController != null) {
                    tabController.setRankInfo(this.rankInfo);
                }
            } else {
                UIUtils.setViewVisibility(contentLayout, View.GONE);
                UIUtils.setViewVisibility(errorView, View.VISIBLE);
            }
            refreshHeader();
        }
    }

    @Override
    public void onRankLoadFailed() {
        UIUtils.setViewVisibility(loadingView, View.GONE);
        errorView.setClickable(true);
        if (isFinishing()) {
            return;
        }
        // Any info cached from an earlier load stays in place; only the content is hidden behind
        // the retry view.
        UIUtils.setViewVisibility(contentLayout, View.GONE);
        UIUtils.setViewVisibility(errorView, View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the attachment made in onCreate.
        if (presenter != null) {
            presenter.detach();
        }
    }

    @Override
    public void onShareWithText(String text) {
        // Both share choices open the same dialog in the rank-list style; this one also adds the
        // text passed in from the menu.
        showShareDialog(FantasyShareContent.create(FantasyShareContent.ShareStyle.RANK_LIST)
                .setExtraText(text));
    }

    @Override
    public void onShareRankList(String extraInfo) {
        showShareDialog(FantasyShareContent.create(FantasyShareContent.ShareStyle.RANK_LIST));
    }

    /**
     * The dialog is created on first use and then reused, with its content replaced before each
     * show.
     */
    private void showShareDialog(FantasyShareContent shareContent) {
        if (shareDialog == null) {
            shareDialog = new ShareDialog(this);
        }
        shareDialog.setShareContent(shareContent).show();
    }

    /**
     * Chooses a spinner drawable by platform level. Below Lollipop it builds a LoadingDrawable at
     * full opacity with its arc trimmed from 0 to 0.8; otherwise it reads the indeterminate
     * drawable of the platform's large Material light progress bar style and recycles the
     * TypedArray afterwards. The drawable is tinted white and set as both the indeterminate and
     * the progress drawable of loadingProgress. If no drawable was obtained, the bar keeps its
     * own.
     */
    private void tintLoadingDrawable(Context context, View loadingView) {
        if (context == null) {
            return;
        }
        Drawable loadingDrawable = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            loadingDrawable = new LoadingDrawable(context, loadingView);
            ((LoadingDrawable) loadingDrawable).setSize(1);
            loadingDrawable.setAlpha(255);
            ((LoadingDrawable) loadingDrawable).setTrimRange(0, 0.8f);
            ((LoadingDrawable) loadingDrawable).setScale(1.0f);
            loadingDrawable = loadingDrawable.mutate();
        } else {
            TypedArray ta = context.obtainStyledAttributes(android.R.style.Widget_Material_Light_ProgressBar_Large,
                    new int[]{android.R.attr.indeterminateDrawable});
            if (ta != null) {
                loadingDrawable = ta.getDrawable(0);
                ta.recycle();
            }
        }
        if (loadingDrawable != null) {
            DrawableCompat.setTint(loadingDrawable, ContextCompat.getColor(context, R.color.fantasy_white));
            loadingProgress.setIndeterminateDrawable(loadingDrawable);
            loadingProgress.setProgressDrawable(loadingDrawable);
        }
    }

    /**
     * Turns an amount in hundredths into a short string. Below 10,000 whole units it prints an
     * integer and drops the fraction, so 123456 gives 1234. From 10,000 units it divides and adds
     * the ten-thousand word with two decimals, so 2500000 becomes 25000 units and then 2.50. From
     * 100,000,000 units it uses the hundred-million word instead. Below one unit it keeps the
     * fraction, so 50 gives 0.50.
     */
    private String formatMoney(long money) {
        long x = money / 100;
        DecimalFormat dcmFormat = new DecimalFormat("0.00");
        if (x > 0) {
            if (x >= (10000 * 10000)) {
                return dcmFormat.format(x / (10000 * 10000f)) + getString(R.string.hundred_million);
            } else if (x >= 10000) {
                return dcmFormat.format(x / 10000f) + getString(R.string.ten_thousand);
            } else {
                return x + "";
            }
        } else {
            return dcmFormat.format(money / 100f);
        }
    }
}
