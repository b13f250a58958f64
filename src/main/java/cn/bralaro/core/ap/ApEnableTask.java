/*
 * Clears the disabling flag and resets the shared AP state, then asks the manager to start the
 * hotspot with the stored SSID and password. It runs on whichever thread executes it.
 */
package cn.bralaro.core.ap;

import cn.bralaro.core.log.DebugLog;

class ApEnableTask implements Runnable {

    final ApManager manager;
    final String ssid;
    final String password;

    ApEnableTask(ApManager manager, String ssid, String password) {
        this.manager = manager;


        this.ssid = ssid;
        this.password = password;
    }

    @Override
    public void run() {

        ApManager.disabling.set(false);
        ApManager.apStateHolder.reset();

        if (DebugLog.enabled) {
            DebugLog.info("open_ap", "wifi disabled,changed the state is " + ApManager.apStateHolder.state);
        }

        manager.startApInternal(ssid, password);
    }
}
