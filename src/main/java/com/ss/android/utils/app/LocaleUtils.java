/*
 * Converts between Locale objects and the "language_region" keys the app stores, and guesses a key
 * from the device. The region comes from the SIM, then the network, then the current locale's
 * country. resolveLocaleKey maps that region, or failing that the default language, to a fixed
 * key. Traditional Chinese for Taiwan and Hong Kong is keyed as "zh-Hant_…", and Indonesian keys
 * use "in". For any string that is not exactly two non-empty parts, parseLocale falls back to
 * AppLocaleResolver's system locale, so this class and the resolver call into each other.
 */
package com.ss.android.utils.app;

import android.content.Context;
import android.os.Build;
import android.os.LocaleList;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 * 语言工具类
 */
public class LocaleUtils {
    /**
     * Set from LocaleList.getDefault() when the class loads on API 24 and later, and replaceable
     * through setLocaleList. It stays null on older versions, where getCurrentLocale uses
     * Locale.getDefault().
     */
    private static  LocaleList localeList;

    static {
        if(Build.VERSION.SDK_INT >= 24) {
            localeList = LocaleList.getDefault();
        }
    }

    public static void setLocaleList(LocaleList newList){
        // A null argument is ignored and the previous list is kept.
        if(newList == null){
            return;
        }
        localeList = newList;
    }


    /**
     * code example: en_us  or  zh-CN_cn
     */
    public static Locale parseLocale(String code) {
        if (isValidLocaleString(code)) {
            String[] parts = code.split("_");
            // e.g. "zh-Hant_TW" becomes Locale("zh","TW","#Hant"), and "en_us" becomes
            // Locale("en","us"), whose country Locale upper-cases.
            if (parts[0].equalsIgnoreCase("zh-hant")) {
                return new Locale("zh", parts[1], "#Hant");
            } else {
                return new Locale(parts[0], parts[1]);
            }
        }
        return AppLocaleResolver.getInstance().getSystemLocale();
    }

    /**
     * code example: en_us  or  zh-CN_cn
     * 将Locale的key值转化为语言标识
     */
    public static String localeToKey(Locale locale) {
        String key;

        // Checks the toString form both with and without the "#Hant" script suffix that a
        // script-tagged locale prints.
        if (locale.toString().equalsIgnoreCase("zh_TW") ||
                locale.toString().equalsIgnoreCase("zh_TW_#Hant")) {
            key = "zh-Hant_TW";
            return key;
        }

        if (locale.toString().equalsIgnoreCase("zh_HK") ||
                locale.toString().equalsIgnoreCase("zh_HK_#Hant")) {
            key = "zh-Hant_HK";
            return key;
        }

        String language = locale.getLanguage();
        String country = locale.getCountry();

        // e.g. Locale("ja","JP") gives "ja_JP"; a locale with no country gives just "ja", which
        // isValidLocaleString rejects.
        StringBuilder code = new StringBuilder(language);
        if (!TextUtils.isEmpty(country)) {
            code.append("_").append(country);
        }
        return code.toString();
    }

    /**
     * 返回一个locale的语言
     * 对于香港、台湾区域的传统中文，返回 zh-Hant
     * 对于印度尼西亚，返回 id
     */
    public static String toLanguageCode(Locale locale) {
        String language;
        language = locale.getLanguage();
        // 印尼语言返回了in，修正为id
        if (locale.getLanguage().toLowerCase().equalsIgnoreCase("in")) {
            language = "id";
        }
        // 对于香港、台湾区域的传统中文，修正为 zh-Hant
        if (locale.getLanguage().toLowerCase().equalsIgnoreCase("zh") &&
                (locale.getCountry().equalsIgnoreCase("hk") || locale.getCountry().equalsIgnoreCase("tw"))) {
            language = "zh-Hant";
        }
        return language;
    }

    public static String getSimCountry(Context context) {
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSimCountryIso();
    }

