/*
 * Shows a non-cancelable alert that asks the user to turn on tethering, using texts from the
 * shared DialogTexts singleton. The positive button opens tethering settings. The negative button
 * stops the HotspotManager and closes the activity. The back key closes the activity without
 * stopping the hotspot. Each exit releases DialogTexts before finishing the activity. Callers go
 * through showDialog and dismissDialog, which check the activity and the dialog state before
 * acting.
 */
package cn.bralaro.transfer.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;

import cn.bralaro.core.ap.HotspotManager;
import cn.bralaro.transfer.DialogTexts;

public class TetherDialog {
    /**
     * Built once per instance; because of the guards, calling show or dismiss twice in a row does
     * nothing the second time.
     */
    private AlertDialog dialog ;
    private Activity activity ;


    public TetherDialog(Activity activity){
        this.activity = activity ;

        buildDialog();
    }


    private void buildDialog(){
        DialogTexts texts = DialogTexts.getInstance();

        // Only the constructor calls this private method, so the dialog is still null here; the
        // key listener below is attached on every call regardless.
        if(dialog == null){
            // Not cancelable, so back and outside taps do not close it by themselves; the key
            // listener below handles back explicitly.
            dialog = new AlertDialog.Builder(activity).setCancelable(false)
                    .setMessage(texts.getTetherMessage())
                    .setPositiveButton(texts.getTetherPositiveText(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 优先打开热点设置页，失败则退回到无线设置
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                // Targets the Settings app's tethering screen by explicit
                                // component; if no such activity exists, startActivity throws and
                                // the catch falls back to the wireless settings screen.
                                intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.TetherSettings"));
                                activity.startActivity(intent);
                            } catch (Exception e) {
                                try {
                                    Intent wireless = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                                    // If this fallback also fails, the exception is swallowed and
                                    // no settings screen opens.
                                    wireless.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    activity.startActivity(wireless);
                                } catch (Exception ignored) {}
                            }

                        }
                    })
                    .setNegativeButton(texts.getTetherNegativeText(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Declining stops the hotspot and frees the shared texts before the
                            // activity closes.
                            HotspotManager.getInstance().stop();
                            DialogTexts.release();
                            activity.finish();
                        }
                    }).create();
        }


        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Both key down and key up reach this listener; checking ACTION_DOWN makes one
                // back press run the exit only once.
                if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK){
                    // Dismiss must come before finish: once finish is called, isFinishing returns
                    // true and dismissDialog would skip the dismiss.
                    dismissDialog();
                    DialogTexts.release();
                    activity.finish();
                }
                // Returning false leaves the key unconsumed, but the dialog is not cancelable, so
                // the default handling does not close it.
                return false;
            }
        });
    }

    public void dismissDialog(){
        if(!activity.isFinishing() && dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
    }

    public void showDialog(){
        if(!activity.isFinishing() && dialog != null && !dialog.isShowing()){
            dialog.show();
        }
    }

    /**
     * Starts a class from this app's own package as a MAIN/LAUNCHER entry; any failure, such as an
     * unknown class name, is ignored.
     */
    public static void launchLauncherActivity(Context context,String className){
        try {
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.LAUNCHER");
            intent.setComponent(new ComponentName(context.getPackageName(), className));
            context.startActivity(intent);
        } catch (Exception ignored) {}
    }
}
