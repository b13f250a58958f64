/*
 * Maps a fixed set of login platform keys to per-platform resource IDs and applies those resources
 * to views. Seven PlatformConfig values are built once inside the singleton and gathered in
 * platformConfigs by key. Each setter checks the key with isPlatformSupported, looks up that key's
 * config, and applies one resource ID to the given view. An unknown key leaves the view as it was,
 * and an exception describing the failure is passed to CrashReporter instead of being thrown.
 */
package com.ss.android.application.social.utils

import android.view.View
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.alvabex.buzzvideo.R
import com.ss.android.framework.statistic.CrashReporter
import com.ss.android.uilib.base.SSImageView
import com.ss.android.uilib.base.SSTextView

/**
 * The private constructor makes the lazy instance below the only way to get a provider, so the
 * configs and the map are built once per process.
 */
class TopbuzzLoginPlatformProvider private constructor() {
    companion object {
        /**
         * Kotlin's default lazy is synchronized, so concurrent first calls still share a single
         * provider.
         */
        val instance by lazy { TopbuzzLoginPlatformProvider() }
    }

    private val facebookConfig = PlatformConfig(
            titleRes = R.string.ss_pname_facebook,
            backgroundRes = R.drawable.login_fb_btn_bg,
            iconRes = R.drawable.vector_login_fb,
            circleBackgroundRes = R.drawable.detail_action_item_bg_fb
    )
    private val twitterConfig = PlatformConfig(
            titleRes = R.string.ss_pname_twitter,
            backgroundRes = R.drawable.login_tw_btn_bg,
            iconRes = R.drawable.vector_login_tw,
            circleBackgroundRes = R.drawable.detail_action_item_bg_tw
    )
    /**
     * This sets textColorRes explicitly, as the kakaotalk config does; the other five configs fall
     * back to the PlatformConfig default.
     */
    private val googleConfig = PlatformConfig(
            titleRes = R.string.ss_pname_google,
            backgroundRes = R.drawable.login_google_btn_bg,
            iconRes = R.drawable.vector_login_google,
            textColorRes = R.color.C7_test,
            circleBackgroundRes = R.drawable.detail_action_item_bg_google
    )
    private val lineConfig = PlatformConfig(
            titleRes = R.string.ss_pname_line,
            backgroundRes = R.drawable.login_line_btn_bg,
            iconRes = R.drawable.vector_login_line,
            circleBackgroundRes = R.drawable.detail_action_item_bg_line
    )
    private val phoneConfig = PlatformConfig(
            titleRes = R.string.phone_num,
            backgroundRes = R.drawable.login_phone_btn_bg,
            iconRes = R.drawable.vector_login_phone,
            circleBackgroundRes = R.drawable.detail_action_item_bg_phone
    )
    private val emailConfig = PlatformConfig(
            titleRes = R.string.Email,
            backgroundRes = R.drawable.login_email_btn_bg,
            iconRes = R.drawable.vector_login_email,
            circleBackgroundRes = R.drawable.detail_action_item_bg_email
    )
    private val kakaotalkConfig = PlatformConfig(
        titleRes = R.string.ss_pname_kakao,
        backgroundRes = R.drawable.login_kakao_btn_bg,
        iconRes = R.drawable.vector_login_kakao,
        textColorRes = R.color.S5_kakao_test,
        circleBackgroundRes = R.drawable.detail_action_item_bg_kt
    )
    /**
     * Keys must match exactly and case-sensitively, so "Google" is reported as unsupported while
     * "google" is found.
     */
    private val platformConfigs = mapOf(
            "facebook" to facebookConfig,
            "twitter" to twitterConfig,
            "google" to googleConfig,
            "line" to lineConfig,
            "phone" to phoneConfig,
            "email" to emailConfig,
        "kakaotalk" to kakaotalkConfig
    )

    /**
     * Every setter calls this guard before indexing the map, so the !! after each lookup only runs
     * for a key that is present.
     */
    fun isPlatformSupported(platform: String) : Boolean {
        return platformConfigs.containsKey(platform)
    }

    fun setBackground(view: View, platform: String) {
        if (isPlatformSupported(platform)) {
            view.setBackgroundResource(platformConfigs[platform]!!.backgroundRes)
        } else {
            // The exception is created and handed to CrashReporter, not thrown, so the caller
            // continues and the view keeps its previous background.
            CrashReporter.logExceptionSafely(Exception("setBackgroundDrawableRes failed, platform $platform"));
        }
    }

    fun setCircleBackground(view: View, platform: String) {
        if (isPlatformSupported(platform)) {
            view.setBackgroundResource(platformConfigs[platform]!!.circleBackgroundRes)
        } else {
            CrashReporter.logExceptionSafely(Exception("setCircleBackgroundDrawableRes failed, platform $platform"));
        }
    }

    fun setIcon(view: SSImageView, platform: String) {
        if (isPlatformSupported(platform)) {
            view.setImageResource(platformConfigs[platform]!!.iconRes)
        } else {
            CrashReporter.logExceptionSafely(Exception("setIconRes failed, platform $platform"));
        }
    }

    fun setText(view: SSTextView, platform: String) {
        if (isPlatformSupported(platform)) {
            view.setText(platformConfigs[platform]!!.titleRes)
        } else {
            CrashReporter.logExceptionSafely(Exception("setSSTextViewTextRes failed, platform $platform"));
        }
    }

    fun setTextColor(view: SSTextView, platform: String) {
        if (isPlatformSupported(platform)) {
            // getColor turns the color resource ID into a color value using the view's own
            // resources. For keys whose config omits textColorRes, such as phone, it resolves the
            // PlatformConfig default.
            view.setTextColor(view.resources.getColor(platformConfigs[platform]!!.textColorRes))
        } else {
            CrashReporter.logExceptionSafely(Exception("setSSTextViewTextColor failed, platform $platform"));
        }
    }

    /**
     * Holds the resource IDs for one platform. Only textColorRes and circleBackgroundRes have
     * defaults, and the circle default is a color resource, which setBackgroundResource accepts as
     * a background.
     */
    class PlatformConfig(
            @StringRes val titleRes: Int,
            @DrawableRes val backgroundRes: Int,
            @DrawableRes val iconRes: Int,
            @ColorRes val textColorRes: Int = R.color.C0_test,
            val circleBackgroundRes: Int = R.color.C0_test
    )
}
