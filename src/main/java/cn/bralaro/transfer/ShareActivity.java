/*
 * Shows a screen that starts a hotspot and then displays a QR code built from the hotspot result.
 * onCreate loads the texts from DialogTexts, wires the views, initialises HotspotManager and calls
 * startShare. startShare either asks for a hotspot or leads the user through permission requests,
 * whose outcomes call startShare again. Hotspot results are posted to the main-thread handler and
 * sorted by handleResult: success builds the QR bitmap, which message 1987 then shows, and other
 * outcomes open the tether dialog, relaunch, retry once or finish. onDestroy releases the QR
 * generator and closes the hotspot manager.
 */
package cn.bralaro.transfer;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bralaro.core.ap.HotspotCallback;
import cn.bralaro.core.ap.HotspotManager;
import cn.bralaro.core.ap.HotspotResult;
import cn.bralaro.transfer.dialog.TetherDialog;
import cn.bralaro.transfer.permission.PermissionHelper;

public class ShareActivity extends BaseActivity {
    private TextView doneButton;
    private TextView inviteText;
    private RelativeLayout contentContainer;
    private TetherDialog hotspotWatcher;
    private String inviteMessage;
    private String doneMessage;
    private DialogTexts shareInfo;
    /**
     * On API 23 to 25, the first pass without permissions shows the storage rationale instead of
     * requesting; request code 2 clears this flag so the rationale can show again.
     */
    private boolean permissionRequested = false;
    /**
     * Set when the tether dialog is shown, after which onResume shows the dialog again while the
     * hotspot is still off.
     */
    private boolean waitingForHotspot = false;
    /**
     * Runs on the main looper, so hotspot results and the QR-ready message touch views on the UI
     * thread.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // the QR code bitmap is ready
            if (msg.what == 1987) {
                ShareActivity.this.showQrCode();
            }

        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.tc_share_activity);
        this.loadShareInfo();
        this.contentContainer = (RelativeLayout) this.findViewById(R.id.tc_content_container);
        this.inviteText = (TextView) this.findViewById(R.id.tv_invite);
        this.inviteText.setText(this.inviteMessage);
        this.doneButton = (TextView) this.findViewById(R.id.tv_done);
        this.doneButton.setText(this.doneMessage);
        this.doneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ShareActivity.this.finish();
            }
        });
        // Must run before startShare, which asks this manager to create the hotspot.
        HotspotManager.getInstance().init(this.getApplicationContext());
        this.startShare();
    }

    private void loadShareInfo() {
        this.shareInfo = DialogTexts.getInstance();
        this.inviteMessage = this.shareInfo.getInviteText();
        this.doneMessage = this.shareInfo.getDoneText();
    }

    private void startShare() {
        if (PermissionHelper.hasAllPermissions(this)) {
            // The result is reposted to handler so that handleResult runs on the main thread; this
            // first attempt passes true, which permits one retry.
            HotspotManager.getInstance().createHotspot("", "", 30000L, 12, new HotspotCallback() {
                public void onResult(final HotspotResult result) {
                    ShareActivity.this.handler.post(new Runnable() {
                        public void run() {
                            System.out.println("---Milo result：" + String.valueOf(result));
                            ShareActivity.this.handleResult(result, true);
                        }
                    });
                }
            });
        } else if (Build.VERSION.SDK_INT < 26 && Build.VERSION.SDK_INT > 22) {
            // The first pass shows the rationale, and later passes request the permissions
            // directly.
            if (!this.permissionRequested) {
                this.permissionRequested = true;
                PermissionHelper.showStorageRationale(this);
            } else {
                PermissionHelper.checkAndRequestPermissions(this);
            }
        } else {
            PermissionHelper.checkAndRequestPermissions(this);
        }

    }

    protected void onStart() {
        super.onStart();
        // Setting alpha to 1 makes the window fully opaque each time the screen starts, and
        // setAttributes is needed for the change to take effect.
        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = 1.0F;
        window.setAttributes(params);
    }

    protected void onResume() {
        super.onResume();
        // Brings the tether dialog back when the user returns without having turned the hotspot
        // on.
        if (this.waitingForHotspot && !HotspotManager.getInstance().isHotspotEnabled()) {
            this.startHotspotWatch();
        }

    }

    /**
     * Only the first matching branch runs, and a result that matches none is ignored. A retry
     * result from the first attempt calls retryCreateHotspot, whose result arrives with false, so
     * a second retry result finishes the activity instead of looping.
     */
    private void handleResult(final HotspotResult result, final boolean fromUserInitiation) {
        if (result.isSuccess() && !TextUtils.isEmpty(result.getQrContent())) {
            int pixelSize = ScreenUtils.dpToPx(this, 160.0F);
            // QR generation reports completion through handler with message 1987, which calls
            // showQrCode.
            new QrCodeGenerator().createQrCode(this, this.handler, result.getQrContent(), pixelSize, pixelSize, -1, true);
        } else if (result.isManualOpenRequired()) {
            this.startHotspotWatch();
        } else if (result.shouldLaunchActivity()) {
            // The tether dialog is dismissed before this screen is relaunched through
            // TetherDialog.
            this.stopHotspotWatch();
            TetherDialog.launchLauncherActivity(this, ShareActivity.class.getName());
        } else if (result.shouldRetry()) {
            if (fromUserInitiation) {
                HotspotManager.getInstance().retryCreateHotspot("", "", 30000L, 12, new HotspotCallback() {
                    public void onResult(final HotspotResult result) {
                        ShareActivity.this.handler.post(new Runnable() {
                            public void run() {
                                ShareActivity.this.handleResult(result, false);
                            }
                        });
                    }
                });
            } else {
                this.finish();
            }
        } else if (result.isFailed()) {
            this.finish();
        } else if (result.isCanceled()) {
            this.finish();
        }

    }

