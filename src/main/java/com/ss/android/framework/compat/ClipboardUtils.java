/*
 * Copies text to the system clipboard, with the path picked once when the class loads. From
 * Honeycomb on it builds a labelled ClipData; before that it uses the older text-only clipboard.
 * Null arguments and any error thrown while copying are ignored, so copyText never throws.
 */
package com.ss.android.framework.compat;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

public class ClipboardUtils {
    static ClipboardImpl clipboardImpl;
    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            clipboardImpl = new HoneycombClipboard();
        } else {
            clipboardImpl = new LegacyClipboard();
        }
    }

    public static void copyText(Context context, CharSequence label, CharSequence text) {
        // All three arguments must be non-null, even on the older path, which drops the label.
        if (context == null || label == null || text == null) {
            return;
        }

        try {
            clipboardImpl.copyText(context, label, text);
        } catch (Throwable t) {

        }
    }

    interface ClipboardImpl {
        public void copyText(Context context, CharSequence label, CharSequence text);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    static class HoneycombClipboard implements ClipboardImpl {
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public void copyText(Context context, CharSequence label, CharSequence text) {
            ClipboardManager clipboardManager = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
            // newPlainText puts the label and the text into one clip, which replaces the current
            // primary clip.
            clipboardManager.setPrimaryClip(ClipData.newPlainText(label, text));
        }
    }

    static class LegacyClipboard implements ClipboardImpl {
        @SuppressWarnings("deprecation")
        @Override
        public void copyText(Context context, CharSequence label, CharSequence text) {
            android.text.ClipboardManager clipboardManager = (android.text.ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
            // This clipboard stores only text, so the label is not used here.
            clipboardManager.setText(text);
        }
    }
}
