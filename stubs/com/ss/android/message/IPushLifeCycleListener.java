// Stand-in for the push SDK (not served): callbacks of the SDK's notify service.
package com.ss.android.message;

import android.content.Context;
import android.content.Intent;

public interface IPushLifeCycleListener {

    void onNotifyServiceCreate(Context context);

    void onNotifyServiceStart(Intent intent);

    void onNotifyDestroy();
}
