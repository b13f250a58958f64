/*
 * Reads the hotspot IP through the manager. If the address is null or empty, control goes to the
 * manager's no-IP handler; otherwise the address is applied.
 */
package cn.bralaro.core.ap;

import android.text.TextUtils;
import cn.bralaro.core.log.DebugLog;

/*
获取ip的任务
*/
class ApIpFetchTask implements Runnable {
    final ApManager manager;


    ApIpFetchTask(ApManager manager) {

        this.manager = manager;
    }

    @Override

    public void run() {
        if (DebugLog.enabled) {
            DebugLog.info("open_ap", "Ap created, fetching Ap Ip");
        }


        var apIp = ApManager.readApIp(manager);

        if (TextUtils.isEmpty(apIp)) {
            manager.handleNoIp();
            return;
        }

        ApManager.applyApIp(manager, apIp);

    }
}
