/*
 * Base activity that carries statistics event parameters from screen to screen and passes its
 * lifecycle, activity results and permission results on to registered listeners. onCreate builds
 * the EventParams from the launch extras and the saved state. The start-activity overrides copy
 * those parameters into outgoing intents unless the intents already hold some, and
 * onSaveInstanceState writes them back so a recreated activity gets the same values. Each
 * lifecycle override notifies every PageLifecycleListener after its super call. A local broadcast
 * receiver lives from onCreate to onDestroy and finishes the activity when the exit action
 * arrives.
 */
package com.ss.android.uilib.base.page;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ss.android.common.context.PrefsContextWrapper;
import com.ss.android.framework.permission.PermissionManager;
import com.ss.android.framework.statistic.context.EventParamHelperProvider;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.utils.kit.collection.ListenerList;

public abstract class AbsActivity extends AppCompatActivity implements EventParamHelperProvider, ActivityResultHost,
    com.ss.android.uilib.base.page.PageState, LifecycleCallbackRegistry {

    /**
     * Extra key read in startActivityForResult; an intent that carries it as true is launched
     * without the activity's event parameters.
     */
    public static String IS_REBOOT_KEY = "isReboot";

    protected EventParams eventParamHelper;
    /**
     * True from onResume until the next onPause or onStop; read through isResumed2.
     */
    private boolean resumed = false;
    /**
     * Set once super.onDestroy has returned and never reset.
     */
    private boolean destroyed = false;
    private ListenerList<PageLifecycleListener> lifecycleCallbacks = new ListenerList<>();
    private ActivityResultDispatcher activityResultDispatcher = new ActivityResultDispatcher();
    private BroadcastReceiver exitReceiver;
    /**
     * Assigned in attachBaseContext, so it is null only before the activity is attached;
     * getSharedPreferences falls back to super in that case.
     */
    private Context prefsContext;

    @Override
    public void addLifecycleCallback(PageLifecycleListener l) {
        lifecycleCallbacks.add(l);
    }

    @Override
    public void removeLifecycleCallback(PageLifecycleListener l) {
        lifecycleCallbacks.remove(l);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Built before super.onCreate so that getEventParamHelper already returns a value for
        // anything that asks during or after creation, such as child fragments in
        // FragmentLifecycleHelper.createEventParamHelper that copy the activity's params.
        eventParamHelper = new EventParams(getIntent().getExtras(), savedInstanceState, getClass());

        super.onCreate(savedInstanceState);

        // dispatch creation to callbacks
        for (PageLifecycleListener l : lifecycleCallbacks) {
            l.onCreate();
        }
        // Each instance registers its own receiver, so one exit broadcast finishes every
        // AbsActivity between onCreate and onDestroy. The isFinishing check skips a second finish
        // call on an activity that is already closing.
        exitReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!isFinishing()) {
                    finish();
                }
            }
        };
        // Only intents sent through LocalBroadcastManager in this process reach this receiver;
        // onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(exitReceiver, new IntentFilter("com.ss.android.common.app.action.exit_app"));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            outState.putBoolean("WORKAROUND_FOR_BUG_19917_KEY", true);
        }
        // The params go into outState before super saves, and EventParams reads them back from
        // savedInstanceState in onCreate.
        if (null != eventParamHelper) {
            eventParamHelper.writeToBundle(outState);
        }

        super.onSaveInstanceState(outState);

        for (PageLifecycleListener l : lifecycleCallbacks) {
            l.onSaveInstanceState();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        for (PageLifecycleListener l : lifecycleCallbacks) {
            l.onRestoreInstanceState();
        }
    }

    /**
     * if bundle has some common event param data set, then we attach those data into sub fragment.
     */

    public void attachEventParams(AbsFragment fmr) {
        // Merges this activity's params into the fragment's current arguments, which may be null,
        // and sets the result back as the arguments. Does nothing for a null fragment or before
        // onCreate.
        if (fmr != null && eventParamHelper != null) {
            Bundle arguments = fmr.getArguments();
            fmr.setArguments(eventParamHelper.attachToBundle(arguments));
        }
    }

    public void addEventParams(Intent intent) {
        if (intent == null) {
            intent = new Intent();
        }
        if (eventParamHelper != null) {
            intent.putExtras(eventParamHelper.attachToBundle(null));
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        // The merge is skipped in two cases: the reboot flag is true, or the intent already holds
        // params, for example from startActivityFromFragment. Otherwise the activity's params are
        // merged over the intent's current extras. eventParamHelper is read without a null check,
        // so this relies on onCreate having run.
        if (!intent.getBooleanExtra(IS_REBOOT_KEY, false) && !EventParams.hasParamsInIntent(intent)) {
            // if event param has been pack in the intent, so we don't pack them here.
            intent.putExtras(eventParamHelper.attachToBundle(intent.getExtras()));
        }
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    public void startActivityFromFragment(@NonNull Fragment fragment, Intent intent, int requestCode, @Nullable Bundle options) {
        // A fragment that provides its own params stamps them into the intent first. If the launch
        // then reaches startActivityForResult above, hasParamsInIntent keeps the activity's params
        // from being added on top.
        if (fragment instanceof EventParamHelperProvider) {
            if (!EventParams.hasParamsInIntent(intent)) {
                intent.putExtras(((EventParamHelperProvider) fragment).getEventParamHelper().attachToBundle(intent.getExtras()));
            }
        }
        super.startActivityFromFragment(fragment, intent, requestCode, options);
    }

    /**
     * Consumes the menu key to prevent the menu panel from showing.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Both the down and the up event of the menu key are swallowed, so neither the activity
        // nor its views see them.
        if(KeyEvent.KEYCODE_MENU == event.getKeyCode()) {
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public EventParams getEventParamHelper() {
        return eventParamHelper;
    }

    @Override
    public boolean isResumed2() {
        return resumed;
    }

    @Override
    public boolean isNotDestroyed() {
        return !destroyed;
    }

    /**
     * Inverse of isNotDestroyed.
     */
    public boolean isPageDestroyed() {
        return destroyed;
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (PageLifecycleListener l : lifecycleCallbacks) {
            l.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag flips only after super.onResume returns, so it is still false while super runs;
        // listeners see it as true.
        resumed = true;

        // dispatch resume event
        for (PageLifecycleListener l : lifecycleCallbacks) {
            l.onResume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        resumed = false;

        // dispatch stop event
        for (PageLifecycleListener l : lifecycleCallbacks) {
            l.onStop();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared in both onPause and onStop, so isResumed2 is false from pause onward.
        resumed = false;

        // dispatch pause event
        for (PageLifecycleListener l : lifecycleCallbacks) {
            l.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, so an exit broadcast cannot call finish during
        // destruction. destroyed is set only after super, so isNotDestroyed still reports true
        // while super.onDestroy runs.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(exitReceiver);
        super.onDestroy();
        destroyed = true;

        // dispatch destroy to callbacks
        for (PageLifecycleListener l : lifecycleCallbacks) {
            l.onDestroy();
        }
    }

    @Override
    public void addActivityResultListener(ActivityResultListener listener) {
        activityResultDispatcher.addListener(listener);
    }

    @Override
    public void removeActivityResultListener(ActivityResultListener listener) {
        activityResultDispatcher.removeListener(listener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Listeners run after super has handled the result. The dispatcher's handled or unhandled
        // return value is ignored here.
        activityResultDispatcher.dispatchResult(requestCode, resultCode, data);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The preference wrapper wraps the context as it was passed in, not the audio wrapper
        // built below.
        prefsContext = new PrefsContextWrapper(newBase);
        // Below API 23 the base context is wrapped so that AUDIO_SERVICE is fetched from the
        // application context; every other service name goes to the original context. On API 23
        // and up, newBase is attached unchanged.
        if (Build.VERSION.SDK_INT < 23) {
            ContextWrapper wrapper = new ContextWrapper(newBase) {
                @Override
                public Object getSystemService(String name) {
                    if (Context.AUDIO_SERVICE.equals(name)) {
                        return getApplicationContext().getSystemService(name);
                    }
                    return super.getSystemService(name);
                }
            };

            super.attachBaseContext(wrapper);
        } else {
            super.attachBaseContext(newBase);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the permissions and grant results reach PermissionManager; the request code is not
        // passed on.
        PermissionManager.getInstance().onRequestPermissionsResult(this, permissions, grantResults);
    }

    @Override
    public SharedPreferences getSharedPreferences(String name, int mode) {
        // Once the activity is attached, every preference lookup on it goes through
        // PrefsContextWrapper.
        return prefsContext != null ? prefsContext.getSharedPreferences(name, mode) : super.getSharedPreferences(name, mode);

    }

    /**
     * 获取Host上下文
     */
    public Context getHostContext() {
        // Returns the activity itself.
        return this;
    }
}
