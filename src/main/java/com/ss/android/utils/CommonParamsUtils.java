/*
 * Adds the app's current locale to a URL builder as lowercase region and language query
 * parameters.
 */
package com.ss.android.utils;

import com.ss.android.application.app.core.AppData;
import com.ss.android.utils.app.LocaleUtils;
import com.ss.android.utils.app.UrlBuilder;

import java.util.Locale;

public class CommonParamsUtils {

  public static UrlBuilder addLocaleParams(UrlBuilder builder) {
    Locale currentLocale = AppData.getInstance().getCurrentLocale();
    // Both values come from the same locale. The builder is changed in place and also returned, so
    // calls can be chained.
    String lang = LocaleUtils.toLanguageCode(currentLocale).toLowerCase();
    builder.addParam("region", currentLocale.getCountry()
        .toLowerCase());
    builder.addParam("language", lang);
    return builder;
  }
}
