/*
 * Lets the user edit their display name and avatar, then save or discard the changes. onCreate
 * finds the views and attaches listeners before initData reads the current account from
 * SocialAccountManager and makes this activity the listener of AccountEditor and both dialogs. A
 * photo pick goes through ChoosePhotoDialog to AccountEditor's camera or album, and the result
 * comes back in onActivityResult, which sets avatarChanged. Saving hands the name and avatar path
 * to AccountEditor. Cancel and back ask through DiscardModifyDialog when something changed, and
 * onDialogDone closes the activity whatever name it receives.
 */
package com.ss.android.application.social;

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
import android.widget.Toast;

import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.glide.GlideImageLoader;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.page.BaseActivity;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.toast.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

public class AccountModifyActivity extends BaseActivity implements ModifyDoneListener, ChoosePhotoDialog.Listener {
    private ImageView cancelButton;
    private TextView saveButton;
    private AccountEditor avatarUploader;
    private EditText nameEditText;
    private SSImageView avatarView;
    protected SocialAccountManager user;
    private ChoosePhotoDialog photoChooser;
    /**
     * Path of the picked avatar, taken from AccountEditor in onAvatarSelected; it stays null until
     * a photo is picked.
     */
    private String newAvatarUri = null;
    /**
     * Whether a new avatar has been picked.
     */
    private Boolean avatarChanged;
    private Boolean nameChanged;
    /**
     * closeActivity sets this to null, which turns later cancel and back presses into direct
     * closes.
     */
    private DiscardModifyDialog confirmDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ss_account_change_ms);
        bindListeners();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Must run after findViews, since it writes to nameEditText and avatarView. The cursor goes
     * after the current name, for example to position 5 for a five-character name.
     */
    private void initData() {
        avatarChanged = false;
        nameChanged = false;
        avatarUploader = new AccountEditor(this);
        photoChooser = ChoosePhotoDialog.newInstance();
        photoChooser.setListener(this);
        confirmDialog = DiscardModifyDialog.newInstance();
        confirmDialog.setListener(this);
        user = SocialAccountManager.getInstance();
        avatarUploader.setListener(this);
        nameEditText.setText(user.getUserName());
        nameEditText.setSelection(user.getUserName().length());
        GlideImageLoader.loadCircle(getApplicationContext(), user.getAvatarUrl(), avatarView,
                R.drawable.headportrait_loading);
        // show the keyboard once the layout has settled
        nameEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((InputMethodManager) getSystemService(
                        INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 500);
    }

    private void bindListeners() {
        findViews();
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameEditText.getText().toString();
                // Shows the discard prompt when the avatar changed or the name differs, and the
                // dialog still exists; closeActivity sets confirmDialog to null, so a second press
                // after closing just closes.
                if (confirmDialog != null && (avatarChanged || !name.equals(user.getUserName()))) {
                    confirmDialog.show(getFragmentManager(), "Discard Modify");
                } else {
                    closeActivity();
                }
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveName();
            }
        });

        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoChooser.show(getFragmentManager(), "choose photo");
            }
        });

        // Colors the save button c7 when the text is non-empty and differs from the stored name,
        // c3 otherwise, and cuts input that grows past 25 characters.
        nameEditText.addTextChangedListener(new TextWatcher() {
            int editStart;
            int editEnd;
            CharSequence temp;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    saveButton.setTextColor(getResources().getColor(R.color.c3));
                    nameEditText.setSelection(0);
                } else {
                    if (!s.toString().equals(user.getUserName())) {
                        saveButton.setTextColor(getResources().getColor(R.color.c7));
                    } else {
                        saveButton.setTextColor(getResources().getColor(R.color.c3));
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                editStart = nameEditText.getSelectionStart();
                editEnd = nameEditText.getSelectionEnd();

                // temp is the sequence captured in beforeTextChanged. Example: typing a 26th
                // character with the cursor at 26 deletes range 25..26, writes the text back and
                // puts the cursor at 25. With the cursor at 0, the first character is removed
                // instead. setText fires this watcher again, but at length 25 the check no longer
                // applies.
                if (temp.length() > 25) {
                    ToastUtil.show(com.ss.android.ad.R.string.account_length_name_input_too_more_tip,
                            Toast.LENGTH_LONG);
                    if (editStart - 1 < 0) {
                        s.delete(0, 1);
                    } else {
                        s.delete(editStart - 1, editEnd);
                    }
                    nameEditText.setText(s);
                    nameEditText.setSelection(25);
                }

            }
        });
    }

    private void findViews() {
        cancelButton = (ImageView) findViewById(R.id.ss_change_account_cancle);
        saveButton = (TextView) findViewById(R.id.ss_change_account_save);
        nameEditText = (EditText) findViewById(R.id.account_name_text);
        avatarView = (SSImageView) findViewById(R.id.account_head_image);
    }


    /**
     * Clears confirmDialog first, so a repeated cancel or back skips the prompt. When an input
     * method manager exists, it hides the keyboard and finishes after 200 ms from a Timer.
     * Otherwise, or on any Throwable, it finishes at once.
     */
    private void closeActivity() {
        confirmDialog = null;
        try {
            final InputMethodManager inputManager =
                    (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

            if (inputManager != null) {
                inputManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
                        0);
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 200);
            } else {
                finish();
            }
        } catch (Throwable e) {
            finish();
        }
    }

    /**
     * An empty field falls back to the stored name, so no rename is sent. Example: typing "Ann"
     * over the stored "Bob" calls updateName("Ann"). The avatar upload gets the trimmed name,
     * while updateName gets it untrimmed. With no new avatar, a job that AccountEditor is still
     * running is stopped instead.
     */
    private void saveName() {
        String name;
        if (nameEditText.getText() != null) {
            name = nameEditText.getText().toString();
        } else {
            name = "";
        }
        if (TextUtils.isEmpty(name)) {
            name = user.getUserName();
        }

        if (!name.equals(user.getUserName())) {
            saveButton.setTextColor(getResources().getColor(R.color.c7));
            avatarUploader.updateName(name);
        }
        if (avatarChanged) {
            saveButton.setTextColor(getResources().getColor(R.color.c7));
            avatarUploader.uploadAvatar(newAvatarUri, name.trim());
        } else if (avatarUploader.isProcessing()) {
            avatarUploader.stopProcessing();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK is ignored, including a cancelled camera or album pick.
        if (resultCode != RESULT_OK) {
            return;
        }

        // Codes 0 and 1 are passed on to AccountEditor; code 13 marks the avatar changed and reads
        // the picked path.
        if (requestCode == 0 || requestCode == 1) {
            avatarUploader.handleActivityResult(requestCode, resultCode, data);
        }

        if (requestCode == 13) {
            avatarChanged = true;
            onAvatarSelected();
        }
    }

    /**
     * Shows the new picture and turns the save button c7 only when AccountEditor returns a
     * non-null path.
     */
    public void onAvatarSelected() {

        newAvatarUri = avatarUploader.getAvatarPath();
        if (newAvatarUri != null) {
            avatarChanged = true;
            saveButton.setTextColor(getResources().getColor(R.color.c7));
            GlideImageLoader.loadWithOptions(getApplicationContext(), avatarUploader.getAvatarPath(), avatarView,
                    R.drawable.headportrait_loading, true);
        }

    }

    @Override
    public void onCameraSelected() {
        avatarUploader.openCamera();
    }

    @Override
    public void onAlbumSelected() {
        avatarUploader.openAlbum();
    }

    @Override
    public void onDialogDone(String newName) {
        closeActivity();
    }

    /**
     * Back first stops a running AccountEditor job. Only when nothing is running does it prompt or
     * close, as cancel does. It returns false for every key, so the event is not marked as handled
     * here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        String name = nameEditText.getText().toString();
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (avatarUploader.isProcessing()) {
                avatarUploader.stopProcessing();
            } else if (confirmDialog != null && (avatarChanged || !name.equals(user.getUserName()))) {
                confirmDialog.show(getFragmentManager(), "Discard Modify");
            } else {
                closeActivity();
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Ignores the given animations and always uses the short slide in and slide out from the
     * bottom.
     */
    @Override
    public void overrideTransition(int mEnterAnimation, int mExitAnimation) {
        super.overrideTransition(R.anim.slide_in_from_bottom_with_short_time,
                R.anim.slide_out_to_bottom_with_short_time);
    }

}
