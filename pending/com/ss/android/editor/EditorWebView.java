/*
 * Runs JavaScript in the editor's web view, using evaluateJavascript on KitKat and later and a
 * javascript: URL load on older releases.
 */
package com.ss.android.editor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

public class EditorWebView extends EditorWebViewBase {

  public EditorWebView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  @SuppressLint("NewApi")
  public void evaluateScript(String script) {
    // The result callback is null, so any value the script returns is dropped.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
      this.evaluateJavascript(script, null);
    } else {
      this.loadUrl("javascript:" + script);
    }
  }
}
