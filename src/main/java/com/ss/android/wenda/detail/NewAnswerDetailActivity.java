/*
 * Shows one answer's detail page. It reads a positive group id and options from the launching
 * intent, asks AnswerDetailCache for the answer, and calls AnswerDetailApi when the cache hands
 * back null. Loaded AnswerDetailData gets the intent's detail and smart types and goes to a hosted
 * NewAnswerDetailFragment. That fragment pulls data and views back through the AnswerDetailHost
 * methods, and this activity forwards title bar and toolbar clicks to it. The dataLoaded flag,
 * which the fragment sets, decides whether back goes to the fragment or leaves through
 * finishOrOpenPrevious, which may relaunch the app or return to a recorded previous task.
 */
package com.ss.android.wenda.detail;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import android.view.View;

import com.bytedance.common.utility.StringUtils;
import com.ss.android.application.article.detail.DeleteView;
import com.ss.android.application.article.detail.DetailStatusView;
import com.ss.android.application.article.detail.DetailTitlebarView;
import com.ss.android.application.article.detail.DetailToolbarView;
import com.ss.android.application.article.largeimage.LargeImageFragment;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.IntentHelper;
import com.ss.android.framework.page.slideback.AbsSlideBackActivity;
import com.ss.android.framework.statistic.event.StatEventParams;
import com.ss.android.uilib.base.page.slideback.SlideBackHelper;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.app.DialogUtils;
import com.ss.android.utils.app.ActivityUtils;
import com.ss.android.wenda.model.Answer;
import com.ss.android.wenda.model.detail.AnswerDetailData;
import com.ss.android.wenda.monitor.WendaMonitor;
import com.ss.android.wenda.network.AnswerDetailApi;
import com.ss.android.wenda.network.ApiCallback;
import com.ss.android.wenda.response.SimpleApiResponse;
import com.ss.android.wenda.utils.JsonUtils;
import com.ss.android.wenda.utils.WendaShareUtils;

import java.util.List;

/**
 * Implements the status view, title bar, toolbar, slide-back, cache and network callbacks, so both
 * cache and network results come back to this instance.
 */
