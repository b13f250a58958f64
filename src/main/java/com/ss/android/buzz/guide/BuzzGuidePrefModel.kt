/*
 * Keeps guide state in a multi-process shared preference file: two integer counters and a
 * GuideSetting stored as JSON. Writes go through bulkUpdate, whose callback receives a BulkEdit
 * that saveSetting fills, so a setting is saved by calling saveSetting inside that callback with
 * the editor it was given.
 */
package com.ss.android.buzz.guide

import android.annotation.SuppressLint
import com.google.gson.reflect.TypeToken
import com.ss.android.buzz.guide.model.GuideSetting
import com.ss.android.framework.sharedpref.MultiProcessSharedPrefModel

@SuppressLint("StaticFieldLeak")
object BuzzGuidePrefModel : MultiProcessSharedPrefModel() {

    override fun getPrefName(): String = "___buzz_guide_model"

    override fun getMigrationVersion(): Int = 0

    private val mainPageLaunchedCountPref = IntPreference("__main_page_launched_count", 0)

    private val ugcBottomGuideShowedTimesPref = IntPreference("__ugc_bottom_guide_showed_times", 0)

    /**
     * The TypeToken subclass keeps GuideSetting's generic type for Gson, and a default
     * GuideSetting() is the fallback value.
     */
    private val guideSettingPref = JsonPreference("buzz_ugc_bottom_guide_setting", GuideSetting(), object: MultiProcessSharedPrefModel.Lazy<TypeToken<GuideSetting>>() {
        override fun create(): TypeToken<GuideSetting> {
            return SettingTypeToken()
        }
    })

    override fun onMigrate(version: Int) {
    }

    fun bulkUpdate(callback: (BulkEdit) -> Unit) {
        bulk(Callback(callback))
    }

    /**
     * A null setting leaves the stored value untouched.
     */
    fun saveSetting(setting: GuideSetting?, bulkContentValues: BulkEdit) {
        if (null != setting) {
            guideSettingPref.set(setting, bulkContentValues)
        }
    }

    class Callback(private val callback: (BulkEdit) -> Unit) : BulkAction {
        override fun run(editor: BulkEdit) {
            callback.invoke(editor)
        }
    }

    class SettingTypeToken : TypeToken<GuideSetting>()
}
