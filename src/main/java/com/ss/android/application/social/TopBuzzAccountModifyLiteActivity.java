/*
 * Shows a bottom-sheet screen where the signed-in user edits their display name and avatar, then
 * saves both through the presenter. open() registers a one-shot result listener on the caller and
 * launches the screen for result. initViews wires the controls, and initData fills them from
 * SocialAccountManager. A crop result marks the screen as being in edit mode. save() decides
 * whether to close or to hand a UserProfileInfo to the presenter, which reports back through
 * showProgress, finishEditing and setLoading. Every exit goes through dismiss(), so a click event
 * with the name and avatar change flags is reported before finish().
 */
package com.ss.android.application.social;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.crashlytics.android.Crashlytics;
import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.glide.GlideImageLoader2;
import com.ss.android.application.app.guide.GuideSharedPrefs;
import com.ss.android.application.article.comment.CommentRootView;
import com.ss.android.application.social.account.delegate.sso.SsoUrlConfig;
import com.ss.android.application.social.account.profile.model.UserProfileInfo;
import com.ss.android.application.social.account.profile.presenter.AccountModifyContract;
import com.ss.android.application.social.account.profile.presenter.AccountModifyPresenter;
import com.ss.android.application.social.account.profile.view.AbsAccountModifyActivity;
import com.ss.android.application.social.account.profile.view.PicPickDialog;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.StatEventParams;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.base.SSTextView;
import com.ss.android.uilib.base.page.ActivityResultHost;
import com.ss.android.uilib.util.StatusBarUtils;