    public static Locale getCurrentLocale(Context context){
        // The first entry of the stored list is the user's top preference.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && localeList != null && !localeList.isEmpty()) {
            return localeList.get(0);
        }
        return Locale.getDefault();
    }

    public static String resolveLocaleKey(Context context) {
        String locale = "";

        String region = getRegionCode(context);
        String language = Locale.getDefault().getLanguage();

        // Region wins over language, so a French-language device with a US SIM gets "en_us". The
        // region is lower-cased because the network path returns upper case.
        switch (region.toLowerCase()) {
            case "us":
                locale = "en_us";
                break;
            case "gb":
                locale = "en_gb";
                break;
            case "au":
                locale = "en_au";
                break;
            case "ca":
                locale = "en_ca";
                break;
            case "mx":
                locale = "es_mx";
                break;
            case "co":
                locale = "es_co";
                break;
            case "ar":
                locale = "es_ar";
                break;
            case "fr":
                locale = "fr_fr";
                break;
            case "de":
                locale = "de_de";
                break;
            case "it":
                locale = "it_it";
                break;
            case "jp":
                locale = "ja_jp";
                break;
            case "br":
                locale = "pt_br";
                break;
            case "ru":
                locale = "ru_ru";
                break;
            case "tw":
                locale =  "zh-hant_tw";
                break;
            case "kr":
                locale =  "ko_kr";
                break;
            case "in":
                locale =  "en_in";
                break;
            case "vn":
                locale =  "vi_vn";
                break;
            case "my":
                locale =  "ms_my";
                break;
            case "id":
                locale =  "in_id";
                break;
            case "th":
                locale =  "in_id";
                break;
            case "ph":
                locale =  "en_ph";
                break;
            default:
                break;
        }

        // The language fallback applies only when no region matched; e.g. Spanish in Spain gives
        // "es_mx". If both switches miss, the result is "".
        if (TextUtils.isEmpty(locale)) {
            switch (language.toLowerCase()) {
                case "en":
                    locale = "en_us";
                    break;
                case "es":
                    locale = "es_mx";
                    break;
                case "fr":
                    locale = "fr_fr";
                    break;
                case "de":
                    locale = "de_de";
                    break;
                case "it":
                    locale = "it_it";
                    break;
                case "ja":
                    locale = "ja_jp";
                    break;
                case "pt":
                    locale = "pt_br";
                    break;
                case "ru":
                    locale = "ru_ru";
                    break;
                case "zh":
                    locale = "zh-hant_tw";
                    break;
                case "ko":
                    locale = "ko_kr";
                    break;
                case "vi":
                    locale = "vi_vn";
                    break;
                case "ms":
                    locale = "ms_my";
                    break;
                case "id":
                    locale = "in_id";
                    break;
                case "th":
                    locale = "th_th";
                    break;
                case "in":
                    locale = "in_id";
                    break;
                case "fil":
                    locale = "en_ph";
                    break;
                default:
                    break;
            }
        }
        return locale;
    }

    public static String getDeviceCountry(Context context) {
        return getCurrentLocale(context).getCountry();
    }

    public static String getDeviceLanguage(Context context) {
        return getCurrentLocale(context).getLanguage();
    }

    /**
     * Requires exactly one underscore with text on both sides: "en_us" passes, while "en", "en_",
     * "_us" and "zh_TW_#Hant" fail.
     */
    public static boolean isValidLocaleString(String code) {
        if (TextUtils.isEmpty(code)) {
            return false;
        }
        String[] parts = code.split("_");
        if (parts.length != 2) {
            return false;
        } else if (TextUtils.isEmpty(parts[0])) {
            return false;
        } else if (TextUtils.isEmpty(parts[1])) {
            return false;
        }
        return true;
    }

    /**
     * Each source is tried only when the one before it is null or empty; the last source, the
     * locale's country, may itself be empty.
     */
    public static String getRegionCode(Context context) {
        String regionCode;
        regionCode = getSimCountry(context);
        if (!TextUtils.isEmpty(regionCode)) {
            return regionCode;
        }
        regionCode = getNetworkCountry(context);
        if (!TextUtils.isEmpty(regionCode)) {
            return regionCode;
        }
        return getDeviceCountry(context);
    }

    private static String getNetworkCountry(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // CDMA phones are skipped and get null, so getRegionCode falls through to the device
            // country.
            if (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                String countryCode = manager.getNetworkCountryIso();
                if (countryCode != null) {
                    return countryCode.toUpperCase(Locale.US);
                }
            }
        } catch (Exception e) {
        }
        // Any exception from the telephony calls also ends here and yields null.
        return null;
    }
}
