/*
 * Reports image load outcomes as picture_load events. registerConfig stores the size and load
 * duration for each URL. onSourceReady and onFailure look that record up by the URL extractUrl
 * derives, ask shouldSample whether to report, and then build and send the event on a GlobalScope
 * coroutine. Whether reporting or not, each path ends in onCancelled, which clears isMiniThumb so
 * the stored load duration goes out at most once. Nothing is reported until setGlideEventSetting
 * supplies a setting with enabled true.
 */
package com.ss.android.application.app.glide.business

import android.annotation.SuppressLint
import android.content.Context
import com.ss.android.application.app.image.ImageSource
import com.ss.android.framework.statistic.event.EventReporter
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.Random
import java.util.WeakHashMap

@SuppressLint("StaticFieldLeak")
object GlideLoadMonitor {

    private var appContext: Context? = null

    private val random = Random()

    /**
     * Loading information of each image, keyed by url and held in a [WeakHashMap].
     */
    private val monitorConfigs: MutableMap<String, MonitorConfig> = WeakHashMap()
    /**
     * Guards reads and writes of monitorConfigs, a WeakHashMap that is not synchronized on its
     * own. Entries may also drop once their URL key is no longer referenced elsewhere, so lookups
     * can return null.
     */
    private val lock = Any()

    private var settings: GlideEventSetting? = null

    fun init(context: Context) {
        this.appContext = context.applicationContext
    }

    fun registerConfig(
        url: String,
        cacheKey: String,
        size: Long,
        time: Long,
        isMiniThumb: Boolean
    ) {
        synchronized(lock) {
            // An existing entry keeps its original cacheKey; only size, duration and the flag are
            // replaced.
            val originConf = monitorConfigs[url]
            if (originConf != null) {
                originConf.downloadedSize = size
                originConf.loadDuration = time
                originConf.isMiniThumb = isMiniThumb
            } else {
                monitorConfigs[url] = MonitorConfig(
                    cacheKey,
                    time,
                    size,
                    isMiniThumb
                )
            }
        }
    }

    /**
     * Read under the same lock as registerConfig.
     */
    private fun getMonitorConfig(url: String): MonitorConfig? {
        return synchronized(lock) { monitorConfigs[url] }
    }

    fun extractUrl(urlModel: Any): String {
        return when (urlModel) {
            is String -> {
                urlModel
            }

            is ImageSource -> {
                // The first URL of the list is the key. An empty list maps to "empty" and any
                // other model type maps to "unknown", so all such models share one entry.
                val urls = urlModel.urls
                urls.takeIf {
                    it.isNotEmpty()
                }?.let {
                    it[0]
                } ?: "empty"
            }

            else -> {
                "unknown"
            }
        }
    }

    fun onSourceReady(
        urlModel: Any?,
        cost: Long,
        isThumbnail: Boolean,
        isFromMemory: Boolean,
        isFirstResource: Boolean,
        isPreload: Boolean
    ) {
        if (urlModel == null) return
        val url = extractUrl(urlModel)
        // The record is read before the coroutine starts. A missing record gives size 0 and
        // picture_load_duration 0.
        val config = getMonitorConfig(url)
        if (!shouldSample(true, config?.downloadedSize ?: 0, cost)) {
            onCancelled(urlModel)
            return
        }
        GlobalScope.launch {
            val eventParams = buildEventParams(
                true,
                config,
                cost,
                isFromMemory,
                isFirstResource,
                isThumbnail,
                isPreload,
                null
            )
            EventReporter.reportEvent(GlideBusinessEvents.PictureLoadEvent(eventParams))
            onCancelled(urlModel)
        }
    }

