/*
 * Pushes the lock-screen on/off state to each package from LockScreenUtils.getLockedPackages
 * through that package's content provider, on a new thread per sync. When an update fails it falls
 * back to starting an activity in that package for a result. updatedPackages tracks packages not
 * yet confirmed. Each confirmation, from the provider path or onActivityResult, removes one and
 * tells listeners whether all are done, so the host Activity must forward onActivityResult.
 */
package com.ss.android.lockscreen.settings.sync;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ss.android.lockscreen.utils.LockScreenUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 锁屏同步设置相关逻辑
 */
public class SettingSync {
    /**
     * Weak so the sync thread does not keep the context alive; once the context is cleared the
     * thread does nothing.
     */
    public WeakReference<Context> contextRef;
    public List<SettingListener> listeners;
    /**
     * Null until the first sync runs and replaced on every sync, so a new sync restarts the
     * pending set.
     */
    private List<String> updatedPackages;

    public SettingSync(Context context) {
        contextRef = new WeakReference<>(context);
        listeners = new ArrayList<>();
    }

    public void addListener(SettingListener listener) {
        if (listener == null) {
            return;
        }
        listeners.add(listener);
    }

    public void removeListener(SettingListener listener) {
        if (listener == null) {
            return;
        }
        listeners.remove(listener);
    }

    /*
     * 同步state设置
     * */
    public void syncSettingState(final boolean state) {
        final List<String> packages = LockScreenUtils.getLockedPackages();
        final int count = packages.size();
        final String[] uris = new String[count];
        for (int i = 0; i < count; i++) {
            uris[i] = "content://" + packages.get(i) + ".lockscreen/lockscreen/";
        }

        new Thread() {
            @Override
            public void run() {
                Context context = getContext();
                if (context == null) {
                    return;
                }

                ContentResolver cr = context.getContentResolver();
                final ContentValues values = new ContentValues();
                values.put("setting_state", Integer.valueOf(state ? 1 : 0));

                // The capacity of 3 is only initial; every package is added.
                updatedPackages = new ArrayList<>(3);
                updatedPackages.addAll(packages);

                for (int i = 0; i < count; i++) {
                    try {
                        int updateCount = cr.update(Uri.parse(uris[i]), values,
                                "package_name = ?", new String[]{packages.get(i)});
                        // A negative count takes the fallback, except for this app's own package,
                        // which is skipped and stays pending.
                        if (updateCount < 0) {
                            if (TextUtils.equals(packages.get(i), context.getPackageName())) {
                                continue;
                            }
                            startSyncActivity(context, packages.get(i), state);
                        } else {
                            // A count of zero or more counts as confirmed, even when 0 rows
                            // changed.
                            removeUpdatedPackage(packages.get(i));
                            // Listeners are notified on the main thread.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    notifyListeners();
                                }
                            });
                        }
                    } catch (Exception e) {
                        // A thrown exception, such as the one for a URI with no provider, also
                        // takes the fallback.
                        startSyncActivity(context, packages.get(i), state);
                    }
                }
            }
        }.start();
    }

    /**
     * Only an Activity context can start the fallback. Otherwise, or if starting fails and the
     * exception is swallowed, the package stays pending. Request code 666 is matched in
     * onActivityResult.
     */
    public void startSyncActivity(Context context, String packageName, boolean state) {
        if (!(context instanceof Activity)) {
            return;
        }
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(packageName, "com.ss.android.lockscreen.component.TmpActivity"));
            intent.setFlags(65536);
            intent.putExtra("setting_sync", state ? 1 : 0);
            ((Activity) context).startActivityForResult(intent, 666);
        } catch (Exception e) {}
    }

    private void notifyListeners() {
        for (SettingListener listener : listeners) {
            listener.onSettingChanged(isSyncComplete());
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 666 with result code -1 and non-null data counts; the confirmed package
        // name comes from the result extra.
        if (requestCode == 666 && resultCode == -1 && data != null) {
            String packageName = data.getStringExtra("result");
            removeUpdatedPackage(packageName);

            notifyListeners();

        }
    }

    private Context getContext() {
        return contextRef == null ? null : contextRef.get();
    }

    public void removeUpdatedPackage(String packageName) {
        try {
            // Empty names and calls before any sync are ignored; only the first equal entry is
            // removed.
            if (!TextUtils.isEmpty(packageName) && updatedPackages != null) {
                updatedPackages.remove(packageName);
            }
        } catch (Throwable throwable) {
        }
    }

    /**
     * 是否同步完成
     *
     *  锁屏设置同步至其他app
     */
    public boolean isSyncComplete() {
        // Also true before any sync, since a null set counts as complete.
        return updatedPackages == null || updatedPackages.isEmpty();
    }

    public interface SettingListener {
        void onSettingChanged(boolean allSynced);
    }
}
