/*
 * Shows a non-cancelable loading dialog while a pool thread runs MultiDex.install, then reports
 * the outcome through the Messenger taken from the launching intent's "DEX_MESSENGER" extra.
 * onCreate builds the dialog and reads the messenger. onResume shows the dialog and queues this
 * Runnable once per instance. run() sends what=1 on success, or what=0 with this process id on
 * failure, and then finishes. A back press reports 0 and finishes without waiting for the install.
 */
package com.jalnelin.multidex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;
import android.os.RemoteException;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import androidx.multidex.MultiDex;

import com.bytedance.common.utility.Logger;
import com.alvabex.buzzvideo.R;
import com.ss.android.framework.threadpool.ThreadPools;
import com.ss.android.uilib.toast.ToastUtil;

public class MultiDexExecuteActivity extends Activity implements Runnable {
    public static final String TAG = "MultiDexExecuteActivity";
    private ProgressDialog mDialog;
    private Messenger mMessenger;
    /**
     * Set on the main thread before the task is queued, so repeated onResume calls on this
     * instance start the install at most once.
     */
    private volatile boolean sInstalled = false;

    @Override // android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDialog();
        // Read only here, and every result in this class is sent through it, so a later intent
        // delivered to onNewIntent does not change the receiver.
        this.mMessenger = getIntent().getParcelableExtra("DEX_MESSENGER");
    }

    @Override // android.app.Activity
    public void onBackPressed() {
        // Back reports failure code 0 and closes the activity even if the install is still running
        // on the pool thread.
        onFinish(0);
    }

    @Override // android.app.Activity
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only updates what getIntent returns; mMessenger keeps the value read in onCreate.
        setIntent(intent);
    }

    /**
     * Sends what=result with this process id in arg1, then closes the dialog and finishes. A null
     * messenger is not caught here, since only RemoteException is handled.
     */
    private void onFinish(int result) {
        try {
            Message message = Message.obtain();
            message.what = result;
            message.arg1 = Process.myPid();
            this.mMessenger.send(message);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        if (this.mDialog != null) {
            this.mDialog.dismiss();
        }
        finish();
    }

    @Override // android.app.Activity
    protected void onResume() {
        super.onResume();
        try {
            // The dialog is null when initDialog failed, and any error from show is ignored so the
            // install still starts.
            if (this.mDialog != null && !this.mDialog.isShowing()) {
                this.mDialog.show();
            }
        } catch (Throwable unused) {
        }
        try {
            Logger.log(TAG, "Start install 2nd dex....");
            tryInstall();
        } catch (Throwable throwable) {
            if (Logger.isDebug()) {
                ToastUtil.show("Dex load failed.", Toast.LENGTH_SHORT);
            }
            Logger.log(TAG, "Dex load error occurred.", throwable);
            onFinish(0);
        }
    }

    private void tryInstall() {
        if (!this.sInstalled) {
            this.sInstalled = true;
            ThreadPools.execute(this);
        }
    }

    private void initDialog() {
        try {
            this.mDialog = new ProgressDialog(this, AlertDialog.THEME_HOLO_LIGHT);
            this.mDialog.setMessage(getString(R.string.ss_loading));
            // With both cancel options off, the user cannot dismiss it; it closes through onFinish
            // or onDestroy.
            this.mDialog.setCancelable(false);
            this.mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Window window = this.mDialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            this.mDialog.setCanceledOnTouchOutside(false);
        } catch (Throwable throwable) {
            Logger.log(TAG, "showDialog", throwable);
        }
    }

    @Override // android.app.Activity
    protected void onDestroy() {
        // Dismissing a showing dialog before the activity is destroyed keeps its window from
        // outliving the activity.
        if (this.mDialog != null && this.mDialog.isShowing()) {
            this.mDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Runs on a ThreadPools worker, so the install stays off the main thread; it calls finish from
     * that worker in every case.
     */
    @Override // java.lang.Runnable
    public void run() {
        try {
            long startTime = System.currentTimeMillis();
            Log.v(TAG, "MultiDex install starts....");
            MultiDex.install(getApplication());
            Log.d(TAG, "Time Cost:" + (System.currentTimeMillis() - startTime));
            Message success = Message.obtain();
            // The success message carries what=1 only, with no process id in arg1, unlike the two
            // failure paths.
            success.what = 1;
            this.mMessenger.send(success);
        } catch (RemoteException e) {
            // A send failure after a successful install becomes an IllegalStateException on the
            // worker thread; the finally block still finishes the activity first.
            throw new IllegalStateException("Message send failed", e);
        } catch (Throwable throwable) {
            Log.e(TAG, "MultiDex install failed", throwable);
            try {
                Message fail = Message.obtain();
                fail.what = 0;
                fail.arg1 = Process.myPid();
                this.mMessenger.send(fail);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } finally {
            finish();
        }
    }
}
