package com.ss.android.utils

import android.app.ProgressDialog
import android.content.Context
import com.alvabex.buzzvideo.R
import com.ss.android.articlejs.ArticleJsManager
import com.ss.android.articlejs.JsPackageInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DebugJavaScriptUtil private constructor () {

  companion object {
    @Volatile
    private var INSTANCE: DebugJavaScriptUtil? = null
    /**
     * Double-checked locking: the volatile field makes the instance created inside the lock
     * visible to other threads.
     */
    val instance: DebugJavaScriptUtil
      get() {
        if (INSTANCE == null) {
          synchronized(this) {
            if (INSTANCE == null) {
              INSTANCE = DebugJavaScriptUtil()
            }
          }
        }
        return INSTANCE!!
      }
  }

  fun doPatch(context: Context, urlStr: String) {
    // The dialog stays up until the download finishes, because dismiss runs only after the
    // download returns or fails.
    val loadingView = ProgressDialog.show(context, "Script Update", "Script is updating...")
    loadingView.setIcon(R.drawable.icon)
    val helper = ArticleJsManager.getInstance()
    // The coroutine starts on the main thread so the dialog can be dismissed there; the download
    // runs on the IO dispatcher.
    GlobalScope.launch(Dispatchers.Main) {
      try {
        withContext(Dispatchers.IO) {
          helper.setEnabled(true)
          // The package is installed into the manager's current directory under the fixed name
          // "DebugJavaScriptUtil".
          helper.downloadAndInstall(context, JsPackageInfo("DebugJavaScriptUtil", urlStr, helper.getCurrentDir()))
        }
      } catch (e: Exception) {
        e.printStackTrace()
      } finally {
        loadingView.dismiss()
      }
    }
  }
}
