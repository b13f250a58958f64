/*
 * Two constant sets of lowercase locale codes written as language_region, with the Chinese
 * variants written as zh-hant_region. Each set is filled once by the instance initializer of an
 * anonymous HashSet subclass; as interface fields they are public, static and final, but the sets
 * themselves can still be changed.
 */
package com.ss.android.utils.app.locale;

import java.util.HashSet;
import java.util.Set;

public interface LocaleCodes {

    /**
     * Holds 31 codes; HashSet.contains matches strings exactly, so "en_us" is found but "en-US" is
     * not.
     */
    Set<String> ASIAN_LOCALES = new HashSet<String>() {
        {
            add("bg_bg");
            add("cs_cz");
            add("da_dk");
            add("de_ch");
            add("de_de");

            add("de_at");
            add("en_us");
            add("en_au");

            add("en_wd");
            add("en_gb");
            add("en_ca");

            add("es_es");
            add("es_mx");
            add("es_lm");

            add("fr_ch");
            add("fr_fr");
            add("hr_hr");

            add("hu_hu");
            add("it_it");
            add("ja_jp");

            add("nl_nl");
            add("no_no");
            add("pl_pl");

            add("pt_br");
            add("ro_ro");

            add("ru_ru");
            add("ru_ua");
            add("sv_se");

            add("sk_sk");
            add("sr_rs");
            add("sl_si");
        }
    };

    /**
     * Holds 15 codes, none of which also appears in the set above.
     */
    Set<String> WESTERN_LOCALES = new HashSet<String>() {
        {
            add("ar_sa");
            add("ar_ab");
            add("en_my");

            add("en_sg");
            add("en_in");
            add("hi_in");

            add("in_id");
            add("ko_kr");
            add("ta_in");

            add("th_th");
            add("tr_tr");
            add("vi_vn");

            add("zh_cn");
            add("zh-hant_tw");
            add("zh-hant_hk");
        }
    };

}
