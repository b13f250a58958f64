/*
 * Saves a SharedPreferences.Editor's pending changes in the way the SDK level allows, with the
 * path picked once when the class loads; a null editor is ignored.
 */
package com.ss.android.framework.compat;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.os.Build;

public class SharedPrefsApplier {
    static EditorApplier editorImpl;
    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            editorImpl = new ApplyEditorImpl();
        } else {
            editorImpl = new CommitEditorImpl();
        }
    }

    public static void applyEditor(SharedPreferences.Editor editor) {
        if (editor == null) {
            return;
        }
        editorImpl.applyEditor(editor);
    }

    public static void apply(SharedPreferences.Editor editor) {
        applyEditor(editor);
    }

    interface EditorApplier {
        public void applyEditor(SharedPreferences.Editor editor);
    }

    static class CommitEditorImpl implements EditorApplier {
        @Override
        public void applyEditor(SharedPreferences.Editor editor) {
            // commit writes to disk before it returns; its boolean result is dropped here.
            editor.commit();
        }
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    static class ApplyEditorImpl implements EditorApplier {
        @Override
        public void applyEditor(SharedPreferences.Editor editor) {
            // apply updates the in-memory values at once and writes to disk in the background, so
            // the caller does not wait on storage.
            editor.apply();
        }
    }
}
