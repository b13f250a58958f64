/*
 * Shows the user's linked third-party login accounts as one row per platform, each with a switch,
 * and offers a logout button behind a confirmation dialog. buildAccountList fixes the platform
 * rows once per view, and each row's tag is its index into the parallel accounts and unbinding
 * arrays. Tapping a row either launches a bind login or, after confirmation, starts an unbind
 * whose outcome comes back as a 1019/1020 message to handleMessage. Login-listener results arrive
 * in onResult, which rebinds every row and finishes the host activity once no user is logged in.
 * onCreateView must run before onActivityCreated, because the latter uses accountManager.
 */
package com.ss.android.application.social;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;

import com.crashlytics.android.Crashlytics;
import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.display.AccountSettingsModel;
import com.ss.android.application.app.event.AppEvents;
import com.ss.android.application.social.account.AccountManager;
import com.ss.android.application.social.account.delegate.sso.UnbindThread;
import com.ss.android.application.social.account.business.callback.AuthCallback;
import com.ss.android.application.social.account.client.google.util.GooglePlayServicesChecker;
import com.ss.android.coremodel.PlatformItem;
import com.ss.android.framework.handler.MessageHandler2;
import com.ss.android.uilib.base.page.AbsFragment;
import com.ss.android.framework.setting.AppSettings;
import com.ss.android.framework.statistic.StatisticFlags;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.StatEventParams;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.uilib.base.page.AbsActivity;
import com.ss.android.uilib.toast.ToastUtil;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.string.StringUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 账号管理页：展示并绑定/解绑第三方账号，提供退出登录入口
 */
public class AccountFragment extends AbsFragment implements SocialLoginBinder.BindCallback, MessageHandler2.MessageCallback {
    private final String tag = "AccountFragment";

    // 当前登录/绑定账号
    protected SocialAccountManager accountManager;
    protected View rootView;

    private boolean pendingRefresh = false;
    /**
     * Host activity cached in onActivityCreated and passed to the bind launcher; it is null until
     * then.
     */
    private Activity activity;
    private AppSettings settings;

    // 第三方登录：最终确认icon列表
    private PlatformItem[] accounts;
    // 第三方登录：各账号是否正在解绑
    private boolean[] unbinding;
    private TextView logoutButton;
    // 第三方登录：容器
    private ViewGroup accountsContainer;
    private boolean loading;

    /**
     * Calls back into handleMessage on this fragment; both the unbind thread and the
     * re-authorization callbacks post their results here.
     */
    final MessageHandler2 handler = new MessageHandler2(this);

    /**
     * Kakao and Twitter appear only when the configured login order names them, compared
     * case-insensitively; the other rows depend on the device. The row order is fixed here
     * whatever the configured order: for ["Twitter", "Facebook"] with network and Play Services
     * available the rows are line, facebook, google, twitter.
     */
    protected PlatformItem[] buildAccountList(Context context) {
        boolean canAddKaKao = false;
        boolean canAddTwitter = false;

        // The configured order is read only to find out whether each platform is present, not to
        // sort the rows.
        for (String item : AccountSettingsModel.getInstance().loginPlatformOrder.getValue()) {
            String platformName = item.toLowerCase();
            if (!canAddKaKao && platformName.equals("kakaotalk")) {
                canAddKaKao = true;
            }
            if (!canAddTwitter && platformName.equals("twitter")) {
                canAddTwitter = true;
            }

            // Once both optional platforms have been seen, the rest of the list cannot change the
            // result.
            if (canAddKaKao && canAddTwitter)
                break;
        }

        ArrayList<PlatformItem> list = new ArrayList<>();
        if (canAddKaKao) {
            list.add(PlatformItem.kakaotalk);
        }
        if (AccountManager.getInstance().isNetworkAvailable()) {
            list.add(PlatformItem.line);
        }
        list.add(PlatformItem.facebook);
        if (GooglePlayServicesChecker.isPlayServicesAvailable(context)) {
            list.add(PlatformItem.google);
        }

        if (canAddTwitter) {
            list.add(PlatformItem.twitter);
        }
        return list.toArray(new PlatformItem[list.size()]);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.ss_account_fragment, container, false);

