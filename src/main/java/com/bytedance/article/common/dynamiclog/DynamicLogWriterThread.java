/*
 * Background loop that moves events from the manager's queues into the DynamicLogStore logger.
 * While the store is ready, each outer pass takes up to 7000 steps, and each step writes at most
 * one pending event and then every recycled event. The thread then sleeps 2 ms. requestStop takes
 * effect only after the current pass ends.
 */
package com.bytedance.article.common.dynamiclog;

import java.util.concurrent.LinkedBlockingQueue;

// 动态日志写入线程
public class DynamicLogWriterThread extends Thread {
    public static final String TAG = "h";

    private volatile boolean running = true;
    // 一个批次的阈值数量
    private final int batchSize = 7000;


    // 已写入的待写事件归档
    private static LinkedBlockingQueue<DynamicLogEvent> archive = new LinkedBlockingQueue<DynamicLogEvent>();

    // 用于计数循环次数，决定是否去刷新
    private int refreshCounter = 0;

    public boolean isRunning() {
        return running;
    }

    public void requestStop() {
        running = false;
    }

    public DynamicLogWriterThread() {
        super("DynamicLogStoreTask");

        // Rechecks the permission, so a grant made since init can make the store ready before the
        // first pass.
        if (DynamicLogManager.getAppContext() != null) {
            DynamicLogStore.enableIfPermitted(DynamicLogManager.getAppContext());
        }
    }

    // 循环将待写入和待回收队列中的事件写入日志文件
    @Override
    public void run() {
        while (running) {
            for (int i = 0, length = batchSize; (DynamicLogStore.isReady()) && (i < length); i++) {

                writeOneEvent();

                flushRecycled();
            }

            try {
                refreshCounter++;
                // 定期重新检查存储权限
                if (refreshCounter > 1000 && DynamicLogManager.getAppContext() != null) {
                    refreshCounter = 0;
                    DynamicLogStore.enableIfPermitted(DynamicLogManager.getAppContext());
                }
                // 短暂休眠
                sleep(2);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }



    }


    // 写入一个待写事件
    private void writeOneEvent() {
        try {
            DynamicLogEvent e;
            // Any exception here is swallowed, so a failed write loses that event and the loop
            // goes on.
            if (DynamicLogManager.getInstance().getPendingEvents().isEmpty()) {
                e = null;
            } else {
                e = DynamicLogManager.getInstance().getPendingEvents().poll();
            }
            if (e != null) {
                DynamicLogStore.getInstance().getLogEntityManager().log(e.toString());

                // Written events are kept in archive, which holds at most one batch of the latest events.
                archive.offer(e);
                while (archive.size() > batchSize) {
                    archive.poll();
                }
            }
        } catch (Exception ex) {
        }
    }

    // 写入并回收事件
    private void flushRecycled() {
        if (!DynamicLogManager.getInstance().getRecycledEvents().isEmpty()) {
            while (!DynamicLogManager.getInstance().getRecycledEvents().isEmpty()) {
                DynamicLogEvent e = DynamicLogManager.getInstance().getRecycledEvents().poll();
                if (e != null) {
                    DynamicLogStore.getInstance().getLogEntityManager().log(e.toString());
                    // recycle throws IllegalStateException for an event already in the pool;
                    // nothing here catches it, so it would leave run.
                    e.recycle();
                }
            }
        }
    }

}
