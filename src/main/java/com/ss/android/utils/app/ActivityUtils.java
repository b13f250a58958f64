package com.ss.android.utils.app;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.ss.android.wenda.network.ApiCallback;

import java.lang.ref.WeakReference;

/**
 * Tells whether a page can still be worked on, and holds a page's callbacks weakly.
 */
public class ActivityUtils {

    private ActivityUtils() {
    }

    /** True for null, and for an activity (or a context wrapping one) that is finishing or destroyed. */
    public static boolean isInvalid(Object context) {
        if (context == null) {
            return true;
        }
        Object c = context;
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            Context base = ((ContextWrapper) c).getBaseContext();
            if (base == c) {
                break;
            }
            c = base;
        }
        if (c instanceof Activity) {
            Activity a = (Activity) c;
            return a.isFinishing() || a.isDestroyed();
        }
        return false;
    }

    /**
     * The page's API callback held weakly, so a request still running does not keep the page
     * alive; its end goes nowhere once the page is gone.
     */
    public static <T> ApiCallback<T> wrap(ApiCallback<T> callback) {
        final WeakReference<ApiCallback<T>> ref = new WeakReference<>(callback);
        return new ApiCallback<T>() {
            @Override
            public void onAnswerResponse(T response) {
                ApiCallback<T> page = ref.get();
                if (page != null) {
                    page.onAnswerResponse(response);
                }
            }

            @Override
            public void onAnswerError(Throwable e) {
                ApiCallback<T> page = ref.get();
                if (page != null) {
                    page.onAnswerError(e);
                }
            }
        };
    }
}
