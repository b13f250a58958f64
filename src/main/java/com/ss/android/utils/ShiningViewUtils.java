/*
 * Turns an author's verification data into the badge shown on a ShiningView. JSON is parsed into
 * AuthorVerifyInfo, and its auth_type string is mapped to a UserType. That type then picks the
 * badge image, the shine effect and the view's visibility. When parsing fails, the fallback info
 * maps to COMMON, which hides the badge.
 */
package com.ss.android.utils;

import android.text.TextUtils;
import android.view.View;

import com.alvabex.buzzvideo.R;
import com.ss.android.coremodel.AuthorVerifyInfo;
import com.ss.android.uilib.base.ShiningView;

public class ShiningViewUtils {

  public static enum UserType {
    COMMON, VERIFIED, SUPERIOR, PUNCHLINE_CREATER;

    /**
     * Recognises the same codes as bindAuthInfo, but an unknown or empty code gives COMMON rather
     * than null.
     */
    public static UserType getInstFrom(String auth) {
      if (TextUtils.isEmpty(auth)) {
        return COMMON;
      } else if (auth.equals("10")) {
        return VERIFIED;
      } else if (auth.equals("11")) {
        return SUPERIOR;
      } else if (auth.equals("201")) {
        return PUNCHLINE_CREATER;
      } else {
        return COMMON;
      }
    }
  }

  public static AuthorVerifyInfo parseAuthorInfo(String authJson) {
    AuthorVerifyInfo VerifyInfo = null;
    try {
      // Any parse exception is swallowed, so malformed JSON and a null result both reach the
      // fallback below.
      VerifyInfo = GsonHolder.getGson().fromJson(authJson, AuthorVerifyInfo.class);
    } catch (Exception ex) {
    }

    if (VerifyInfo == null) {
      VerifyInfo = new AuthorVerifyInfo();
      // bindAuthInfo maps type "12" to COMMON, so input that cannot be parsed hides the badge.
      VerifyInfo.auth_type = "12";
    }

    return VerifyInfo;
  }

  public static void bindAuthJson(final ShiningView shiningView,
      String authJson) {
    bindAuthInfo(shiningView, parseAuthorInfo(authJson));
  }

  public static void bindAuthInfo(ShiningView shiningView,
      AuthorVerifyInfo verifyInfo) {

    String authType = verifyInfo != null ? verifyInfo.auth_type : "";
    // An empty code or "12" gives COMMON, and "10", "11" and "201" give the three badge types,
    // matched ignoring case. Any other code gives null, and applyUserType then leaves the view
    // exactly as it was.
    UserType userType = TextUtils.isEmpty(authType) ? UserType.COMMON
        : authType.equalsIgnoreCase("12") ? UserType.COMMON
            : authType.equalsIgnoreCase("10") ? UserType.VERIFIED
                : authType.equalsIgnoreCase("11") ? UserType.SUPERIOR
                    : authType.equalsIgnoreCase("201") ? UserType.PUNCHLINE_CREATER : null;

    applyUserType(shiningView, userType);
  }

  /**
   * 设置用户类型
   *
   * @param type 用户类型
   */
  private static void applyUserType(ShiningView shiningView, UserType type) {
    // A null type or a null view does nothing. Each visible case sets shine, image and visibility
    // together. COMMON turns shine off and hides the view but leaves its image unchanged.
    if (type != null && shiningView != null) {
      switch (type) {
        case VERIFIED:
          shiningView.setShiningEnabled(false);
          shiningView.setBackgroundImg(R.drawable.ic_picv_normal);
          shiningView.setVisibility(View.VISIBLE);
          break;
        case SUPERIOR:
          shiningView.setShiningEnabled(true);
          shiningView.setBackgroundImg(R.drawable.ic_picv_star);
          shiningView.setVisibility(View.VISIBLE);
          break;
        case PUNCHLINE_CREATER:
          shiningView.setShiningEnabled(false);
          shiningView.setBackgroundImg(R.drawable.punchline_creater);
          shiningView.setVisibility(View.VISIBLE);
          break;
        case COMMON:
        default:
          shiningView.setShiningEnabled(false);
          shiningView.setVisibility(View.GONE);
          break;
      }
    }
  }
}
