package com.ss.android.utils.inputmethod;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.bytedance.common.utility.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class InputMethodLeakFixer {

    private static boolean enabled = true;

    public static void fixMemoryLeak(Activity activity) {
        if (!enabled) {
            return;
        }

        if (activity == null) {
            return;
        }

        if (!activity.isFinishing()) {
            return;
        }

        // BEGIN: fix memory leak of InputMethodManager
        try {
            final Object imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE);

            // The static field that holds the process-wide manager is read with get(null); its
            // name depends on the API level, mInstance before 18 and sInstance from 18 on.
            String fieldName = "mInstance";
            if (Build.VERSION.SDK_INT >= 18) {
                fieldName = "sInstance";
            }
            final Field instance = InputMethodManager.class.getDeclaredField(fieldName);
            instance.setAccessible(true);
            // Stops unless the activity's service object is that same shared instance.
            if (imm != instance.get(null)) {
                return;
            }

            boolean dismiss = true;
            final Field mCurRootViewField = InputMethodManager.class.getDeclaredField("mCurRootView");
            mCurRootViewField.setAccessible(true);
            final Object mCurRootViewObject = mCurRootViewField.get(imm);
            // dismiss stays true only when mCurRootView is a View whose context is this activity;
            // a null value or another window's view ends the method.
            if (mCurRootViewObject instanceof View) {
                final View mCurRootView = (View) mCurRootViewObject;
                final Context viewContext = mCurRootView.getContext();
                if (viewContext == activity) {
                    dismiss = true;
                } else {
                    dismiss = false;
                }
            } else {
                dismiss = false;
            }

            if (!dismiss) {
                return;
            }

            final View decorView = activity.getWindow().getDecorView();
            // The token is null when the decor view is not attached to a window; windowDismissed
            // is then skipped, while the focus reset and field clearing below still run.
            IBinder token = decorView.getWindowToken();
            if (null != token) {
                final Method dismissMethod = InputMethodManager.class.getDeclaredMethod("windowDismissed", IBinder.class);
                dismissMethod.setAccessible(true);
                dismissMethod.invoke(imm, token);
            }

            final Method startGettingWindowFocusMethod = InputMethodManager.class.getDeclaredMethod("startGettingWindowFocus", View.class);
            startGettingWindowFocusMethod.setAccessible(true);
            // The null is wrapped in an Object array so invoke receives one null parameter rather
            // than a null argument array.
            startGettingWindowFocusMethod.invoke(imm, new Object[]{null});

            final Field mServedView = InputMethodManager.class.getDeclaredField("mServedView");
            mServedView.setAccessible(true);
            mServedView.set(imm, null);

            final Field mNextServedView = InputMethodManager.class.getDeclaredField("mNextServedView");
            mNextServedView.setAccessible(true);
            mNextServedView.set(imm, null);
            Logger.debug("InputMethodManagerUtil", "fix memeory leak done " + activity);
        } catch (final Throwable t) {
            Logger.debug("InputMethodManagerUtil", "fix memory leak exception: " + t);
        }
        // END: fix memory leak of InputMethodManager
    }

    /**
     * 防止被InputMethodManager持有的View或者ViewGroup内存泄露.<br/>
     * NOTE: 此函数可以安全被多次调用.<br/>
     */
    public static void clearInputMethodViews(Context c) {
        if (c == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm == null) {
            return;
        }

        // Each field is handled in its own try, so a field missing on this platform does not stop
        // the others.
        String[] viewFields = new String[]{"mCurRootView", "mServedView", "mNextServedView"};
        for (String fieldName : viewFields) {
            try {
                Field f = imm.getClass().getDeclaredField(fieldName);
                if (!f.isAccessible()) {
                    f.setAccessible(true);
                }

                Object obj_get = f.get(imm);

                // Null and non-View values fall through to the next field; only a View from
                // another context ends the loop early, so a foreign mCurRootView leaves both
                // served-view fields unchecked.
                if (obj_get != null && obj_get instanceof View) {
                    View v_get = (View) obj_get;
                    if (v_get.getContext() == c) { // 被InputMethodManager持有引用的context是想要目标销毁的
                        f.set(imm, null); // 置空，破坏掉path to gc节点
                    } else {
                        // 不是想要目标销毁的，不要处理，也就不用继续for循环了
                        break;
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
}
