// Stand-in for the push SDK (not served): the service that takes received push messages; no push server reaches it here.
package com.ss.android.newmedia.message;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class MessageReceiverService extends Service implements IMessageHandler {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Each start hands its intent to handleIntent. */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleIntent(this, intent);
        return START_NOT_STICKY;
    }

    /** The SDK's own intents (message delivery) would be read here; the app adds its actions. */
    protected void handleIntent(Context context, Intent intent) {
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }
}
