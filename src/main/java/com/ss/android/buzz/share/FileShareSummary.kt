/*
 * Share summary for a file URI that fills the source and silent-flag slots from its arguments and
 * fixes every other IShareSummary argument, including the string "whatsappapk".
 */
package com.ss.android.buzz.share

import android.net.Uri
import com.ss.android.share.IShareSummary

class FileShareSummary(
    fileUrl: Uri,
    source: String?,
    silent: Boolean
) : IShareSummary(
    31, source, null, null, "", null, null, null, "whatsappapk", null, false, false, null, null, null, null, 0,
    false, null, null, 0, "", 2, null, fileUrl, 0L, 0L, null, 0, null, silent
)
