/*
 * Timer task that passes the timeout to the manager's handleTimeout when it fires.
 */
package cn.bralaro.core.ap;

import java.util.TimerTask;

class ApTimeoutTask extends TimerTask {

    final ApManager manager;


    ApTimeoutTask(ApManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.handleTimeout();
    }

}