        accountManager = SocialAccountManager.getInstance();
        // The list is built once per view, so a later change in network or Play Services
        // availability does not add or remove rows until the view is recreated.
        this.accounts = buildAccountList(getContext());
        logoutButton = rootView.findViewById(R.id.logout);
        accountsContainer = rootView.findViewById(R.id.ss_accounts_container);

        // An exception from registration is sent to Crashlytics so that view creation still
        // completes.
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        // 退出入口绑定
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogoutDialog();
            }
        });

        // 第三方登录明细初始化
        // 各账号的解绑状态
        this.unbinding = new boolean[accounts.length];
        // A new boolean array already holds false; the loop only makes the idle state of every row
        // explicit.
        for (int i = 0; i < unbinding.length; i++) {
            unbinding[i] = false;
        }
        // Creates one row per entry in accounts, tagged with its index, so the two arrays and the
        // rows stay aligned.
        this.addAccountViews(inflater);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registers for login results so that onResult runs after bind, unbind refresh and logout.
        accountManager.addLoginListener(this);
        activity = getActivity();

        settings = AppSettings.getInstance();
    }

    /**
     * Delivered on the main thread and forwarded only while a listener is set; onDestroy clears
     * it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProfileChangeEvent(ProfileChangeEvent event) {
        if (listener != null) {
            listener.onProfileChanged();
        }
    }

    /**
     * Returns without a dialog when the fragment is detached or destroyed; only the positive
     * button leads to logout.
     */
    protected void showLogoutDialog() {
        FragmentActivity hostActivity = getActivity();
        if (hostActivity == null || !isNotDestroyed())
            return;

        AlertDialog.Builder builder = ViewUtils.createAlertDialogBuilder(hostActivity);
        builder.setMessage(R.string.ss_logout_long_tip);
        builder.setTitle(R.string.ss_logout_confirm);
        builder.setPositiveButton(R.string.ss_logout_confirm1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                logout();
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * With no network it shows a toast and returns before any event is reported. Otherwise the
     * outcome arrives through onResult, which finishes the activity once the user is no longer
     * logged in.
     */
    protected void logout() {
        FragmentActivity hostActivity = getActivity();
        if (hostActivity == null) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(hostActivity)) {
            ToastUtil.show(R.string.ss_error_no_connections, Toast.LENGTH_SHORT);
            return;
        }
        EventReporter.reportEvent(new AppEvents.Logout());
        accountManager.logout();
    }

    public interface AccountListener {
        void onProfileChanged();
    }

    AccountListener listener;

    public void setListener(AccountListener l) {
        this.listener = l;
    }

    /**
     * Nothing is done here; row updates after login changes happen in onResult.
     */
    @Override
    public void onDataChanged() {

    }

    /**
     * Rebinds each tagged row from the current accounts state. An out-of-range tag returns at
     * once, so any rows after it are not rebound.
     */
    protected void refreshAccountViews() {
        int childCount = accountsContainer.getChildCount();
        if (childCount <= 0) return;
        for (int i = 0; i < childCount; i++) {
            View itemView = accountsContainer.getChildAt(i);
            Object tag = itemView.getTag();
            if (tag != null && tag instanceof Integer) {
                int index = (int) tag;
                if (index < 0 || index >= accounts.length) {
                    return;
                }
                bindAccountItem(itemView, accounts[index]);
            }
        }
    }

    /**
     * Every row shares one click listener and is identified only by its integer tag.
     */
    private void addAccountViews(LayoutInflater inflater) {
        if (accounts.length <= 0)
            return;

        int index = 0;
        for (PlatformItem account : accounts) {
            View itemView = inflater.inflate(
                    R.layout.ss_account_item, accountsContainer, false);
            accountsContainer.addView(itemView);
            itemView.setOnClickListener(accountClickListener);
            TextView text = itemView.findViewById(R.id.ss_name);
            text.setText(account.titleRes);
            // The tag is the only link from a row back to accounts and unbinding; clicks,
            // unbinding and results all read it.
            itemView.setTag(index);
            bindAccountItem(itemView, account);
            index++;
        }
    }

    /**
     * The switch is made non-clickable so that only a row click changes the state. A connected
     * account with nickname "abc" shows "(abc)". A disconnected one only turns the switch off and
     * leaves the nickname text as it was.
     */
    protected void bindAccountItem(View itemView, PlatformItem item) {
        TextView nameView = itemView.findViewById(R.id.ss_nickname);
        SwitchCompat switchView = itemView.findViewById(R.id.connect_switch);
        switchView.setClickable(false);

        if (item.connected) {
            String nickname = item.accountName;
            if (nickname == null) {
                nickname = "";
            }
            if (!StringUtils.isEmpty(nickname)) {
                nameView.setText("(" + nickname + ")");
            } else {
                nameView.setText("");
            }
            switchView.setChecked(true);
        } else {
            switchView.setChecked(false);
        }
    }

    final View.OnClickListener accountClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onAccountClick(v);
        }
    };

    /**
     * A connected account asks for unbind confirmation and a disconnected one starts binding; an
     * invalid or missing tag does nothing.
     */
    void onAccountClick(View v) {
        Activity context = getActivity();
        if (context == null)
            return;

        Object tag = v.getTag();
        if (tag == null || !(tag instanceof Integer)) {
            return;
        }
        int index = (int) tag;
        if (index < 0 || index >= accounts.length) {
            return;
        }
        PlatformItem item = accounts[index];

        if (item.connected) {
            // Taps are ignored while an unbind for this row is in flight, so no second request is
            // started.
            if (unbinding[index]) {
                return;
            }
            showUnbindConfirm(v, getString(item.titleRes));
        } else {
            bindAccount(item);
        }
    }

    /**
     * The platform title is formatted into the confirmation text, and the row view is handed to
     * the positive button so the unbind can find its index afterward.
     */
    private void showUnbindConfirm(final View itemView, String platform) {
        FragmentActivity hostActivity = getActivity();
        if (hostActivity == null || !isNotDestroyed())
            return;

        String msg = getString(R.string.ss_confirm_unbind);
        AlertDialog.Builder builder = ViewUtils.createAlertDialogBuilder(hostActivity);
        builder.setTitle(R.string.ss_hint);
        builder.setMessage(String.format(msg, platform));
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.confirm, new UnbindClickListener(itemView));
        builder.setCancelable(true);
        builder.show();
    }

    /**
     * Holds the tapped row until the user confirms, because the dialog callback itself has no link
     * to the row.
     */
    class UnbindClickListener implements DialogInterface.OnClickListener {
        final View view;

        UnbindClickListener(View v) {
            view = v;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // After the fragment is destroyed the click returns without dismissing or unbinding.
            if (!isNotDestroyed())
                return;

            dialog.dismiss();

            unbindAccount(view);
        }
    }

    /**
     * The tag and the connected state are checked again because the dialog was open in between.
     * The row is marked as unbinding before the request, and handleUnbindResult clears that mark.
     */
    void unbindAccount(View itemView) {
        if (itemView == null)
            return;
        Activity context = getActivity();
        if (context == null)
            return;
        Object tag = itemView.getTag();
        if (tag == null || !(tag instanceof Integer)) {
            return;
        }
        int index = (int) tag;
        if (index < 0 || index >= accounts.length) {
            return;
        }

        final PlatformItem item = accounts[index];
        if (!item.connected) {
            return;
        }

        unbinding[index] = true;

        TextView nameView = itemView.findViewById(R.id.ss_name);
        // Resets the platform title view; the nickname view keeps its text until the result
        // arrives.
        nameView.setText(item.titleRes);

        SwitchCompat switchView = itemView.findViewById(R.id.connect_switch);
        // The switch turns off at once, and handleUnbindResult turns it back on if the unbind
        // fails.
        switchView.setChecked(false);

        // When stats are enabled the account is re-authorized through loginWith instead of
        // starting UnbindThread.
        if (StatisticFlags.isStatsEnabled()) {
            authorizeAccount(getContext(), item.platformName);
        } else {
            requestUnbind(item.platformName);
        }
    }

    /**
     * 解绑账号
     */
    private void requestUnbind(final String loginType) {
        // handleMessage expects the result as a 1019 or 1020 message with the login type in obj,
        // so that the matching row can be found.
        new UnbindThread(getContext(), handler, loginType)
                .start();
    }

    /**
     * 账号重新授权登陆
     *
     * @param loginType 账号类型
     */
    protected void authorizeAccount(Context context, final String loginType) {
        // Only cancel and error are reported here: cancel posts 1020 and error posts 1020 with the
        // error type in arg1, both keyed by loginType.
        AccountManager.getInstance().verifyAccount(context, loginType, new AuthCallback() {
            @Override
            public void onCancel() {

                // arg1 stays 0 here, so handleUnbindResult shows the default network-error tip.
                Message message = handler.obtainMessage(1020, loginType);
                handler.sendMessage(message);
            }

            @Override
            public void onError(int type, String msg) {
                Message message = handler.obtainMessage(1020, loginType);
                // The error type is mapped to a tip later: 12 gives no connection, 14 a timeout
                // and 22 cannot-unbind.
                message.arg1 = type;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Two click events are reported, one from each event class, both tagged "account_management".
     * Then the platform login is launched in bind mode using the cached host activity.
     */
    protected void bindAccount(PlatformItem item) {
        AppEvents.LoginClick appEvent = new AppEvents.LoginClick();
        appEvent.mLoginType = item.platformName;
        appEvent.mLoginFrom = "account_management";
        EventReporter.reportEvent(appEvent);

        StatEventParams.LoginClickEvent statEvent =
                new StatEventParams.LoginClickEvent(eventParamHelper);
        statEvent.mLoginType = item.platformName;
        statEvent.mLoginFrom = "account_management";
        EventReporter.reportEvent(statEvent);

        final Bundle mparams = new Bundle();
        mparams.putString("login_type", "bind");
        mparams.putAll(eventParamHelper.attachToBundle((Bundle) null));

        // The bind outcome is not handled here; it comes back through the login listener's
        // onResult.
        AccountManager.getInstance().launch(activity, item.platformName, mparams);
    }

    /**
     * Messages that arrive after destruction are dropped. A non-String obj becomes a null
     * platform, which handleUnbindResult ignores.
     */
    @Override
    public void handleMessage(Message msg) {
        if (!isNotDestroyed()) {
            return;
        }
        switch (msg.what) {
            // 1019：解绑成功；1020：解绑失败
            case 1019:
            case 1020:
                boolean success = msg.what == 1019 ? true : false;
                String loginType = msg.obj instanceof String ? (String) msg.obj : null;
                handleUnbindResult(success, loginType, msg.arg1);
                break;
        }
    }

    /**
     * The tip defaults to the generic network error, and errorNo 105 also triggers an account
     * refresh while keeping that default tip. For example, failure with errorNo 14 for "google"
     * clears that row's unbinding mark, puts its switch back on and toasts the timeout message.
     */
    void handleUnbindResult(boolean success, String platform, int errorNo) {
        if (!isNotDestroyed()) {
            return;
        }

        Activity context = getActivity();
        if (context == null)
            return;

        if (StringUtils.isEmpty(platform)) {
            return;
        }
        int tipStringId = R.string.ss_error_network_error;
        if (!success) {
            switch (errorNo) {
                case 12:
                    tipStringId = R.string.ss_error_no_connections;
                    break;
                case 14:
                    tipStringId = R.string.ss_error_connect_timeout;
                    break;
                case 22:
                    tipStringId = R.string.ss_can_not_unbind_account;
                    break;
                default:
                    break;
            }

            switch (errorNo) {
                case 105:
                    accountManager.refresh();
                    break;
            }
        } else {
            // A zero tip marks success, and the success branch below never reads it, so no toast
            // is shown.
            tipStringId = 0;
        }

        int childCount = accountsContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View itemView = accountsContainer.getChildAt(i);
            Object tag = itemView.getTag();
            if (tag != null && tag instanceof Integer) {
                int index = (int) tag;
                if (index < 0 || index >= accounts.length) {
                    // Unlike refreshAccountViews, an out-of-range tag skips only that row.
                    continue;
                }
                PlatformItem item = accounts[index];
                // Rows are matched by platform name because the message carries only the login
                // type, not the row index.
                if (item.platformName.equals(platform)) {
                    unbinding[index] = false;
                    SwitchCompat switchView = itemView.findViewById(R.id.connect_switch);
                    TextView nameView = itemView.findViewById(R.id.ss_nickname);

                    if (success) {
                        nameView.setText("");
                        item.connected = false;
                        switchView.setChecked(false);
                    } else {
                        String nickName = item.accountName;
                        nameView.setText("(" + nickName + ")");

                        switchView.setChecked(true);

                        showToast(getString(tipStringId));
                    }
                    // Only the first row with a matching name is updated.
                    break;
                }
            }
        }
    }

    /**
     * When no user is logged in, the host finishes through the hasLogin=true path, which checks
     * only that it is not already finishing. A pending refresh runs at most once, because the flag
     * is cleared on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();

        // 检测是不是有登录
        if (!accountManager.isLoggedIn()) {
            finishWithResult(true);
        }

        if (pendingRefresh) {
            SocialAccountManager.getInstance().refreshOnResume(activity);
        }
        pendingRefresh = false;
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The isRegistered check is needed because onDestroyView may already have unregistered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        // Dropping the listener stops profile events from reaching an owner that may be gone.
        listener = null;
    }

    @Override
    public void onDestroyView() {
        // Unregistering here ties event delivery to the view's lifetime, matching the registration
        // in onCreateView for each new view.
        loading = false;
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Both paths set result code 111. With hasLogin false, the host finishes only if it is an
     * AbsActivity that reports itself resumed and is not already finishing.
     */
    protected void finishWithResult(boolean hasLogin) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (hasLogin) {
            if (!activity.isFinishing()) {
                activity.setResult(111);
                activity.finish();
            }
        } else if (activity instanceof AbsActivity) {
            AbsActivity absActivity = ((AbsActivity) activity);
            if (absActivity.isResumed2() && !absActivity.isFinishing()) {
                absActivity.setResult(111);
                activity.finish();
            }
        }
    }

    /**
     * Every row is rebound from accounts first, so binding changes show even if the activity is
     * about to close.
     */
    @Override
    public void onResult(boolean success, int errorNo) {
        if (!isNotDestroyed())
            return;

        //刷新绑定的第三方账号的显示
        refreshAccountViews();

        //logout & 自动退出
        if (!accountManager.isLoggedIn()) {
            // A result that leaves nobody logged in, such as a completed logout, closes the host.
            finishWithResult(false);
            return;
        }

        Activity activity = getActivity();
        if (activity == null)
            return;
        if (isResumed2() && !success) {
            if (errorNo > 0) {
                // A positive errorNo is used directly as a string resource id for the toast, and
                // only while the fragment is resumed.
                ToastUtil.show(getString(errorNo), Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * The toast is skipped once the fragment is detached from its activity.
     */
    void showToast(String msg) {
        if (getActivity() != null) {
            ToastUtil.show(msg, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 10 with RESULT_OK refreshes the account from the server for the host
        // activity.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            SocialAccountManager.getInstance().refreshAccount(getActivity());
        }
    }
}
