/*
 * Hosts a single MediaChooserFragment in a full-screen window that keeps the screen on. The
 * activity's Intent extras are passed to the fragment as its arguments. Back presses and
 * permission results are forwarded, to the fragment and to PermissionManager respectively.
 */
package com.ss.android.media.image;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.WindowManager;

import com.ss.android.framework.permission.PermissionManager;
import com.ss.android.media.R;

public class VideoChooserActivity extends AppCompatActivity {

    private MediaChooserFragment chooserFragment;
    private boolean resumed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window flags are set before super.onCreate and setContentView, so they are in place
        // before the content is laid out.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mediamaker_base_layout);
        initFragment();
        // A new fragment is created and swapped in on every onCreate, including after recreation.
        // commitAllowingStateLoss lets the commit go through even after state has been saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.mediamaker_base_layout, chooserFragment)
                .commitAllowingStateLoss();
    }

    @Override
    protected void onResume() {
        // The resumed flag is true only between onResume and the next onPause or onStop.
        resumed = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    protected void onStop() {
        resumed = false;
        super.onStop();
    }

    private void initFragment() {
        Intent intent = getIntent();
        chooserFragment = new MediaChooserFragment();
        // Without an Intent the fragment is left with no arguments and has to work from its own
        // defaults.
        if (intent != null) {
            chooserFragment.setArguments(intent.getExtras());
        }
    }

    @Override
    public void onBackPressed() {
        // back navigation is left entirely to the fragment
        if (chooserFragment != null) {
            chooserFragment.handleBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the raw permissions and results to the shared PermissionManager after the
        // framework's own handling. The requestCode is not passed on.
        PermissionManager.getInstance().onRequestPermissionsResult(this, permissions, grantResults);
    }
}