public class NewAnswerDetailActivity extends AbsSlideBackActivity implements DetailStatusView.StatusViewCallback, DetailTitlebarView.TitlebarCallback,
        DetailToolbarView.ToolbarClickListener, SlideBackHelper.SlideBlocker, AnswerDetailCache.Callback, AnswerDetailHost,
        ApiCallback<SimpleApiResponse<AnswerDetailData>> {
    /**
     * Read from the group_id extra; only values above zero let the page open, and its decimal
     * string is the key for both the cache and the API.
     */
    private long groupId;
    private int detailType;
    private int smartType;
    /**
     * Changed only through setDataLoaded. While it is false and a fragment exists, back and
     * slide-back call the fragment's handleBack.
     */
    private boolean dataLoaded;
    /**
     * Holds the raw api_param extra, which is rewritten by WendaShareUtils.buildApiParam with
     * enter_from and the answer_detail tag before any fetch.
     */
    private String apiParam = null;
    private String apiType;

    private DetailTitlebarView titleBar;
    private DetailToolbarView toolBar;
    private DetailStatusView statusView;
    private DeleteView deleteView;
    private View rootView;

    /**
     * Stays 1 unless the intent carries stay_tt; the value 0 makes finishOrOpenPrevious try to go
     * back to the recorded previous task instead of relaunching the app.
     */
    private int stayTaskType = 1;
    /**
     * -1 means no task is recorded; the previous task is tried only when this is above zero and
     * previousTaskIntent is non-empty.
     */
    private int previousTaskId = -1;
    private String previousTaskIntent = null;

    private NewAnswerDetailFragment detailFragment;
    private View contentContainer;
    private AnswerDetailData answerData;
    /**
     * Used both as the bundle key for the saved AnswerDetailData and as the tag that finds the
     * restored fragment.
     */
    private static String FRAGMENT_TAG = "NewAnswerDetailFragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= 17) {
            getWindow().addFlags(0x01000000);
        }

        supportRequestWindowFeature(10);
        super.onCreate(savedInstanceState);
        // On recreation the saved data is restored and the existing fragment is re-attached to
        // this host, so the load below is skipped whenever answerData came back non-null.
        if (savedInstanceState != null) {
            answerData = savedInstanceState.getParcelable(FRAGMENT_TAG);
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
            if (fragment instanceof NewAnswerDetailFragment) {
                detailFragment = (NewAnswerDetailFragment) fragment;
                detailFragment.setHost(this);
            }
        }
        // An intent without a positive group_id closes the page before any layout is set, so
        // bindViews and loading never run.
        if (!parseIntent()) {
            finish();
            return;
        }
        // Setting this activity as the slide blocker makes the gesture consult isBlocked.
        setSlideable(true);
        setSlideBlocker(this);
        setContentView(R.layout.answer_detail_activity);
        // Views must be bound before loading, because loadAnswerDetail and its callbacks use
        // statusView.
        bindViews();
        if (answerData == null) {
            loadAnswerDetail();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saving answerData lets onCreate skip both cache and network after recreation.
        outState.putParcelable(FRAGMENT_TAG, answerData);
        super.onSaveInstanceState(outState);
    }

    /**
     * Fetch used when the cache has nothing; results arrive in onAnswerResponse or onAnswerError
     * through the callback passed via ActivityUtils.wrap.
     */
    private void requestNetworkAnswer() {
        statusView.showLoading();
        AnswerDetailApi.fetchAnswerDetail(apiType, String.valueOf(groupId), apiParam, ActivityUtils.wrap(this));
    }

    /**
     * First loading step: asks the shared cache by the group id string, and the result comes back
     * in onAnswerData.
     */
    private void loadAnswerDetail() {
        statusView.showLoading();
        AnswerDetailCache.getInstance().loadAnswer(String.valueOf(groupId), this);
    }

    /**
     * Used by the retry path; it goes to the network directly and skips the cache.
     */
    private void refetchAnswer() {
        statusView.showLoading();
        AnswerDetailApi.fetchAnswerDetail(apiType, String.valueOf(groupId), apiParam, ActivityUtils.wrap(this));
    }

    private void bindViews() {
        rootView = findViewById(com.ss.android.media.R.id.root);
        toolBar = (DetailToolbarView) findViewById(R.id.tool_bar);
        toolBar.setClickCallback(this);
        // The toolbar stays non-clickable until the fragment calls enableToolbar.
        toolBar.setClickable(false);
        titleBar = (DetailTitlebarView) findViewById(R.id.title_bar);
        titleBar.setClickCallback(this);
        deleteView = (DeleteView) findViewById(R.id.delete_layout);
        // The delete view starts hidden; hideToolbar shows it later in place of the toolbar.
        deleteView.hide();
        statusView = (DetailStatusView) findViewById(R.id.detail_error_view);
        statusView.setStatusViewCallback(this);
        statusView.hide();
        contentContainer = findViewById(R.id.content_container);
    }

    private boolean parseIntent() {
        boolean valid = false;
        Intent intent = getIntent();
        if (intent != null) {
            detailType = intent.getIntExtra("wenda_detail_type", 0);
            smartType = intent.getIntExtra("smart_type", 0);
            apiParam = intent.getStringExtra("api_param");
            apiType = intent.getStringExtra("type");
            // enter_from is taken from the gd_ext_json extra and folded into apiParam together
            // with the answer_detail tag.
            String enterFrom = JsonUtils.optString(intent.getStringExtra("gd_ext_json"), "enter_from");
            apiParam = WendaShareUtils.buildApiParam(apiParam, enterFrom, "answer_detail");

            // Previous-task data is read only when stay_tt is present and equals 0. For example,
            // stay_tt=0 with previous_task_id=42 and a URI string lets back return to task 42.
            if (intent.hasExtra("stay_tt")) {
                stayTaskType = intent.getIntExtra("stay_tt", 0);
                if (stayTaskType == 0) {
                    previousTaskId = intent.getIntExtra("previous_task_id", 0);
                    previousTaskIntent = intent.getStringExtra("previous_task_intent");
                }
            }
            groupId = intent.getLongExtra("group_id", 0L);
            // A missing group_id falls back to 0, which makes the intent invalid.
            valid = groupId > 0;
        }
        return valid;
    }

    /**
     * Runs when the slide-back gesture checks for blocking. While data isn't loaded it hands back
     * to the fragment, then leaves through finishOrOpenPrevious unless already finishing. It
     * returns false in every case.
     */
    @Override
    public boolean isBlocked() {
        if (detailFragment != null && !dataLoaded) {
            detailFragment.handleBack();
        }
        if (!isFinishing()) {
            finishOrOpenPrevious();
        }
        return false;
    }

    /**
     * Host method that swaps the bottom toolbar for the delete view and hides the title bar's
     * right icon.
     */
    @Override
    public void hideToolbar() {
        if (deleteView != null) {
            deleteView.show();
        }
        ViewUtils.setVisibility(toolBar, View.GONE);
        titleBar.setRightIconVisibility(false);
    }

    @Override
    public DetailTitlebarView getTitleBar() {
        return titleBar;
    }

    @Override
    public DetailToolbarView getToolBar() {
        return toolBar;
    }

    /**
     * Has three outcomes. A task root with stay_tt other than 0 finishes and starts the app's
     * launch intent marked quick_launch. With stay_tt 0, it reopens the stored intent when the
     * matching task is found. Otherwise it just finishes. It returns true in each case.
     */
    @Override
    public boolean finishOrOpenPrevious() {
        boolean opened = false;
        // with stay_tt == 0 try to return to the previous task; otherwise a task root relaunches the app
        boolean tryPrevious = false;
        if (stayTaskType == 0) {
            tryPrevious = true;
        }

        Intent intent = null;
        // If getLaunchIntent yields null, control falls to the else branch and ends in a plain
        // finish.
        if (isTaskRoot() && !tryPrevious) {
            intent = IntentHelper.getLaunchIntent(this, getPackageName());
        }
        if (intent != null) {
            finish();
            intent.putExtra("quick_launch", true);
            startActivity(intent);
        } else {
            if (tryPrevious && previousTaskId > 0 && !StringUtils.isEmpty(previousTaskIntent)) {
                try {
                    ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                    // Requests recent tasks through DialogUtils with arguments 2 and 2; only the
                    // entry at index 1 is compared with previousTaskId. For example, recorded id
                    // 42 matches a list whose second entry has id 42.
                    List<ActivityManager.RecentTaskInfo> pList = DialogUtils.getRecentTasks(am, 2, 2);
                    ActivityManager.RecentTaskInfo info = pList != null && pList.size() > 1 ? pList.get(1) : null;
                    if (info != null && info.id == previousTaskId) {
                        // The stored string is parsed as an intent: URI and launched only if
                        // isLaunchableFromOutside passes. Parse or lookup exceptions are
                        // swallowed, so the page simply finishes.
                        Intent prevIntent = Intent.parseUri(previousTaskIntent, Intent.URI_INTENT_SCHEME);
                        if (isLaunchableFromOutside(prevIntent)) {
                            finish();
                            startActivity(prevIntent);
                            opened = true;
                        }
                    }
                } catch (Exception e) {
                }
            }
            if (!opened) {
                finish();
            }
        }
        return true;
    }

    /**
     * Modifies the given intent in place by clearing its selector and URI-grant flags, so the
     * later startActivity uses the stripped intent. It returns true only when it resolves to an
     * exported activity; no match gives false.
     */
    private boolean isLaunchableFromOutside(Intent target) {
        target.setSelector(null);
        target.setFlags(target.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
        ResolveInfo resolved = getPackageManager().resolveActivity(target, 0);
        return resolved != null && resolved.activityInfo != null && resolved.activityInfo.exported;
    }

    @Override
    public boolean isActivityClosing() {
        return isFinishing();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Title bar back defers to the fragment when one exists. Without a fragment, the page finishes
     * with RESULT_OK and an empty intent.
     */
    @Override
    public boolean onBackClick() {
        if (detailFragment != null) {
            detailFragment.handleBack();
        } else {
            finishWithResult();
        }
        return true;
    }

    private void finishWithResult() {
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    public boolean onCloseClick() { return false; }

    @Override
    public void onAddressEditClick() {

    }

    @Override
    public void onSmartClick() {
    }

    @Override
    public void onMoreClick() {
        if (detailFragment != null) {
            detailFragment.onMoreClick();
        }
    }

    @Override
    public void onWebTabSelected() {
        if (detailFragment != null) {
            detailFragment.onWebTabSelected();
        }
    }

    @Override
    public void onInstantTabSelected() {
        if (detailFragment != null) {
            detailFragment.onInstantTabSelected();
        }
    }

    @Override
    public void onTitleClick() {
        if (detailFragment != null) {
            detailFragment.onTitleClick();
        }
    }

    @Override
    public void onActionReport(String s) {

    }

    @Override
    public void onTitlebarFavorClick() {

    }

    @Override
    public void onWriteCommentClick() {
        if (detailFragment != null) {
            detailFragment.writeComment("qa_bottom_bar");
        }
    }

    @Override
    public void onCommentIconClick() {
        if (detailFragment != null) {
            detailFragment.onCommentIconClick();
        }
    }

    @Override
    public void onFavorButtonClick() {
        if (detailFragment != null) {
            detailFragment.onFavorClick("bottom_bar");
        }
    }

    @Override
    public void onDigButtonClick() {

    }

    @Override
    public void onRepostClick() {
        if (detailFragment != null) {
            detailFragment.onRepostClick();
        }
    }

    @Override
    public void onShareItemClick(int item) {
        if (detailFragment != null) {
            detailFragment.share(item, StatEventParams.ViewTypeRegistry.TOOL_BAR_BUTTON);
        }
    }

    /**
     * Retry from the status view refetches from the network, not the cache.
     */
    @Override
    public void onRetry() {
        statusView.showLoading();
        refetchAnswer();
    }

    /**
     * Ignored when the page is finishing or its views are invalid, and a null response does
     * nothing. Null data shows retry without caching, while non-null data is cached even when its
     * answer is missing.
     */
    @Override
    public void onAnswerResponse(SimpleApiResponse<AnswerDetailData> response) {
        if (!isFinishing() && isViewValid()) {
            if (response != null) {
                WendaMonitor.reportAnswerDetailStatus(response.err_no, response.err_tips);
                WendaMonitor.reportAnswerDetailLoaded();
                answerData = response.data;
                if (answerData == null) {
                    statusView.showRetry();
                    return;
                }
                // The data is put in the cache before detailType and smartType are written onto
                // it.
                AnswerDetailCache.getInstance().putAnswer(answerData, String.valueOf(groupId));

                // The intent's values override whatever the response carried for these two fields.
                answerData.wenda_detail_type = detailType;
                answerData.smart_type = smartType;
                if (answerData.answer == null) {
                    statusView.showRetry();
                } else {
                    showAnswerFragment();
                }
            }
        }
    }

    /**
     * Reports the error number and tips that WendaMonitor derives from the throwable, then offers
     * retry.
     */
    @Override
    public void onAnswerError(Throwable e) {
        if (!isFinishing() && isViewValid()) {
            WendaMonitor.reportAnswerDetailStatus(WendaMonitor.getErrorNo(e), WendaMonitor.getErrorTips(e));
            statusView.showRetry();
        }
    }

    /**
     * Reuses a NewAnswerDetailFragment already in the frame, or else creates one with the intent's
     * extras as arguments. It then becomes detailFragment and is placed under FRAGMENT_TAG.
     * commitAllowingStateLoss lets this run from callbacks after state is saved. The transaction
     * is skipped when the layout has no frame view, but detailFragment is still assigned.
     */
    private void showAnswerFragment() {
        if (!isFinishing()) {
            statusView.hide();
            Fragment fragment = getSupportFragmentManager().findFragmentById(com.ss.android.media.R.id.frame);
            if (!(fragment instanceof NewAnswerDetailFragment)) {
                fragment = new NewAnswerDetailFragment();
                Intent intent = getIntent();
                if (intent != null) {
                    fragment.setArguments(intent.getExtras());
                }
            }
            adjustContentLayout();
            detailFragment = (NewAnswerDetailFragment) fragment;
            detailFragment.setHost(this);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (findViewById(com.ss.android.media.R.id.frame) != null) {
                transaction.replace(com.ss.android.media.R.id.frame, fragment, FRAGMENT_TAG);
                transaction.commitAllowingStateLoss();
            }
        }
    }

    @Override
    public AnswerDetailData getAnswerData() {
        return answerData;
    }

    @Override
    public void closeActivity() {
        finish();
    }

    @Override
    public void bindAnswer(Answer answer) {
        toolBar.bindAnswer(answer);
    }

    @Override
    public boolean isDataLoaded() {
        return dataLoaded;
    }

    @Override
    public void setDataLoaded(boolean dataLoaded) {
        this.dataLoaded = dataLoaded;
    }

    /**
     * Counterpart to bindViews, which leaves the toolbar non-clickable.
     */
    @Override
    public void enableToolbar() {
        toolBar.setClickable(true);
    }

    /**
     * An open large-image fragment is dismissed first. Only when none was dismissed does back
     * follow the same dataLoaded rule as slide-back.
     */
    @Override
    public void onBackPressed() {
        if (!LargeImageFragment.dismissExisting(getSupportFragmentManager())) {
            if (detailFragment != null && !dataLoaded) {
                detailFragment.handleBack();
            } else {
                finishOrOpenPrevious();
            }
        }
    }

    /**
     * Below API 21, removes the content's CoordinatorLayout behavior and adds title_bar_height to
     * its top margin. For example, a top margin of 0 with a 48px bar becomes 48px.
     */
    private void adjustContentLayout() {
        if (Build.VERSION.SDK_INT < 21 && contentContainer.getLayoutParams() instanceof CoordinatorLayout.LayoutParams) {
            CoordinatorLayout.LayoutParams contentParams = (CoordinatorLayout.LayoutParams) contentContainer.getLayoutParams();
            contentParams.setBehavior(null);
            int titleBarHeight = getResources().getDimensionPixelOffset(com.ss.android.media.R.dimen.title_bar_height);
            contentParams.setMargins(contentParams.leftMargin, contentParams.topMargin + titleBarHeight,
                    contentParams.rightMargin, contentParams.bottomMargin);
        }
    }

    /**
     * Receives the cache result: null starts a network fetch. Otherwise the data gets the same
     * type stamping and answer check as a network response, without being written back to the
     * cache.
     */
    @Override
    public void onAnswerData(AnswerDetailData data) {
        if (!isFinishing() && isViewValid()) {
            if (data == null) {
                requestNetworkAnswer();
            } else {
                answerData = data;
                answerData.wenda_detail_type = detailType;
                answerData.smart_type = smartType;
                if (answerData.answer == null) {
                    statusView.showRetry();
                } else {
                    showAnswerFragment();
                }
            }
        }
    }
}
