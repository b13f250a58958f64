package com.ss.android.utils.file

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

/**
 * Hands the app's own files (shared images, videos, apks, camera and crop output) to other apps
 * as content:// uris. Registered in the manifest under the authority "<package>.fileprovider",
 * sharing the folders listed in res/xml/app_file_paths.xml.
 */
class AppFileProvider : FileProvider() {
    companion object {
        /**
         * This must equal the provider's authority in the manifest, or uri lookups for shared
         * files fail.
         */
        @JvmStatic
        fun getAuthority(context: Context): String = context.packageName + ".fileprovider"

        /** The content uri of a file inside one of the shared folders. */
        @JvmStatic
        fun getUriForFile(context: Context, file: File): Uri =
            FileProvider.getUriForFile(context, getAuthority(context), file)

        /**
         * Gives the same uri as getUriForFile. A file outside the shared folders makes both throw
         * IllegalArgumentException.
         */
        @JvmStatic
        fun getFileUri(context: Context, file: File): Uri = getUriForFile(context, file)
    }
}
