/*
 * Base activity whose findView casts the found view to whatever type the caller expects.
 */
package com.ss.android.lockscreen.activity.lock;

import android.app.Activity;

public class AbsActivity extends Activity {

    protected <T> T findView(int id) {
        return (T)findViewById(id);
    }
}
