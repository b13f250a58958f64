/*
 * Holds the header and content data for an article watermark; createDefault builds one from blank
 * strings, a zero and null content fields.
 */
package com.ss.android.uilib.watermark

import com.ss.android.uilib.watermark.model.ContentData
import com.ss.android.uilib.watermark.model.HeaderData

data class ArticleWaterMarkDecorConfig(
        val header: HeaderData,
        val content: ContentData
) {
    companion object {
        fun createDefault(): ArticleWaterMarkDecorConfig {
            return ArticleWaterMarkDecorConfig(HeaderData("", "", 0, ""), ContentData(null, null))
        }
    }
}