    private void startHotspotWatch() {
        if (this.hotspotWatcher == null) {
            this.hotspotWatcher = new TetherDialog(this);
        }

        this.waitingForHotspot = true;
        this.hotspotWatcher.showDialog();
    }

    private void stopHotspotWatch() {
        if (this.hotspotWatcher != null) {
            this.hotspotWatcher.dismissDialog();
        }

    }

    /**
     * Runs however the screen ends, so the QR generator is released and the hotspot manager closed
     * even after an early finish.
     */
    protected void onDestroy() {
        super.onDestroy();
        QrCodeGenerator.release();
        HotspotManager.getInstance().close();
    }

    private void showQrCode() {
        LayoutInflater settingsLayoutInflater = LayoutInflater.from(this);
        // Inflated with no parent, so the layout_ attributes on the layout's root are not applied
        // inside the container.
        View rootView = settingsLayoutInflater.inflate(R.layout.tc_qr_layout, null);
        this.contentContainer.removeAllViews();
        this.contentContainer.addView(rootView);
        ImageView qrCodeView = (ImageView) this.findViewById(R.id.tc_qr_code_iv);
        qrCodeView.setImageBitmap(QrCodeGenerator.getQrBitmap());
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 1, 2, 8 and 9 always call startShare again, and code 7 does so only on RESULT_OK
        // (-1). Code 2 also clears permissionRequested so the storage rationale can show again.
        switch (requestCode) {
            case 1:
            case 2:
                if (requestCode == 2) {
                    this.permissionRequested = false;
                }

                this.startShare();
                break;
            case 7:
                if (resultCode == -1) {
                    this.startShare();
                }
                break;
            case 8:
            case 9:
                this.startShare();
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Empty arrays, as when the request is interrupted, are ignored. Only the first
        // permission's result is checked, with -1 meaning PERMISSION_DENIED.
        if (permissions != null && permissions.length != 0) {
            if (grantResults[0] == -1) {
                if (requestCode == 1) {
                    // When the system will no longer show the rationale, because the user chose
                    // not to be asked again, the user is sent toward settings; otherwise
                    // startShare asks again.
                    if (Build.VERSION.SDK_INT >= 23 && !this.shouldShowRequestPermissionRationale("android.permission.READ_EXTERNAL_STORAGE")) {
                        PermissionHelper.showSettingsRationale(this);
                    } else {
                        this.startShare();
                    }
                }

                if (requestCode == 7) {
                    // Request code 7 gets the same handling for the location permission.
                    if (Build.VERSION.SDK_INT >= 23 && !this.shouldShowRequestPermissionRationale("android.permission.ACCESS_COARSE_LOCATION")) {
                        PermissionHelper.showSettingsRationale(this);
                    } else {
                        this.startShare();
                    }
                }
            } else if (requestCode == 1 || requestCode == 7) {
                this.startShare();
            }

        }
    }

    public void finish() {
        super.finish();
        // Clears the shared DialogTexts instance whenever this screen finishes, including the
        // finish calls from handleResult and the done button.
        DialogTexts.clearInstance();
    }

}
