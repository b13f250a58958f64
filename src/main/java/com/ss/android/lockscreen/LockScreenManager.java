/*
 * Process-wide singleton that sets up and drives the lock screen. init stores the application
 * context and installs one AppLockScreenHost as host delegate, network client and image loader. It
 * then sets up settings, subscribes to server settings updates, creates the
 * ScreenReceiverController and schedules a badge refresh on a background thread. Each settings
 * update, or a direct startLockScreenAsync call, reads the enabled flag on a new thread and hands
 * it to the controller. The class also weakly tracks the foreground context and launches the lock
 * screen activity through LockScreenLauncher. init must run before startLockScreenAsync and before
 * LockScreenApps can load anything.
 */
package com.ss.android.lockscreen;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.ss.android.lockscreen.activity.lock.CellLoader;
import com.ss.android.lockscreen.activity.lock.LockScreenActivity;
import com.ss.android.lockscreen.component.ScreenReceiverController;
import com.ss.android.lockscreen.policy.LockScreenLauncher;
import com.ss.android.lockscreen.settings.LockScreenSettings;
import com.ss.android.lockscreen.settings.server.ServerSettingsSync;

import java.lang.ref.WeakReference;

public class LockScreenManager
{
    private static LockScreenManager instance = null;
    Context appContext;

    /**
     * A weak reference, so a stored activity can still be garbage collected after it is destroyed.
     */
    private WeakReference<Context> foregroundContext;
    private ScreenReceiverController lockComponent;
    boolean initialized = false;

    public static LockScreenManager getInstance()
    {
        if (instance == null)
        {
        	synchronized (LockScreenManager.class) {
				if (instance == null) {
		        	instance = new LockScreenManager();
				}
	        }
        }
        return instance;
    }
    
    public Context getAppContext() {
    	return appContext;
    }

    /**
     * 初始化设置
     */
    public void init(Context context) {
        // The flag is set before any setup work. Later calls return at once, and a failure partway
        // through is not retried.
        if(initialized)
            return;

        initialized = true;

        // Initialize member variable
        appContext = context.getApplicationContext();
        // Falls back to the given context when getApplicationContext returns null.
        appContext = appContext != null ? appContext : context;

        // One host object fills three roles. enabledChecker, eventListener and marker are never
        // assigned in this class, so their getters return null.
        AppLockScreenHost host = new AppLockScreenHost(appContext);
        hostDelegate = host;
        networkClient = host;
        imageLoader = host;

        LockScreenSettings.init(appContext);
        // The app hosts the lock screen: its own switch is on, so the server's and user's decide.
        LockScreenSettings.getAppSettings().setAppLockScreenEnabled(true);

        /**
         * 任何配置更新之后，尝试更新锁屏状态
         */
        LockScreenSettings.addServerSyncListener(new ServerSettingsSync.SettingsCallback() {
            @Override
            public void onSettingsUpdated() {
                // Every server settings update re-evaluates the lock screen state.
                startLockScreenAsync();
            }
        });

        lockComponent = new ScreenReceiverController();

        // start() must come before getLooper(), because the Handler needs the thread's looper to
        // exist.
        HandlerThread thread = new HandlerThread("LockScreen.XX" );
        thread.start();
        // After 200 ms the badge refresh runs on the LockScreen thread, not on the thread that
        // called init.
        new Handler(thread.getLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                CellLoader cellLoader = new CellLoader();
                cellLoader.refreshBadges(appContext);
            }
        }, 200);
    }

    /**
     * 检测并启动LockScreen
     */
    public void startLockScreenAsync()
    {
        // Fails fast when init has not yet stored a context.
        if (appContext == null) {
            throw new RuntimeException("mContext is null");
        }
        // Each call starts a new thread; the controller applies their updates one at a time.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The enabled flag is read on the worker thread when it runs, not when
                // startLockScreenAsync is called.
                LockScreenManager.this.runLockScreen(appContext, checkLockEnabled());
            }
        }).start();
    }

    public boolean checkLockEnabled() {
        return LockScreenSettings.isLockScreenEnabled();
    }

    private void runLockScreen(Context context, boolean requireLock) {
        // Any Throwable from the controller is swallowed, so a failed update leaves no trace and
        // the worker thread ends quietly.
        try {
            lockComponent.update(context, requireLock);
        } catch (Throwable ex) {
        }
    }

    public void setForegroundContext(Context ctx) {
        // A null argument keeps the previously stored context.
        if (ctx == null) {
            return;
        }

        foregroundContext = new WeakReference<Context>(ctx);
    }

    public Context getForegroundContext() {
        // Null when nothing was stored or when the referent has been collected.
        return foregroundContext == null ? null : foregroundContext.get();
    }

    public void finishForegroundActivity(Context context) {
        Context ctx = getForegroundContext();

        // Only an Activity that is not already finishing is finished. Any other kind of context is
        // left alone.
        if (ctx instanceof Activity) {
            Activity activity = (Activity)ctx;
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * Not assigned anywhere in this class. getActivityName falls back to LockScreenActivity while
     * it is null.
     */
    private Class activityClass;

    public void hideLockScreen(Context context)
    {
        // Hide and show differ only in the showLogo flag they pass, false and true.
        launchLockScreen(context, false);
    }

    public void showLockScreen(Context context)
    {
        launchLockScreen(context, true);
    }

    public void launchLockScreen(Context context, boolean showLogo)
    {
        LockScreenLauncher.getInstance().startLockScreen(context, showLogo, activityClass);
    }

    public String getActivityName()
    {
        if (activityClass == null) {
            return LockScreenActivity.class.getName();
        }
        return activityClass.getName();
    }

  private LockScreenHost.HostDelegate hostDelegate = null;
  private LockScreenHost.EnabledChecker enabledChecker = null;
  private LockScreenHost.NetworkClient networkClient = null;
  private LockScreenHost.ImageLoader imageLoader = null;
  private LockScreenHost.EventListener eventListener = null;
  private LockScreenHost.LockMarker marker = null;

  public LockScreenHost.HostDelegate getHostDelegate()
  {
    return hostDelegate;
  }

    public LockScreenHost.EnabledChecker getEnabledChecker() {
        return enabledChecker;
    }

    public LockScreenHost.NetworkClient getNetworkClient() {
        return networkClient;
    }

    public LockScreenHost.ImageLoader getImageLoader() {
        return imageLoader;
    }

    public LockScreenHost.EventListener getEventListener() {
        return eventListener;
    }

    boolean showOnBoot = false;
    boolean lockEnabled = true;

    public boolean isShowOnBoot() {
        return showOnBoot;
    }

    public boolean isLockEnabled() {
        return lockEnabled;
    }
}
