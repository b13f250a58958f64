/*
 * Frame layout that inflates a setting button and a lock switch and serves as the setting view for
 * a presenter. The presenter must be set before showDialog, because the listeners it installs and
 * setLockEnable call straight into it. Button clicks go to onSettingClick, and toggleLock approves
 * or refuses user toggles of the switch. isLockVisible tests no visibility: it builds and shows a
 * close-hint dialog whose keep and ensure buttons call onBackPressed and onEnter, and it always
 * returns true.
 */
package com.ss.android.lockscreen.mvp.setting.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ss.android.lockscreen.R;
import com.ss.android.lockscreen.mvp.setting.SettingContract;
import com.ss.android.lockscreen.mvp.setting.dialog.CloseDialog;
import com.ss.android.lockscreen.utils.LogUtils;
import com.ss.android.lockscreen.utils.ViewUtils;

public class SettingLeadView extends FrameLayout implements SettingContract.View2 {
    private ImageView settingButton;
    private LockScreenSwitchCompat lockSwitch;
    private SettingContract.Presenter presenter;

    public SettingLeadView(Context context) {
        super(context);
        initViews();
    }

    public SettingLeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SettingLeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @Override
    public void setPresenter(SettingContract.Presenter presenter) {
        this.presenter = presenter;
    }

    private void initViews() {
        inflate(getContext(), R.layout.lockscreen_setting_button, this);

        // findView casts to the field type, so the layout must hold these ids with matching widget
        // types.
        settingButton = ViewUtils.findView(this, R.id.locker_setting_button);

        lockSwitch = ViewUtils.findView(this, R.id.setting_lockscreen_mode_switcher);
    }

    @Override
    public void showDialog() {
        settingButton.setImageResource(R.drawable.lockscreen_ic_locker_setting_i18n);
        settingButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onSettingClick(v);
            }
        });

        lockSwitch.setOnCheckStateChangeListener(new LockScreenSwitchCompat.OnCheckStateChangeListener() {
            @Override
            public boolean onCheckStateChange(CompoundButton buttonView, boolean isChecked) {
                // The returned value decides whether the switch keeps the new state; see
                // LockScreenSwitchCompat.
                return presenter.toggleLock(isChecked);
            }
        });
    }

    @Override
    public void setLockEnable(boolean isLockEnable) {
        // setChecked bypasses the veto listener, and the state is then pushed to the presenter,
        // which writes it to the model.
        lockSwitch.setChecked(isLockEnable);
        presenter.onLockChanged(isLockEnable);
    }

    @Override
    public void setSettingButtonVisible(boolean visible) {
        ViewUtils.setVisible(settingButton, visible);
    }

    @Override
    public void setLockVisible(boolean visible) {
        // Hidden means GONE, so the switch gives up its layout space.
        ViewUtils.setVisible(lockSwitch, visible);
    }

    @Override
    public boolean isLockVisible() {
        final CloseDialog.Builder builder = new CloseDialog.Builder();
        builder.setContext(getContext());
        builder.setLayout(R.layout.user_close_hint_dialog_layout);
        builder.setWidth((int) getResources().getDimension(R.dimen.close_hint_dialog_width));
        builder.setHeight((int) getResources().getDimension(R.dimen.close_hint_dialog_height));

        // Keeping the lock only reports the choice; nothing is written to the model.
        builder.setKeepListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) presenter.onBackPressed();
            }
        });
        // Confirming reports the switch-off, writes false to the model and dismisses through the
        // presenter's callback.
        builder.setEnsureListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.logInfo("ensureCloseBt");
                if (presenter != null) presenter.onEnter();
            }
        });

        final CloseDialog closeDialog = builder.build();
        closeDialog.show();

        return true;
    }
}
