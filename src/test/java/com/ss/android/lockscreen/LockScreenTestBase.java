package com.ss.android.lockscreen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.ss.android.lockscreen.activity.lock.LockScreenActivity;
import com.ss.android.lockscreen.component.LockScreenProvider;
import com.ss.android.lockscreen.database.DatabaseManager;
import com.ss.android.lockscreen.http.data.ScreenCell;
import com.ss.android.lockscreen.mvp.mode.ModeManager;
import com.ss.android.lockscreen.settings.server.ServerSettingsSync;
import com.ss.android.lockscreen.settings.store.SettingsStore;
import com.ss.android.lockscreen.utils.FingerprintHelper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.Callable;

import stubserver.ApiStubServer;

/**
 * Each test starts the lock screen as the app's process does (its provider is created), against
 * the stand-in API server. The module keeps process-wide singletons, which Robolectric does not
 * reset between tests, so they are cleared first.
 */
public abstract class LockScreenTestBase {

    /**
     * startProcess registers the provider under this authority, and every content URI in the tests
     * is built from it.
     */
    protected static final String AUTHORITY = "com.ss.android.article.topbuzzvideo.india.lockscreen";
    protected static final String SETTINGS_PATH = "/api/830/lockscreen/settings";
    protected static final String FEED_PATH = "/api/830/lockscreen/stream";
    protected static final String APP_LIST_PATH = "/api/830/lockscreen/app_list";
    protected static final String ACTION_PATH = "/api/830/lockscreen/action";

    protected ApiStubServer server;
    protected Application app;

    /**
     * Runs before every test: a fresh server, then the static state reset, so nothing from the
     * previous test carries over.
     */
    @Before
    public void setUpServer() throws Exception {
        server = new ApiStubServer();
        server.start();
        app = RuntimeEnvironment.getApplication();
        resetModule();
    }

    @After
    public void tearDownServer() {
        server.stop();
    }

    /** The app's own switch, which the host sets; the server and local switches come from their jobs. */
    protected void setAppSwitch(boolean on) {
        app.getSharedPreferences("lockscreen_settings", Context.MODE_PRIVATE).edit()
                .putBoolean("lock_screen_app_setting", on).commit();
    }

    protected void serveLockEnabled(boolean enabled) {
        // The boolean is concatenated as a bare JSON true or false.
        server.serve(SETTINGS_PATH, "{\"message\":\"success\",\"lockscreen_setting\":{\"is_lockscreen_enable\":" + enabled + "}}");
    }

    /** What Android does when the app's process starts: the manifest's provider is created. */
    protected LockScreenProvider startProcess() {
        // Creates the provider under AUTHORITY and runs its onCreate, as a real process start
        // would.
        return Robolectric.setupContentProvider(LockScreenProvider.class, AUTHORITY);
    }

    /**
     * Fails with an AssertionError after 30 s. Each round moves the main looper clock 50 ms and
     * sleeps 20 ms so background threads can run. The final idle runs whatever was posted once the
     * condition became true.
     */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Order matters. The old sync task is cancelled before it is replaced, so it cannot fire into
     * the new test. A cancelled TimerTask cannot be scheduled again, so a fresh one is built
     * through the same class's no-argument constructor. This fails if syncTask is null.
     */
    private static void resetModule() throws Exception {
        setStatic(LockScreenManager.class, "instance", null);
        setStatic(SettingsStore.class, "settings", null);
        TimerTask oldTask = (TimerTask) getStatic(ServerSettingsSync.class, "syncTask");
        oldTask.cancel();
        java.lang.reflect.Constructor<?> ctor = oldTask.getClass().getDeclaredConstructor();
        ctor.setAccessible(true);
        setStatic(ServerSettingsSync.class, "syncTask", ctor.newInstance());
        setStatic(ServerSettingsSync.class, "appContext", null);
        setStatic(ServerSettingsSync.class, "parser", null);
        ((List<?>) getStatic(ServerSettingsSync.class, "callbacks")).clear();
        setStatic(ModeManager.class, "instance", null);
        setStatic(DatabaseManager.class, "instance", null);
        setStatic(FingerprintHelper.class, "instance", null);
        // Set to an empty synchronized map rather than null, because tests call get and size on it
        // directly.
        setStatic(LockScreenApps.class, "packagePriorities",
                Collections.synchronizedMap(new androidx.collection.ArrayMap<String, Integer>()));
        setStatic(LockScreenApps.class, "installedApps", null);
        // Static activity flags would otherwise survive into the next test.
        LockScreenActivity.started = false;
        LockScreenActivity.instanceAlive = false;
        ScreenCell.sInstance = null;
    }

    /**
     * Only for static fields: the instance passed is null.
     */
    private static Object getStatic(Class<?> cls, String name) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
