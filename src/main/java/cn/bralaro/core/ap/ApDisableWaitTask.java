/*
 * Polls the shared AP state every 200 ms while the hotspot is still going down. When the wait
 * ends, it runs the callback only if the enabling flag is still set.
 */
package cn.bralaro.core.ap;

import cn.bralaro.core.log.DebugLog;

class ApDisableWaitTask implements Runnable {


    final ApManager manager;
    final Runnable callback;

    ApDisableWaitTask(ApManager manager, Runnable callback) {
        this.manager = manager;
        this.callback = callback;
    }


    @Override
    public void run() {
        // The loop ends when the state reaches INIT or OFF_R, or when either the enabling or the
        // disabling flag is cleared.
        while (ApManager.apStateHolder.state != ApStatus.INIT && ApManager.apStateHolder.state != ApStatus.OFF_R && ApManager.enabling.get() && ApManager.disabling.get()) {
            if (DebugLog.enabled) {
                DebugLog.info("open_ap", "wifi disabled,ap disabling,waiting for ap disabled "+manager.apName);
            }
            try {
                //noinspection BusyWait
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // If enabling was cleared during the wait, the callback is skipped.
        if (!ApManager.enabling.get()) {
            return;
        }

        if (callback != null) {
            callback.run();
        }

    }
}
