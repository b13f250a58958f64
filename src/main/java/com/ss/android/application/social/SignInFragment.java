/*
 * Builds a full-screen sign-in page and starts a login with the chosen platform. onCreate reads
 * the entry source into loginFrom, then registers this fragment as a login and social listener and
 * reports a page-shown event. onCreateView lists up to six available platforms in the
 * server-configured order. Each row carries its platform name as its view tag, which
 * platformClickListener reads back to start the login or to close the page. The page closes
 * through finishActivity on the back button, a drag-dismiss, any auth result, or a tap on a
 * platform that handlePlatformClick does not accept.
 */
package com.ss.android.application.social;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bytedance.common.utility.Logger;
import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.core.LegalTextUtils;
import com.ss.android.application.app.display.AccountSettingsModel;
import com.ss.android.application.article.comment.CommentRootView;
import com.ss.android.application.social.account.AccountManager;
import com.ss.android.application.social.account.business.view.AuthResultListener;
import com.ss.android.application.social.utils.LoginTypeChecker;
import com.ss.android.application.social.utils.TopbuzzLoginPlatformProvider;
import com.ss.android.framework.locale.LocaleHelper;
import com.ss.android.framework.statistic.context.EventParamUtils;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.StatEventParams;
import com.ss.android.uilib.ThrottledClickListener;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.base.SSTextView;
import com.ss.android.uilib.base.page.AbsFragment;
import com.ss.android.uilib.util.StatusBarUtils;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.string.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SignInFragment extends AbsFragment implements CommentRootView.DragListener, AuthResultListener, SocialListener {

    public static final String TAG = "o";

    private CommentRootView rootView;
    private String loginFrom;

    /**
     * Besides checking for arguments, this sets loginFrom as a side effect; trackSignInShown,
     * trackLogin and loginWithPlatform all read that field, so this must run first.
     */
    private boolean hasArguments() {
        if (getArguments() == null) {
            return false;
        }

        // 获得页面进入来源
        loginFrom = eventParamHelper.getParamScoped(String.class, "login_from", 2);
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning here skips listener registration and the shown event, so a page opened without
        // arguments is closed without reporting anything.
        if (!hasArguments()) {
            // 没有来源信息，不应该进入登录页
            finishActivity();
            return;
        }
        LocaleHelper.initLocaleContext(getContext());
        SocialAccountManager.getInstance().addLoginListener(this);
        SocialAccountManager.getInstance().addSocialListener(this);
        trackSignInShown();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final CommentRootView root = (CommentRootView) inflater.inflate(R.layout.topbuzz_signin_fragment, container, false);

        // signin tip
        SSTextView signinTip = (SSTextView) root.findViewById(R.id.signin_tip);
        // 只有配置的 tip 非空时，才替换原来的 tip
        if (!TextUtils.isEmpty(AppData.getInstance().getSigninTip())) {
            signinTip.setText(AppData.getInstance().getSigninTip());
        }

        // 获取服务端配置的 Provider 顺序
        List<String> allLoginPlatForms = AccountSettingsModel.getInstance().loginPlatformOrder.getValue();
        List<String> platformList = new ArrayList<>();
        // Keeps the server order but drops platforms the checker reports as unavailable; an empty
        // configured list leaves platformLayout with no rows.
        for (String platformName : allLoginPlatForms) {
            if (LoginTypeChecker.isLoginTypeAvailable(platformName)) {
                platformList.add(platformName);
            }
        }
        TopbuzzLoginPlatformProvider provider = TopbuzzLoginPlatformProvider.Companion.getInstance();
        LinearLayout platformLayout = root.findViewById(R.id.siginin_platform_layout);
        int platformPadding = (int) ViewUtils.dpToPx(getContext(), 16);
        for (int i = 0; i < platformList.size(); i++) {
            // Caps the rows at six: with eight available platforms only indices 0 to 5 are added,
            // and the loop stops at index 6.
            if (i >= 6) {
                Logger.logDebug(TAG, "platform numbers over MAX_LOGIN_ITEMS.");
                break;
            }
            FrameLayout platformContainer = (FrameLayout) LayoutInflater.from(getContext()).inflate(R.layout.signin_dialog_platform_venus, platformLayout, false);
            provider.setBackground(platformContainer, platformList.get(i));
            SSImageView platformIcon = platformContainer.findViewById(R.id.login_platform_icon);
            provider.setIcon(platformIcon, platformList.get(i));
            platformIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            SSTextView platformName = platformContainer.findViewById(R.id.login_platform_name);
            provider.setText(platformName, platformList.get(i));
            provider.setTextColor(platformName, platformList.get(i));
            // The tag is the platform name string, which platformClickListener turns back into the
            // accountType passed to handlePlatformClick.
            platformContainer.setTag(platformList.get(i));
            platformContainer.setOnClickListener(platformClickListener);
            platformLayout.addView(platformContainer);
            // The params are read after addView so they are the LinearLayout params of
            // platformLayout; each row gets a 16dp top margin.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) platformContainer.getLayoutParams();
            lp.topMargin = platformPadding;
            platformContainer.setLayoutParams(lp);
        }

        SSImageView back = (SSImageView)root.findViewById(R.id.siginin_back);
        back.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onSafeClick(View v) {
                trackEvent("Close");
                finishActivity();
            }
        });

        SSTextView legalText = (SSTextView)root.findViewById(R.id.signin_legal_text);
        LegalTextUtils.applyLegalText(getContext(), legalText, R.string.signin_legal_notice,
                R.string.signin_terms_of_use, R.string.signin_privacy_policy, 0);

        root.setInterceptClickListener(new CommentRootView.InterceptClickListener() {
            @Override
            public boolean onClick(View v) {
                // Returning false means the root view does not consume the click.
                return false;
            }
        });

        root.setOnDragListener(this);
        rootView = root;

        // Top padding equal to the status bar height keeps the content below the status bar.
        rootView.setPadding(0, StatusBarUtils.getStatusBarHeight(getActivity()), 0, 0);

        return root;
    }

    private void finishActivity() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onResult(boolean success, int action) {
        // Closes the page on every auth result, whether success is true or false and whatever the
        // action.
        finishActivity();
    }

    @Override
    public boolean canStartDrag(View v) {
        return isAdded();
    }

    @Override
    public void onDragDismissed(View layout) {
        if (isAdded()) {
            trackEvent("Back");
            finishActivity();
            if (getActivity() != null) {
                // Passing 0 for both animations closes the activity with no transition, since the
                // drag already moved the layout away.
                getActivity().overridePendingTransition(0, 0);
            }
        }
    }

    private View.OnClickListener platformClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String accountType = v.getTag().toString();
            // The flag is true when the platform was not handled; tracking still runs for every
            // tap, and only then is the page closed.
            boolean showNamePickDialog = !handlePlatformClick(accountType, true);
            // 记录埋点
            trackPlatformClick(accountType);
            trackLogin(accountType);
            // 未处理的平台直接关闭页面
            if (showNamePickDialog) {
                finishActivity();
            }
        }
    };

    private boolean handlePlatformClick(String accountType, boolean autoFollow) {
        // A detached or destroyed fragment counts as not handled, so the click listener closes the
        // page, which finishActivity does only when an activity is attached.
        if (getActivity() == null || !isNotDestroyed()) {
            return false;
        }

        // Only these seven platform names start a login; any other tag, such as a platform added
        // to the server list but missing here, returns false and the page closes.
        switch (accountType) {
            case "facebook":
            case "twitter":
            case "google":
            case "line":
            case "phone":
            case "email":
            case "kakaotalk":
                // 登录
                loginWithPlatform(accountType, autoFollow);
                return true;
            default:
                return false;
        }
    }

    private void trackLogin(String accountType) {
        StatEventParams.LoginClickEvent event = new StatEventParams.LoginClickEvent(eventParamHelper);
        event.mLoginType = accountType;
        event.mLoginFrom = loginFrom;
        // 获得自定义 extra 参数
        event.combineMapV3(EventParamUtils.loginParams(eventParamHelper, null));
        EventReporter.reportEvent(event);
    }

    private void trackPlatformClick(String accountType) {
        EventReporter.reportFakeEvent();
    }

    void trackEvent(String tag) {
        EventReporter.reportFakeEvent();
    }

    private void trackSignInShown() {
        StatEventParams.LoginShowEvent event = new StatEventParams.LoginShowEvent(eventParamHelper);
        event.mLoginFrom = loginFrom;
        // 组织打点 Params
        event.mGroupId = eventParamHelper.getParamScoped(String.class, "group_id", 2);
        event.mItemId = eventParamHelper.getParamScoped(String.class, "item_id", 2);
        event.mCategoryName = eventParamHelper.getParamScoped(String.class, "category_name", 2);
        event.mArticleClass = eventParamHelper.getParamScoped(String.class, "article_class", 2);
        event.mArticleSubClass = eventParamHelper.getParamScoped(String.class, "article_sub_class", 2);
        EventReporter.reportEvent(event);
    }

    protected final void loginWithPlatform(String accountType, boolean autoFollow) {
        // 组织登录 Bundle
        Bundle bundle = new Bundle();
        bundle.putString("platform", accountType);
        bundle.putInt("allow_subscription", autoFollow ? 1 : 0);
        bundle.putString("ext_json", new JSONObject(buildLoginExtras()).toString());
        // Writing login_from into the shared params before attachToBundle makes it travel in the
        // bundle along with the other event params.
        eventParamHelper.putString("login_from", loginFrom);
        bundle.putAll(eventParamHelper.attachToBundle((Bundle) null));

        // The bundle holds the platform, allow_subscription as 1 or 0 (1 from the click listener,
        // which passes true), the extras as a JSON string, and the event params.
        AccountManager.getInstance().launch(getContext(), accountType, bundle);
    }

    private Map<String, Object> buildLoginExtras() {
        Map<String, Object> extras = new HashMap<>();
        // With loginFrom "profile" the map holds four entries; with a null or empty loginFrom the
        // "Login From" key is left out and only the three fixed entries remain.
        if (!StringUtils.isEmpty(loginFrom)) {
            extras.put("Login From", loginFrom);
        }
        extras.put("Login Style", "Alert");
        extras.put("Newsletter Option Show", 0);
        extras.put("Newsletter Option Checked", 0);
        return extras;
    }
}
