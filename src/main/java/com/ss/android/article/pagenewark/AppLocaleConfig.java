package com.ss.android.article.pagenewark;

import com.ss.android.utils.app.locale.LocaleProvider;

/**
 * The app's locale configuration: not a fixed locale, so the user's chosen language (saved by the
 * language setting) is read, else the system's; its aliases are the languages the app offers.
 */
public class AppLocaleConfig implements LocaleProvider {

    @Override
    public String getCode() {
        return "";
    }

    @Override
    public boolean isDefault() {
        return false;
    }

    @Override
    public String getDisplayName() {
        return "";
    }

    @Override
    public String[] getAliases() {
        // Aliases are lowercase language_region pairs joined by an underscore; a language is
        // offered by adding its pair here.
        return new String[]{"en_us", "en_gb", "en_ca", "ja_jp", "pt_br", "in_id"};
    }
}
