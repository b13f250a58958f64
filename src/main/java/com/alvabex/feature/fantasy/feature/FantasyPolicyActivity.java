/*
 * Shows the user agreement screen and, once the user agrees, opens the main game screen. onCreate
 * turns the URL spans of a resource string into PolicyLinkSpan links, which map a short key to a
 * privacy, terms or rules address and open it through the account service as an in-app webview
 * URI. Agreeing forwards the incoming intent to FantasyActivity, notifies the agreement callback,
 * turns the policyEnabled flag off and finishes. Closing or pressing back only finishes and logs a
 * cancel result.
 */
package com.alvabex.feature.fantasy.feature;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.alvabex.feature.fantasy.FantasyActivity;
import com.alvabex.feature.fantasy.R;
import com.alvabex.feature.fantasy.base.AbsFantasyActivity;
import com.alvabex.feature.fantasy.config.FantasyConfig;
import com.alvabex.feature.fantasy.depend.AccountService;
import com.alvabex.feature.fantasy.depend.AgreementCallback;
import com.alvabex.feature.fantasy.depend.AppInfoProvider;
import com.alvabex.feature.fantasy.depend.DependManager;
import com.alvabex.feature.fantasy.utils.EventTracker;
import com.alvabex.feature.fantasy.config.UrlConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>用户协议activity </p>
 */

public class FantasyPolicyActivity extends AbsFantasyActivity implements View.OnClickListener {

  /**
   * Adds FLAG_ACTIVITY_NEW_TASK when the context is not an Activity, because Android requires a
   * new task when starting an activity from such a context. Always returns true.
   */
  public static boolean launch(Context context) {
    Intent intent = new Intent(context, FantasyPolicyActivity.class);
    boolean isActivity = context instanceof Activity;
    if (!isActivity) {
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    context.startActivity(intent);
    return true;
  }

  @Override
  @SuppressLint("SetJavaScriptEnabled")
  protected void onCreate(Bundle savedInstanceState) {
    // Set before super.onCreate so the value is already in place while the base class's onCreate
    // runs.
    setTransitionStyle(1025);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.fantasy_activity_policy);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


    findViewById(R.id.close_button).setOnClickListener(this);
    findViewById(R.id.agree_button).setOnClickListener(this);

    TextView linkView = (TextView) findViewById(R.id.agreement_link);
    // The cast requires the resource to be styled text; its URLSpans carry short keys rather than
    // addresses, and PolicyLinkSpan resolves those keys.
    final SpannedString spanned = (SpannedString) getText(R.string.fantasy_policy_link_text);

    SpannableString spannableString = SpannableString.valueOf(spanned);
    URLSpan[] urlSpans = spanned.getSpans(0, spannableString.length() - 1, URLSpan.class);
    // Each URLSpan found in the resource text gets a PolicyLinkSpan over the same start and end,
    // so a tap on that range runs the custom handler.
    for (URLSpan span : urlSpans) {
      int start = spanned.getSpanStart(span);
      int end = spanned.getSpanEnd(span);
      spannableString.setSpan(new PolicyLinkSpan(span.getURL()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    linkView.setText(spannableString);
    // LinkMovementMethod is needed for clickable spans to receive taps; the transparent highlight
    // color hides the press highlight.
    linkView.setMovementMethod(LinkMovementMethod.getInstance());
    linkView.setHighlightColor(Color.TRANSPARENT);

    EventTracker.onEvent("user_agreement_page_show");
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (R.id.close_button == id) {
      finish();

      try {
        JSONObject args = new JSONObject();
        args.put("result", "cancel");
        EventTracker.onEvent("user_agreement_page_click", args);
      } catch (JSONException e) {

      }
    } else if (R.id.agree_button == id) {

      // Copying the incoming intent keeps its extras and data for FantasyActivity; only the target
      // class changes.
      Intent intent = new Intent(getIntent());
      intent.setClass(this, FantasyActivity.class);
      startActivity(intent);

      // The host app is told about the agreement only when it has registered a callback.
      AgreementCallback agreementCallback = DependManager.getAgreementCallback();
      if (null != agreementCallback) {
        agreementCallback.onAgreed();
      }

      FantasyConfig.getInstance().policyEnabled.set(false);
      finish();


      try {
        JSONObject args = new JSONObject();
        args.put("result", "agree");
        EventTracker.onEvent("user_agreement_page_click", args);
      } catch (JSONException e) {

      }
    } else if (R.id.agreement_link == id) {
      DependManager.getAccountService().openUri(this, Uri.parse(UrlConfig.getAgreementUrl()));
    }
  }

  /**
   * Back finishes the screen like the close button does and logs the same cancel result.
   */
  @Override
  public void onBackPressed() {
    super.onBackPressed();
    try {
      JSONObject args = new JSONObject();
      args.put("result", "cancel");
      EventTracker.onEvent("user_agreement_page_click", args);
    } catch (JSONException e) {

    }
  }

  /**
   * Stands in for a resource URLSpan, keeping that span's URL text as a lookup key.
   */
  private class PolicyLinkSpan extends ClickableSpan {

    String url;

    public PolicyLinkSpan(String url) {
      this.url = url;
    }

    @Override
    public void onClick(View widget) {
      String url = null;
      // Keys other than privacy, terms and rules leave url null, and the tap then does nothing.
      switch (this.url) {
        case "privacy":
          url = UrlConfig.getPrivacyUrl().toString();
          break;
        case "terms":
          url = UrlConfig.getTermsUrl().toString();
          break;
        case "rules":
          url = UrlConfig.getRulesUrl().toString();
          break;
      }

      if (null == url) {
        return;
      }

      AccountService accountService = DependManager.getAccountService();
      AppInfoProvider appInfoProvider = DependManager.getAppInfoProvider();

      if (null != accountService && null != appInfoProvider) {
        final Uri.Builder builder = new Uri.Builder();
        builder.scheme("snssdk" + appInfoProvider.getAppId());
        builder.authority("webview");
        builder.appendQueryParameter("url", url);
        accountService.openUri(FantasyPolicyActivity.this, builder.build());
      }
    }
  }
}
