/*
 * Decides which Locale the app runs in and keeps the shared list of language keys the app may
 * offer. A lazily created single instance reads a LocaleProvider from LocaleManager when it is
 * built and seeds the static availableLocales list from the provider's aliases.
 * updateSupportedLocales can later narrow that list to the keys a server list also names.
 * resolveLocale prefers the saved "internal_language" key (or the provider's code when the config
 * is the default one), then falls back through getSystemLocale to a guess from region or language,
 * and finally to "en_us". attachContext must run before any path that reads preferences or the
 * device locale, because those paths use appContext.
 */
package com.ss.android.utils.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ss.android.framework.Singleton;
import com.ss.android.framework.locale.SettingLocaleEntity;
import com.ss.android.utils.app.locale.LocaleCodes;
import com.ss.android.utils.app.locale.LocaleManager;
import com.ss.android.utils.app.locale.LocaleProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class AppLocaleResolver implements LocaleCodes {

    /**
     * Fallback key list, read only by matchSupportedLocale when availableLocales is null.
     */
    private static String[] supportedLocales = new String[]{"en_us", "en_gb",
            "en_ca", "ja_jp", "pt_br", "in_id"};

    private Context appContext;

    private LocaleProvider localeConfig;

    /**
     * Static, so every instance shares it. loadConfig fills it from the provider aliases and
     * updateSupportedLocales replaces its contents; contains checks against it are case-sensitive.
     */
    private static List<String> availableLocales = new Vector<>();

    /**
     * Created lazily in updateSupportedLocales and stays null until a non-empty server list
     * arrives; getServerDisplayName copes with the null.
     */
    private static Map<String, String> displayNames;

    /**
     * app当前的语言key
     */
    private String currentLanguage;

    private static Singleton<AppLocaleResolver> instanceHolder
            = new Singleton<AppLocaleResolver>() {
        @Override
        protected AppLocaleResolver create() {
            return new AppLocaleResolver();
        }
    };

    public void attachContext(Context context) {
        // Keeps the application context rather than the caller's, so the singleton does not hold a
        // shorter-lived context.
        appContext = context.getApplicationContext();
    }

    private AppLocaleResolver() {
        loadConfig();
    }

    private void loadConfig() {
        localeConfig = LocaleManager.getInstance().getConfig();
        // Appends rather than replaces: the aliases join whatever the static list already holds.
        availableLocales.addAll(Arrays.asList(localeConfig.getAliases()));
    }

    public static AppLocaleResolver getInstance() {
        return instanceHolder.get();
    }

    public Locale resolveLocale() {
        String resolveLang;
        // With a non-default config the user's saved key wins. A missing preference yields "",
        // which fails validation and drops to getSystemLocale.
        if (!localeConfig.isDefault()) {
            // 不是默认配置，
            SharedPreferences sp = getPrefs(appContext);
            String localeCode = sp.getString("internal_language",
                    "");
            resolveLang = localeCode;
        } else {
            resolveLang = localeConfig.getCode();
        }
        // Only a valid "lang_region" key is cached in currentLanguage, so later getLocale calls
        // skip this lookup; results from getSystemLocale are not cached.
        if (LocaleUtils.isValidLocaleString(resolveLang)) {
            currentLanguage = resolveLang;
            return LocaleUtils.parseLocale(resolveLang);
        }
        return getSystemLocale();
    }

    public static Locale matchSupportedLocale(Locale locale) {
        // Returns the same locale when its key matches an available key ignoring case, otherwise
        // null; e.g. Locale("en","US") gives "en_US", which matches "en_us".
        final String language = LocaleUtils.localeToKey(locale);

        if (availableLocales == null) {
            availableLocales = new ArrayList<>();
            availableLocales.addAll(Arrays.asList(supportedLocales));
        }

        for (String sl : availableLocales) {
            if (language.equalsIgnoreCase(sl)) {
                return locale;
            }
        }
        return null;
    }

    public Locale getDefaultLocale() {
        String localeString = resolveLanguageCode(appContext);
        return LocaleUtils.parseLocale(localeString);
    }

    private String resolveLanguageCode(Context context) {
        String key = LocaleUtils.resolveLocaleKey(context);
        // The region or language guess is used only if the app offers it; e.g. a SIM region of
        // "jp" gives "ja_jp". Otherwise the provider's display name is returned as the key, and
        // "en_us" is the last resort.
        if (availableLocales.contains(key)) {
            return key;
        }
        if (!TextUtils.isEmpty(localeConfig.getDisplayName())) {
            return localeConfig.getDisplayName();
        }
        return "en_us";
    }

    public void updateSupportedLocales(List<SettingLocaleEntity> supportedLocales) {
        // The class lock serialises updates to the shared static fields. A null or empty list
        // changes nothing.
        synchronized (AppLocaleResolver.class) {
            if (supportedLocales != null && !supportedLocales.isEmpty()) {
                ArrayList<String> locales = new ArrayList<>();

                if (displayNames == null) {
                    displayNames = new ConcurrentHashMap<>();
                }
                if (availableLocales == null) {
                    availableLocales = new ArrayList<>();
                }

                for (SettingLocaleEntity locale : supportedLocales) {
                    // Rewrites "id" to "in" on the caller's own entity before its key is built,
                    // matching the "in" spelling used by keys such as "in_id".
                    if ("id".equalsIgnoreCase(locale.language)) {
                        locale.language = "in";
                    }

                    String localeStr = SettingLocaleEntity.toLocaleString(locale);

                    // An entry survives only if it is already offered, so the result is the
                    // overlap of both lists in server order.
                    if (availableLocales.contains(localeStr)) {
                        if (!TextUtils.isEmpty(localeStr)) {
                            locales.add(localeStr);
                            if (locale.display_name != null) {
                                displayNames.put(localeStr, locale.display_name);
                            }
                        }
                    }
                }

                // If nothing overlaps, the old list stays, so an update never empties it.
                if (locales.size() != 0) {
                    availableLocales.clear();
                    availableLocales.addAll(locales);
                }
            }
        }
    }

    /**
     * 返回当前用户所选择的语言
     */
    public Locale getLocale() {
        // Uses the cached key when it is valid, otherwise runs the full resolveLocale lookup
        // again.
        if (LocaleUtils.isValidLocaleString(currentLanguage)) {
            return LocaleUtils.parseLocale(currentLanguage);
        }
        return resolveLocale();
    }

    public Locale getSystemLocale() {
         String regionCode = LocaleUtils.getRegionCode(appContext);
         String language = LocaleUtils.getDeviceLanguage(appContext);

        // Pairs the device language with the SIM, network or device region, e.g. "ja" and "jp"
        // become ja_JP; a pair with no match falls to getDefaultLocale.
        Locale l = matchSupportedLocale(new Locale(language, regionCode));
        if (l == null) {
            l = getDefaultLocale();
        }
        return l;
    }

    /**
     * 应用当前语言的keycode
     */
    public String getCurrentLanguage() {
        return this.currentLanguage;
    }

    public void setCurrentLanguage(String language) {
        this.currentLanguage = language;
    }

    private SharedPreferences getPrefs(Context ctx) {
        // Mode 0 is Context.MODE_PRIVATE.
        return ctx.getSharedPreferences("app_setting", 0);
    }

    /** The language keys the app offers now, e.g. "en_us". */
    public static String[] getAvailableLocales() {
        return availableLocales.toArray(new String[0]);
    }

    /** The name the server gave a language key, or null. */
    public static String getServerDisplayName(String key) {
        return displayNames == null || key == null ? null : displayNames.get(key);
    }

    public boolean isSupportedLanguage(String language) {
        // Only the argument is lower-cased, so "EN_US" finds a stored "en_us" but not a stored
        // "en_US".
        return language != null && availableLocales.contains(language.toLowerCase());
    }
}
