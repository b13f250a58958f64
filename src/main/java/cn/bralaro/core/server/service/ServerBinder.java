/*
 * Binder returned to clients that bind to HttpServerService; getService hands back the
 * constructor's service and ignores its Handler argument.
 */
package cn.bralaro.core.server.service;

import android.os.Binder;
import android.os.Handler;

public class ServerBinder extends Binder {

    final HttpServerService service;

    public ServerBinder(HttpServerService svc) {
        service = svc;
    }

    public HttpServerService getService(Handler handler) {
        return service;
    }
}
