/*
 * Carries post text plus an optional RichSpan whose link ranges get colored.
 */
package com.ss.android.uilib.watermark.model

import com.ss.android.buzz.RichSpan

class ContentData(val text: String?, var span: RichSpan?) {
}