    fun onFailure(urlModel: Any?, cost: Long, e: Exception?, isThumbnail: Boolean, isFirstResource: Boolean, isPreload: Boolean) {
        if (urlModel == null) return
        val url = extractUrl(urlModel)
        val config = getMonitorConfig(url)

        if (!shouldSample(false, config?.downloadedSize ?: 0, cost)) {
            onCancelled(urlModel)
            return
        }
        GlobalScope.launch {
            val eventParams = buildEventParams(
                false,
                config,
                cost,
                isFromMemory = false,
                isFirstResource = isFirstResource,
                isThumbnail,
                isPreload,
                e
            )
            EventReporter.reportEvent(GlideBusinessEvents.PictureLoadEvent(eventParams))
            onCancelled(urlModel)
        }
    }

    private fun shouldSample(isSuccess: Boolean, downloadedSize: Long, cost: Long): Boolean {
        val eventSettings = settings ?: return false
        // nextInt(100) yields 0..99, so with sampleRate 10 the values 0 through 10 pass: 11 of
        // every 100 successes that miss both thresholds.
        val randomInt = random.nextInt(100)
        // Failures are always reported while enabled. With the default thresholds of 0, any
        // success with a non-negative size passes the size check.
        return eventSettings.enabled && (
            if (isSuccess) {
                downloadedSize >= eventSettings.sizeThreshold
                    || cost >= eventSettings.durationThreshold
                    || randomInt <= eventSettings.sampleRate
            } else {
                true
            }
            )
    }

    fun setGlideEventSetting(glideEventSetting: GlideEventSetting) {
        settings = glideEventSetting
    }

    private fun buildEventParams(
        isSuccess: Boolean,
        config: MonitorConfig?,
        totalDuration: Long,
        isFromMemory: Boolean,
        isFirstResource: Boolean,
        isThumbnail: Boolean,
        isPreload: Boolean,
        e: Exception?
    ): Map<String, Any> {
        val eventParams = mutableMapOf<String, Any>()

        // error_msg appears only when an exception is passed, and it is empty when that exception
        // has no message.
        if (e != null) {
            eventParams.put("error_msg", e.message ?: "")
        }

        // The stored duration is sent only while isMiniThumb is still set. After onCancelled has
        // run for this URL, it becomes 0.
        val loadDuration = if (config == null || !config.isMiniThumb) {
            0L
        } else {
            config.loadDuration
        }

        // Flags are sent as 1 or 0 rather than as booleans.
        eventParams.put("is_from_memory", if (isFromMemory) 1 else 0)
        eventParams.put("is_first_resource", if (isFirstResource) 1 else 0)
        eventParams.put("downloaded_picture_size", config?.downloadedSize ?: 0)
        eventParams.put("picture_total_duration", totalDuration)
        eventParams.put("picture_load_duration", loadDuration)
        eventParams.put("load_result", if (isSuccess) "success" else "fail")
        eventParams.put("is_thumbnail", if (isThumbnail) 1 else 0)
        eventParams.put("is_preload", if (isPreload) 1 else 0)

        return eventParams
    }

    fun onCancelled(urlModel: Any?) {
        if (urlModel == null) return
        val url = extractUrl(urlModel)
        // Clearing the flag on the stored record makes later events for this URL send
        // picture_load_duration 0 until registerConfig sets it again.
        getMonitorConfig(url)?.takeIf {
            it.isMiniThumb
        }?.run {
            isMiniThumb = false
        }
    }

    /**
     * Configs cached for each image
     * @param cacheKey: disk cache key
     * @param loadDuration: the loading duration of the current image
     * @param downloadedSize: the downloaded size of the current image
     * @param isMiniThumb: whether [loadDuration] is reported; cleared once the load is reported or cancelled
     */
    class MonitorConfig(
        private val cacheKey: String,
        var loadDuration: Long,
        var downloadedSize: Long,
        var isMiniThumb: Boolean
    )

    class GlideEventSetting {
        /**
         * Every field has a private setter and defaults to 0 or false. A setting left unchanged
         * therefore keeps enabled false, and shouldSample rejects everything.
         */
        var sampleRate: Int = 0
            private set
        var durationThreshold: Int = 0
            private set
        var sizeThreshold: Int = 0
            private set
        var enabled: Boolean = false
            private set

        companion object
    }
}
