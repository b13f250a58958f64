package com.ss.android.buzz

import android.annotation.SuppressLint
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.ss.android.buzz.feed.animation.WhatsAppAnimationStrategy.WhatsAppAnimationSetting
import com.ss.android.framework.sharedpref.MultiProcessSharedPrefModel

/**
 * The buzz settings that the app's config response hands down (AppData saves them in one bulk
 * edit), read back by the share, feed and login code.
 */
@SuppressLint("StaticFieldLeak")
object BuzzSharedPrefs : MultiProcessSharedPrefModel() {

    /**
     * This name is the key to the stored file; renaming it loses every saved setting.
     */
    override fun getPrefName(): String = "___buzz_shared_prefs"

    /**
     * With version 0 and an empty onMigrate, no stored value is converted.
     */
    override fun getMigrationVersion(): Int = 0

    override fun onMigrate(version: Int) {
    }

    /** Settings of the feed card prefetch, kept as the server sends them. */
    class CardPrefetchConfig

    /** Settings of the lucky draw entry, kept as the server sends them. */
    class LuckyDrawConfig

    /** Settings of the publish icon, kept as the server sends them. */
    class PublishIconConfig

    /** The apk offered for silent download and sharing; only an enabled one with a url is used. */
    class ApkDownloadConfig(
        @SerializedName("enable") val enable: Boolean? = null,
        @SerializedName("apk_url") val apkUrl: String? = null,
        @SerializedName("apk_version") val apkVersion: Int? = null
    )

    /**
     * Passes a ready TypeToken to the preference; the anonymous subclass keeps generic types such
     * as List<String> that erasure would otherwise lose.
     */
    private class Token<T>(private val token: TypeToken<T>) : MultiProcessSharedPrefModel.Lazy<TypeToken<T>>() {
        override fun create(): TypeToken<T> = token
    }

    val launchWhenFirstLaunch = BooleanPreference("launch_when_first_launch", true)

    private val whatsAppIconAnimationStrategy = JsonPreference("whats_app_icon_animation_strategy",
        WhatsAppAnimationSetting(), Token(object : TypeToken<WhatsAppAnimationSetting>() {}))

    fun getWhatsAppIconAnimationStrategy(): JsonPreference<WhatsAppAnimationSetting> = whatsAppIconAnimationStrategy

    val shareApkName = StringPreference("share_apk_name", "")

    val feedImgPreloadEnable = BooleanPreference("buzz_feed_image_preload", false)

    val feedPrefetchSetting = JsonPreference("buzz_feed_card_prefetch", CardPrefetchConfig(),
        Token(object : TypeToken<CardPrefetchConfig>() {}))

    val luckyDrawConfig = JsonPreference("lucky_draw_config", LuckyDrawConfig(),
        Token(object : TypeToken<LuckyDrawConfig>() {}))

    val thumbnailEnable = BooleanPreference("buzz_thumbnail_load", false)

    val shareBannerCellSwitcher = BooleanPreference("share_banner_cell_switcher", false)

    /**
     * Type arguments are written out because emptyList() alone gives no element type to infer.
     */
    val kolRecommendLanguageList = JsonPreference<List<String>, List<String>>("kol_recommend_language_list", emptyList(),
        Token(object : TypeToken<List<String>>() {}))

    val showFollowTabBadge = BooleanPreference("show_follow_tab_badge", false)

    val loginStyle = IntPreference("buzz_login_style", 0)

    /**
     * 0f until the config response sets a value.
     */
    val impressionMinVisibilityPercent = PrefFloat("impression_min_visibility_percent", 0f)

    val apkDownloadConfig = JsonPreference("apk_download_config", ApkDownloadConfig(),
        Token(object : TypeToken<ApkDownloadConfig>() {}))

    /**
     * Every edit made in the callback goes through one bulk edit, as AppData's save of the config
     * response does.
     */
    fun bulkUpdate(callback: (BulkEdit) -> Unit) {
        bulk(BulkAction { editor -> callback.invoke(editor) })
    }
}