public class TopBuzzAccountModifyLiteActivity extends AbsAccountModifyActivity implements AccountModifyContract.View2 {
  private TextView saveView;
  private SSImageView avatarView;
  private EditText nameEdit;
  private String enterFrom;
  private ProgressDialog progressDialog;
  SocialAccountManager accountManager;
  private PicPickDialog picPickDialog;
  private AccountModifyContract.Presenter presenter;
  /**
   * The close button, the back key and a drag-dismiss all report "dismiss". The avatar image and
   * the "change" text both open the same picker.
   */
  private View.OnClickListener clickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.modify_proxy_activity_close:
          dismiss("dismiss");
          break;
        case R.id.modify_proxy_activity_clear:
          clearName();
          break;
        case R.id.modify_proxy_activity_save:
          save();
          break;
        case R.id.modify_proxy_activity_change_avatar:
        case R.id.modify_proxy_activity_avatar:
          showAvatarPicker();
          break;
        default:
            break;
      }
    }
  };

  /**
   * Does nothing but log to Crashlytics if the activity is not an ActivityResultHost, so the
   * listener is then never called.
   */
  public static void open(Activity activity, String enterFrom, ModifyResultListener listener) {
    if (!(activity instanceof ActivityResultHost)) {
      Crashlytics.logException(new Exception("activity is not instanceof TopBuzzAccountModifyLiteActivity"));
      return;
    }
    // Notifies the caller once this screen returns, then unregisters itself.
    final ActivityResultHost.ActivityResultListener resultListener = new ActivityResultHost.ActivityResultListener() {
      @Override
      public boolean onActivityResult(int requestCode,int resultCode,Intent data) {
        // Reacts only to this screen's request code and calls dismissComment whatever the result
        // code is. Returning true consumes the result, and removing itself means it fires once per
        // launch.
        if (requestCode == 255){
          if (listener != null) {
            listener.dismissComment();
          }
          ((ActivityResultHost) activity).removeActivityResultListener(this);
          return true;
        }
        return false;
      }
    };
    ((ActivityResultHost) activity).addActivityResultListener(resultListener);
    // Saves the sign-in platform and user id to prefs before launching; the platform falls back to
    // "unknown" when there is no current account.
    SocialAccountManager manager = SocialAccountManager.getInstance();
    SignInEvent event= new SignInEvent();
    event.platform = manager.getCurrentAccount() != null ? manager.getCurrentAccount().platformName : "unknown";
    event.userid = manager.getUserId();
    GuideSharedPrefs.getInstance().modifyProfileDialog.setValue(event);
    Intent intent = new Intent(activity, TopBuzzAccountModifyLiteActivity.class);
    intent.putExtra("enter_from", enterFrom);
    activity.startActivityForResult(intent, 255);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    CommentRootView rootView = (CommentRootView)findViewById(R.id.root_view);
    StatusBarUtils.setupStatusBar(this);
    overridePendingTransition(R.anim.card_slide_in_from_bottom, 0);
    presenter = new AccountModifyPresenter(this);
    // Top padding equal to the status bar height keeps the content below the status bar.
    rootView.setPadding(0, StatusBarUtils.getStatusBarHeight(getBaseContext()), 0, 0);
    rootView.setInterceptClickListener(new CommentRootView.InterceptClickListener() {
      @Override
      public boolean onClick(View view) {
        return false;
      }
    });
    rootView.setOnDragListener(new CommentRootView.DragListener() {
      @Override
      public boolean canStartDrag(View view) {
        // A drag may start only while the activity is resumed.
        return getResumed();
      }

      @Override
      public void onDragDismissed(View view) {
        dismiss("dismiss");
        // Called after dismiss(), this replaces the slide-out animation set in finish() with no
        // animation.
        overridePendingTransition(0, 0);
      }
    });
    picPickDialog = PicPickDialog.newInstance();
    // initData reads nameEdit and avatarView, so initViews must already have set them by this
    // point.
    initData();
  }

  @Override
  public void initViews() {
    nameEdit = findViewById(R.id.modify_proxy_activity_edit_name);
    avatarView = findViewById(R.id.modify_proxy_activity_avatar);
    saveView = findViewById(R.id.modify_proxy_activity_save);
    SSTextView changeText = findViewById(R.id.modify_proxy_activity_change_avatar);
    SSImageView closeImg = findViewById(R.id.modify_proxy_activity_close);
    SSImageView clearImag = findViewById(R.id.modify_proxy_activity_clear);
    // One dialog is shared by showProgress, finishEditing and setLoading.
    progressDialog = new ProgressDialog(getActivity());
    avatarView.setOnClickListener(clickListener);
    saveView.setOnClickListener(clickListener);
    changeText.setOnClickListener(clickListener);
    closeImg.setOnClickListener(clickListener);
    clearImag.setOnClickListener(clickListener);
    nameEdit.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      // The toast is created once and reused, so repeated over-long input shows the same toast
      // again.
      private Toast toast;

      @Override
      @SuppressLint("ShowToast")
      public void afterTextChanged(Editable s) {
        if(s == null) {
          return;
        }
        // Caps the name at 25 characters. For example, pasting 30 characters deletes characters 25
        // to 29 and puts the cursor at 25, the new end.
        if (s.length() > 25) {
          if (toast == null) {
            toast =
                Toast.makeText(getActivity(), R.string.account_length_name_input_too_more_tip, Toast.LENGTH_SHORT);
          }
          toast.show();
          s.delete(25, s.length());
          nameEdit.setSelection(25);
        }
        // The save button's background only signals state. An empty name still reaches save(),
        // which then returns without saving.
        if (s.length() == 0) {
          saveView.setBackgroundResource(R.drawable.modify_save_unselect_bg);
        } else {
          saveView.setBackgroundResource(R.drawable.modify_save_select_bg);
        }
      }
    });
  }

  private void initData() {
    accountManager = SocialAccountManager.getInstance();
    // A missing or empty "enter_from" extra becomes "unknown"; it is reported as the event
    // position.
    enterFrom = getIntent().getStringExtra("enter_from");
    if (TextUtils.isEmpty(enterFrom)) {
      enterFrom = "unknown";
    }
    String userName = getName();
    nameEdit.setText(userName);
    // Puts the cursor after the current name. The hint shows the old name once the field is
    // cleared.
    nameEdit.setSelection(userName.length());
    nameEdit.setHint(userName);
    nameEdit.setHintTextColor(getResources().getColor(R.color.C3_test));
    VectorDrawableCompat vectorDrawable = VectorDrawableCompat.create(getResources(), R.drawable.vector_pic_face, null);
    GlideImageLoader2.loadAvatar(getBaseContext(), getAvatarUrl(), avatarView, vectorDrawable);
  }

  @Override
  public void finish() {
    super.finish();
    overridePendingTransition(0, R.anim.card_slide_out_to_bottom);
  }

  @Override
  public void onCropResult() {
    // Refills an emptied name field with the stored name, so an avatar-only change can still be
    // saved.
    if (TextUtils.isEmpty(nameEdit.getText())) {
      nameEdit.setText(getName());
    }
    VectorDrawableCompat drawable = VectorDrawableCompat.create(getResources(), R.drawable.vector_pic_face, null);
    // Previews the cropped local file in place of the remote avatar, and marks save as enabled.
    GlideImageLoader2.loadLocalAvatar(getBaseContext(), getCropImageFile().getAbsoluteFile(), avatarView, drawable, true);
    saveView.setBackgroundResource(R.drawable.modify_save_select_bg);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back is consumed here and routed through dismiss() so that it is reported.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      dismiss("dismiss");
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  private void dismiss(String clickBy) {
    reportClickEvent(clickBy);
    finish();
  }

  private void clearName() {
    if (nameEdit != null) {
      nameEdit.setText("");
    }
  }

  private void save() {
    // With neither a new name nor a cropped avatar there is nothing to send, so save just closes.
    if (!isNameChanged() && !isEditMode()) {
      dismiss("dismiss");
      return;
    }
    // A blank or all-space name stops the save with no message. The untrimmed text is what gets
    // sent otherwise.
    if (TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
      return;
    }

      String avatarUrl = getAvatarUrl();
    // Uses the cropped file's path when an avatar was cropped and the file exists; otherwise it
    // resends the current avatar URL.
    String path = isEditMode() && getCropImageFile() != null ? getCropImageFile().getAbsolutePath() : avatarUrl;
    presenter.saveData(new UserProfileInfo(nameEdit.getText().toString(),
        path,SocialAccountManager.getInstance().getUserDescription(),
        SsoUrlConfig.getInstance().getUpdateUserInfoUrl(),""));
  }

  private void showAvatarPicker() {
    picPickDialog.setListener(new PicPickDialog.PickListener() {
      @Override
      public void onCameraSelected() {
        // Each choice retries a pending request with its own code; the camera and gallery codes
        // differ.
        retryPendingRequest(1008);
      }

      @Override
      public void onGallerySelected() {
        retryPendingRequest(1009);
      }
    });
    picPickDialog.show(getFragmentManager(), "choose photo");
  }

  private void reportClickEvent(String clickby) {
    StatEventParams.UserPortraitNameChangeClickEvent clickEvent = new StatEventParams
        .UserPortraitNameChangeClickEvent();
    // Flags are 1 or 0. For example, cropping an avatar and keeping the name gives isChangeAvatar
    // 1 and isChangeName 0.
    clickEvent.isChangeAvatar = isEditMode() ? 1 : 0;
    clickEvent.isChangeName = isNameChanged() ? 1 : 0;
    clickEvent.clickby = clickby;
    clickEvent.position = enterFrom;
    EventReporter.reportEvent(clickEvent);
  }

  private boolean isNameChanged() {
    // Compares with the stored name, so clearing the field counts as a change.
    return !TextUtils.equals(nameEdit.getText().toString(), getName());
  }

  @Override
  public String getDescription() {
    return SocialAccountManager.getInstance().getUserDescription();
  }

  @Override
  public String getAvatarUrl() {
    return SocialAccountManager.getInstance().getAvatarUrl();
  }

  @Override
  public String getName() {
      return SocialAccountManager.getInstance().getUserName();
  }


  @Override
  public void setLoading(boolean isLoading) {
    // Only true is handled: the save finished, so the crop flag is reset, the account is refreshed
    // on resume and the screen closes with "done". False does nothing.
    if(isLoading) {
        progressDialog.dismiss();
        setCropped(false);
        SocialAccountManager.getInstance().refreshOnResume(this);
        dismiss("done");
      }
  }

  @Override
  public void showProgress() {
    progressDialog.show();
  }

  @Override
  public void finishEditing() {
      progressDialog.dismiss();
  }

  @Override
  public boolean isEditMode() {
    // Edit mode means an avatar crop is pending; setLoading(true) clears it after a save.
    return getCropped();
  }

  @Override
  public int getLayoutId() {
    return R.layout.modify_proxy_activity_venus;
  }

  @Override
  public Activity getActivity() {
    return this;
  }
}
