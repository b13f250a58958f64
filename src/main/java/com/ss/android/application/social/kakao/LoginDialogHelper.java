/*
 * Builds a Kakao login-method picker. getAuthTypes takes the auth types this device supports,
 * keeps those the SDK session config allows and guarantees at least one. buildLoginItems turns
 * them into display items in a fixed order, and createAdapter renders each item as an icon and a
 * title. createDialog puts the list in a dialog in which a row click opens the current session
 * with that item's type; createLoginDialog chains these steps. The context must be an Activity,
 * because login casts it.
 */
package com.ss.android.application.social.kakao;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.kakao.auth.AuthType;
import com.kakao.auth.KakaoSDK;
import com.kakao.auth.Session;
import com.kakao.usermgmt.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Kakao 授权界面帮助代码
 */
public class LoginDialogHelper {
  private Context context;

  /**
   * Pass an Activity: the adapter only needs a Context, but login casts to Activity and would
   * throw on any other context.
   */
  public LoginDialogHelper(Context context) {
    this.context = context;
  }

  static class LoginItem {
    final int titleRes;
    public final int iconRes;
    final int ttsRes;
    final AuthType authType;

    LoginItem(int titleRes, Integer iconRes, int ttsRes, AuthType authType) {
      this.titleRes = titleRes;
      this.iconRes = iconRes;
      this.ttsRes = ttsRes;
      this.authType = authType;
    }
  }

  /**
   * Example: KakaoTalk is installed, Story is not, and the config is [KAKAO_LOGIN_ALL].
   * Availability gives [KAKAO_TALK, KAKAO_TALK_ONLY, KAKAO_ACCOUNT], and everything is allowed.
   * KAKAO_TALK_ONLY is then dropped, leaving [KAKAO_TALK, KAKAO_ACCOUNT]. If the config were only
   * [KAKAO_STORY], retainAll would empty the list, and the fallback below would return
   * [KAKAO_ACCOUNT].
   */
  public List<AuthType> getAuthTypes() {
    final List<AuthType> availableTypes = new ArrayList<>();
    if (Session.getCurrentSession().getAuthCodeManager().isTalkLoginAvailable()) {
      availableTypes.add(AuthType.KAKAO_TALK);
      availableTypes.add(AuthType.KAKAO_TALK_ONLY);
    }
    if (Session.getCurrentSession().getAuthCodeManager().isStoryLoginAvailable()) {
      availableTypes.add(AuthType.KAKAO_STORY);
    }
    availableTypes.add(AuthType.KAKAO_ACCOUNT);

    AuthType[] allowedTypes = KakaoSDK.getAdapter().getSessionConfig().getAuthTypes();
    if (allowedTypes == null
        || allowedTypes.length == 0
        || (allowedTypes.length == 1 && allowedTypes[0] == AuthType.KAKAO_LOGIN_ALL)) {
      // A null or empty config, or one holding only KAKAO_LOGIN_ALL, means no restriction, so
      // every enum value is allowed.
      allowedTypes = AuthType.values();
    }
    availableTypes.retainAll(Arrays.asList(allowedTypes));
    if (availableTypes.contains(AuthType.KAKAO_TALK) && availableTypes.contains(
        AuthType.KAKAO_TALK_ONLY)) {
      // Both types would show the same title and icon, so only KAKAO_TALK is kept when both
      // survive filtering.
      availableTypes.remove(AuthType.KAKAO_TALK_ONLY);
    }
    if (availableTypes.size() == 0) {
      // The picker never comes up empty; account login is the fallback even when the config
      // forbade it.
      availableTypes.add(AuthType.KAKAO_ACCOUNT);
    }

    return availableTypes;
  }

  /**
   * The order comes from these checks, not from the input list. Types other than these four
   * produce no item, and an empty list gives an empty array.
   */
  public LoginItem[] buildLoginItems(List<AuthType> types) {
    final List<LoginItem> items = new ArrayList<>();
    if (types.contains(AuthType.KAKAO_TALK)) {
      items.add(new LoginItem(R.string.com_kakao_kakaotalk_account, R.drawable.talk,
          R.string.com_kakao_kakaotalk_account_tts, AuthType.KAKAO_TALK));
    }
    if (types.contains(AuthType.KAKAO_TALK_ONLY)) {
      items.add(new LoginItem(R.string.com_kakao_kakaotalk_account, R.drawable.talk,
          R.string.com_kakao_kakaotalk_account_tts, AuthType.KAKAO_TALK_ONLY));
    }
    if (types.contains(AuthType.KAKAO_STORY)) {
      items.add(new LoginItem(R.string.com_kakao_kakaostory_account, R.drawable.story,
          R.string.com_kakao_kakaostory_account_tts, AuthType.KAKAO_STORY));
    }
    if (types.contains(AuthType.KAKAO_ACCOUNT)) {
      items.add(new LoginItem(R.string.com_kakao_other_kakaoaccount, R.drawable.account,
          R.string.com_kakao_other_kakaoaccount_tts, AuthType.KAKAO_ACCOUNT));
    }
    return items.toArray(new LoginItem[0]);
  }

  public ListAdapter createAdapter(final LoginItem[] items) {
    return new ArrayAdapter<LoginItem>(context, android.R.layout.select_dialog_item,
        android.R.id.text1, items) {
      @Override public View getView(int position, View convertView, ViewGroup parent) {
        // The list recycles row views, so the layout is inflated only when there is no view to
        // reuse. Icon and text are always reset below.
        if (convertView == null) {
          LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
              Context.LAYOUT_INFLATER_SERVICE);
          convertView = inflater.inflate(R.layout.layout_login_item, parent, false);
        }
        ImageView login_method_icon = (ImageView) convertView.findViewById(R.id.login_method_icon);
        // The theme-aware getDrawable overload exists from API 21 onwards; older devices use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          login_method_icon.setImageDrawable(
              context.getResources().getDrawable(items[position].iconRes, getContext().getTheme()));
        } else {
          login_method_icon.setImageDrawable(
              context.getResources().getDrawable(items[position].iconRes));
        }
        TextView textView = (TextView) convertView.findViewById(R.id.login_method_text);
        textView.setText(items[position].titleRes);
        return convertView;
      }
    };
  }

  public Dialog createLoginDialog() {
    LoginItem[] items = buildLoginItems(this.getAuthTypes());
    return createDialog(items, createAdapter(items));
  }

  public Dialog createDialog(final LoginItem[] items, ListAdapter adapter) {
    final Dialog dialog = new Dialog(context, R.style.LoginDialog);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(R.layout.layout_login_dialog);
    if (dialog.getWindow() != null) {
      dialog.getWindow().setGravity(Gravity.CENTER);
    }
    ListView listView = (ListView) dialog.findViewById(R.id.login_list_view);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the same items array the adapter was built from, so the row and the
        // auth type match.
        AuthType type = items[position].authType;
        if (type != null) {
          login(type);
        }
        // The dialog closes after a row click whether or not a login was started.
        dialog.dismiss();
      }
    });
    Button login_close_button = (Button) dialog.findViewById(R.id.login_close_button);
    login_close_button.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        dialog.dismiss();
      }
    });
    return dialog;
  }

  public void login(AuthType type) {
    // The result returns to this activity's onActivityResult, which must hand it to the session's
    // handleActivityResult, as KakaoLoginActivity does.
    Session.getCurrentSession().open(type, (Activity) context);
  }
}
