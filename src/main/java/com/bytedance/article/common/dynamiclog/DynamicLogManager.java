/*
 * Runs dynamic logging for the whole process. It owns the pending and recycled event queues and
 * starts or stops the DynamicLogWriterThread that drains them. Logging runs only when the manager
 * exists, is enabled and not paused, and DynamicLogStore is ready. On each change the listener
 * gets the manager or null. init must run first, and since paused starts true, nothing runs until
 * setPaused(false).
 */
package com.bytedance.article.common.dynamiclog;

import android.content.Context;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;

// 实现的DynamicLogHost是个空接口
public class DynamicLogManager implements DynamicLogHost {
    private static volatile DynamicLogManager instance;

    // 内部方法用Context
    private static Context appContext;

    // 在完成init后才允许生效
    private static volatile boolean initialized;

    // 暂停开关；设为true时，监听方拿不到DynamicLogManager
    private static volatile boolean paused = true;

    // 全局控制开关：enabled整个动态日志的开关
    private static volatile boolean enabled = true;

    // 线程名称列表
    private static String[] threadNames = {
            "TestThread",
            "DynamicLogStoreTask",
            "monitorlib",
            "SsHttpExecutor",
            "LogSender",
            "LogReaper",
            "ActionReaper"
    };

    // 测试方法名称列表
    @Deprecated
    private static String[] testFunctionNames = {
            "testFunc04",
    };

    private static volatile DynamicLogManagerListener listener = null;

    public int eventCount = 0;
    public int errorCount = 0;

    /**
     * The writer thread drains both queues: pending events are written and kept in its archive,
     * and recycled events are written and returned to the pool.
     */
    private CountedQueue<DynamicLogEvent> recycledEvents = new CountedQueue<>();
    private LinkedBlockingQueue<DynamicLogEvent> pendingEvents = new LinkedBlockingQueue<>();

    private Set<String> threadNameSet = new HashSet<String>(Arrays.asList(threadNames));
    private Set testFunctionSet = new HashSet<String>(Arrays.asList(testFunctionNames));

    private DynamicLogWriterThread worker;


    public static Context getAppContext() {
        return appContext;
    }

    // 设置监听方，enabled或paused变化时由它接收DynamicLogManager或空值
    public static void setListener(DynamicLogManagerListener managerListener) {
        listener = managerListener;
    }

    /**
     * updateFileName must come before anything builds DynamicLogStore, because its constructor
     * uses fileName for both the log path and the stale-file cleanup.
     */
    public static void init(Context context, JSONObject configurePannel) {
        appContext = context.getApplicationContext();
        DynamicLogStore.updateFileName(configurePannel);
        DynamicLogStore.enableIfPermitted(appContext);
        getInstance();
    }

    // 单例
    public static DynamicLogManager getInstance() {
        if (instance == null) {
            synchronized (DynamicLogManager.class) {
                if (instance == null) {
                    instance = new DynamicLogManager();
                    // initialized turns true only here, so setEnabled and the start branch of
                    // setPaused do nothing before the first getInstance.
                    initialized = true;
                }
            }
        }
        return instance;
    }


    public static void setEnabled(boolean enable) {
        // While paused, enable changes are stored and take effect on resume.
        if (!initialized) {
            return;
        }
        if (paused) {
            enabled = enable;
            return;
        }

        // Only a real change notifies the listener and starts or stops the worker; setting the
        // current value again does nothing.
        if (enabled != enable) {
            enabled = enable;

            // 若是enabled改变了，就联动切换host的状况
            if (listener != null) {
                // 若当前的状态是enabled，就给出DynamicLogManager的实例对象，否则就返回空置
                listener.onManagerChanged(enabled ? getInstance() : null);
            }

            if (enabled) {
                // A Thread can be started only once, so a new DynamicLogWriterThread replaces one
                // whose running flag is false.
                if (getInstance().worker == null || !getInstance().worker.isRunning()) {
                    // 开启动态日志的worker
                    getInstance().worker = new DynamicLogWriterThread();
                    getInstance().worker.start();
                }
            } else {
                // 关闭动态日志的worker
                if (getInstance().worker != null){
                    getInstance().worker.requestStop();
                }
            }
        }
    }


    public static void setPaused(boolean pause) {
        if (paused != pause) {
            paused = pause;

            // Pausing gives the listener null and stops the worker but keeps enabled as it was, so
            // a resume can restore it.
            if (initialized && paused) {
                if (listener != null) {
                    listener.onManagerChanged(null);
                }
                if (getInstance().worker != null && getInstance().worker.isRunning()){
                    getInstance().worker.requestStop();
                }


            } else if (initialized && !paused && enabled) {
                // If the store isn't ready at resume, nothing starts. paused is already false, so
                // another setPaused(false) does nothing; only a later pause and resume, or a
                // disable then enable, starts the worker.
                if (!paused && DynamicLogStore.isReady()) {
                    DynamicLogStore.getInstance(); // This is to force DynamicLogStore initialize
                    if (listener != null) {
                        listener.onManagerChanged(getInstance());
                    }

                    if (getInstance().worker == null || !getInstance().worker.isRunning()) {
                        // 开启动态日志的worker
                        getInstance().worker = new DynamicLogWriterThread();
                        getInstance().worker.start();
                    }
                }
            }
        }

    }

    // 真正的DynamicLogManager的初始化地址
    // 构造方法私有化，不允许你随便新建一个DynamicLogManager
    private DynamicLogManager() {
        // This runs only if setPaused(false) came before the first getInstance; setPaused stored
        // the value without acting because initialized was still false.
        if (enabled && !paused && DynamicLogStore.isReady()) {
            DynamicLogStore.getInstance(); // This is to force DynamicLogStore initialize
            if (listener != null) {
                listener.onManagerChanged(this);
            }

            worker = new DynamicLogWriterThread();
            worker.start();
        }
    }

    // 待写入的事件队列
    public LinkedBlockingQueue<DynamicLogEvent> getPendingEvents() {
        return pendingEvents;
    }

    // 写入后即回收的事件队列
    public CountedQueue<DynamicLogEvent> getRecycledEvents() {
        return recycledEvents;
    }


}
