/*
 * Lets the user edit their profile name, description and avatar, and hands every change to the
 * presenter. In onCreate the views and listeners are bound first. The starting values are then
 * loaded from the "key_profile_info" intent extra, or from the SocialAccountManager when that
 * extra is absent, and the activity registers with EventBus (onDestroy unregisters it). The
 * starting values become the baseline that the back button and back key compare against to decide
 * between closing at once and showing the discard dialog. Avatar edits come back through
 * onActivityResult, which fills avatarPath; Save sends the text changes and the avatar upload
 * through the presenter.
 */
package com.ss.android.application.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.glide.GlideImageLoader2;
import com.ss.android.application.social.account.profile.view.DiscardConfirmDialog;
import com.ss.android.application.social.account.profile.view.DiscardListener;
import com.ss.android.application.social.account.profile.view.PicPickDialog;
import com.ss.android.buzz.locale.util.LocaleUpdater;
import com.ss.android.buzz.picpick.PicPickDialogFragment;
import com.ss.android.framework.page.BaseActivity;
import com.ss.android.nativeprofile.ProfileInfoModel;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.toast.ToastUtil;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.string.StringUtils;

import dagger.android.AndroidInjection;
import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.HasSupportFragmentInjector;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BuzzAccountModifyActivity extends BaseActivity
        implements DiscardListener, PicPickDialog.PickListener, HasSupportFragmentInjector {

    /**
     * Attached to this activity in initData; it runs photo taking and picking, cropping, profile
     * updates and avatar upload, and holds the picked avatar's local path.
     */
    AccountPresenter presenter;
    DispatchingAndroidInjector<Fragment> injector;

    private SSImageView avatarView;
    private View avatarCover;
    private EditText nameEdit;
    private EditText descEdit;
    private TextView nameLengthTip;
    private TextView descLengthTip;

    private ImageView backButton2;
    private TextView saveButton;

    /**
     * These start as null and only become false in initData, so they are unboxed safely only after
     * onCreate has finished; every click and key handler runs later than that.
     */
    private Boolean avatarChanged;
    private Boolean infoChanged;

    /**
     * Local path of the newly chosen avatar, taken from the presenter in applyAvatar; saveProfile
     * passes it to uploadAvatar when avatarChanged is true.
     */
    private String avatarPath = null;

    private ProfileInfoModel profileInfo;
    /**
     * Baseline values shown at start, compared with the current text to detect unsaved edits.
     */
    private String originalName;
    private String originalAvatarUrl;
    private String originalDesc;

    private DiscardConfirmDialog discardDialog;
    private PicPickDialogFragment photoDialog;
    protected SocialAccountManager accountInfo;

    /**
     * Save rejects text over these limits. The counters appear once the text is within
     * LENGTH_TIP_THRESHOLD characters of the limit: a 15-character name gives 15 + 10 >= 25, so
     * "10" is shown, while a 14-character name hides it.
     */
    private final int DESC_MAX_LENGTH = 80;
    private final int NAME_MAX_LENGTH = 25;
    private final int LENGTH_TIP_THRESHOLD = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injected before super.onCreate, the order dagger-android expects, so that members are
        // ready before any fragment is restored.
        AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);

        LocaleUpdater.updateLocale(this);

        setContentView(R.layout.buzz_ss_account_change_ms);

        // Must come before initData, because initData writes into the views found here. The text
        // watchers are also attached before setText runs, so the counters already reflect the
        // starting name and description.
        initListeners();
        initData();
        EventBus.getDefault().register(this);
    }

    private void initData() {
        avatarChanged = false;
        infoChanged = false;
        photoDialog = new PicPickDialogFragment();

        photoDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.full_screen_dialog);

        presenter.attachView(this);
        discardDialog = new DiscardConfirmDialog
                .Builder()
                .setTitle(getResources().getString(R.string.account_modify_discard_dialog_title))
                .setContent(getResources().getString(R.string.account_modify_discard_dialog_content))
                .setCancelText(getResources().getString(R.string.account_modify_cancel))
                .setConfirmText(getResources().getString(R.string.account_modify_discard))
                .build();
        discardDialog.setListener(this);

        accountInfo = SocialAccountManager.getInstance();
        profileInfo = getIntent().getParcelableExtra("key_profile_info");

        // A profile passed in the intent takes precedence over the account manager for all three
        // starting values.
        originalName = (profileInfo != null) ? profileInfo.getName() : accountInfo.getUserName();
        originalAvatarUrl = (profileInfo != null) ? profileInfo.getAvatarUrl() : accountInfo.getAvatarUrl();
        originalDesc = (profileInfo != null) ? profileInfo.getDescription() : accountInfo.getUserDescription();
        nameEdit.setText(originalName);
        // Moves the caret to the end of the name, which needs a non-null originalName; the
        // description below may be empty or null and is checked before its caret is moved.
        nameEdit.setSelection(originalName.length());

        GlideImageLoader2.loadImage(getApplicationContext(), originalAvatarUrl, avatarView, R.drawable.headportrait_loading);
        descEdit.setText(originalDesc);
        if (!StringUtils.isEmpty(originalDesc)) {
            descEdit.setSelection(originalDesc.length());
        }
    }

    private void initListeners() {

        initViews2();

        backButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newNameString = nameEdit.getText().toString();
                // Closes straight away when neither avatar, name nor description changed, or when
                // the dialog was already cleared.
                if (discardDialog == null || (!avatarChanged && newNameString.equals(originalName)
                        && TextUtils.equals(descEdit.getText().toString(), originalDesc))) {
                    closeActivity();
                } else {
                    discardDialog.show(getSupportFragmentManager(), "Discard Modify");
                }
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nameString = nameEdit.getText().toString();
                String descString = descEdit.getText().toString();
                // For example, an empty name, a 26-character name or an 81-character description
                // shows the error toast and sends nothing.
                if (StringUtils.isEmpty(nameString)
                        || nameString.length() > NAME_MAX_LENGTH
                        || (!StringUtils.isEmpty(descString) && descString.length() > DESC_MAX_LENGTH)) {
                    ToastUtil.show(R.string.native_profile_update_info_error, 0);
                    return;
                }
                saveProfile();
            }
        });

        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap is ignored while isResumed2() is false, so the dialog is never shown in
                // that state.
                if (isResumed2()) {
                    photoDialog.show(getSupportFragmentManager(), "choose photo");
                }
            }
        });

        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Shows how many characters remain: 25 - 20 = 5 for a 20-character name; a name
                // longer than 25 shows a negative count.
                if (s.length() + LENGTH_TIP_THRESHOLD >= NAME_MAX_LENGTH) {
                    ViewUtils.setVisibilitySafely(nameLengthTip, View.VISIBLE);
                    nameLengthTip.setText(String.valueOf(NAME_MAX_LENGTH - s.length()));
                } else {
                    ViewUtils.setVisibilitySafely(nameLengthTip, View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        descEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Same rule as the name with the 80-character limit: a 72-character description
                // shows "8", and anything under 70 hides the tip.
                if (s.length() + LENGTH_TIP_THRESHOLD >= DESC_MAX_LENGTH) {
                    ViewUtils.setVisibilitySafely(descLengthTip, View.VISIBLE);
                    descLengthTip.setText(String.valueOf(DESC_MAX_LENGTH - s.length()));
                } else {
                    ViewUtils.setVisibilitySafely(descLengthTip, View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    private void initViews2() {
        backButton2 = (ImageView) findViewById(R.id.ss_change_account_cancel);
        saveButton = (TextView) findViewById(R.id.ss_change_account_save);

        nameEdit = (EditText) findViewById(R.id.account_name_text);
        avatarView = (SSImageView) findViewById(R.id.account_head_image);
        avatarCover = findViewById(R.id.account_head_image_cover);

        descEdit = (EditText) findViewById(R.id.account_desc_text);

        nameLengthTip = (TextView) findViewById(R.id.name_length_tip);
        descLengthTip = (TextView) findViewById(R.id.desc_length_tip);
    }

    private void closeActivity() {
        // Clearing the dialog makes the back button and back key close directly from now on, since
        // both check it for null.
        discardDialog = null;
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The keyboard is hidden first, and finish then runs 200 ms later on the Timer's own
            // thread, which gives the keyboard time to go away.
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    finish();
                }
            }, 200);
        } else {
            finish();
        }
    }

    /**
     * A text update is sent when the name is non-empty and either the name or the description
     * differs from its baseline; an avatar upload is sent when avatarChanged is true. The activity
     * finishes here only when neither request was made, and otherwise stays open.
     */
    private void saveProfile() {
        boolean waitLoading = false;

        String newNameString = nameEdit.getText().toString();
        if (!StringUtils.isEmpty(newNameString)
                && (!TextUtils.equals(newNameString, originalName)
                || !TextUtils.equals(descEdit.getText().toString(), originalDesc))) {
            presenter.updateProfile(true, newNameString, descEdit.getText().toString());
            waitLoading = true;
        }

        if (avatarChanged) {
            // The upload gets the name with surrounding whitespace trimmed, while updateProfile
            // above gets it untrimmed.
            presenter.uploadAvatar(true, avatarPath, newNameString.trim());
            waitLoading = true;
        } else {
            // With no avatar change, any presenter work still in progress is stopped.
            if (presenter.isProcessing()) {
                presenter.stopProcessing();
            }
        }

        if (!waitLoading) {
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            // Codes 0 and 1 are passed to the presenter unchanged. Code 13 marks the avatar as
            // changed, gives the returned Uri to onCropResult when data is present, and then
            // refreshes the preview.
            if (requestCode == 0 || requestCode == 1) {
                presenter.handleActivityResult(requestCode, resultCode, data);
            }

            if (requestCode == 13) {
                avatarChanged = true;
                if (data != null) {
                    presenter.onCropResult(data.getData());
                }
                applyAvatar();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ProfileChangeEvent event) {

    }

    /**
     * Does nothing while the presenter has no avatar path. Otherwise it hides the cover and loads
     * the local file into the avatar view.
     */
    public void applyAvatar() {
        avatarPath = presenter.getAvatarPath();
        if (avatarPath != null) {
            avatarChanged = true;
            ViewUtils.setVisibilitySafely(avatarCover, View.GONE);
            GlideImageLoader2.loadLocalImage(getApplicationContext(), presenter.getAvatarPath(), avatarView, R.drawable.headportrait_loading, true);
        }
    }

    @Override
    public void onCameraSelected() {
        presenter.takePhoto();
    }

    @Override
    public void onGallerySelected() {
        presenter.pickFromGallery();
    }


    @Override
    public void onOptionSelected(String option) {
        // Any option sets result code 112, the same code AccountActivity sets on a profile change,
        // and then closes.
        setResult(112);
        closeActivity();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is handled here. Every key returns false, and super.onKeyDown is never
        // called.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPress();
        }

        return false;
    }

    private void handleBackPress() {
        String newNameString = nameEdit.getText().toString();
        String descString = descEdit.getText().toString();
        // Back takes effect in three steps. Running presenter work is stopped first while the
        // activity stays open; a second back then shows the discard dialog if anything changed,
        // and otherwise closes. For example, during an avatar upload the first back stops the
        // upload and the next back shows the dialog, because avatarChanged is true.
        if (presenter.isProcessing()) {
            presenter.stopProcessing();
        } else if (discardDialog != null && (avatarChanged
                || !newNameString.equals(originalName)
                || !descString.equals(originalDesc))) {
            discardDialog.setListener(this);
            discardDialog.show(getSupportFragmentManager(), "Discard Modify");
        } else {
            closeActivity();
        }
    }

    @Override
    public void applyTransition(int enter, int exit) {
        // The enter and exit arguments are ignored: this always uses the short slide in from the
        // bottom and slide out to the bottom.
        super.applyTransition(
                R.anim.slide_in_from_bottom_with_short_time,
                R.anim.slide_out_to_bottom_with_short_time);
    }

    @Override
    public AndroidInjector<Fragment> supportFragmentInjector() {
        return injector;
    }
}
