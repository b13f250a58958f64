/*
 * Hosts a CoverPickFragment in a full-screen, portrait, keep-screen-on activity. It passes the
 * launching intent's extras to the fragment as arguments and lets the fragment handle back
 * presses.
 */
package com.ss.android.mediamaker.video;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.WindowManager;

import com.ss.android.media.R;

public class VideoCoverPickActivity extends AppCompatActivity {
    private CoverPickFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // keep screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mediamaker_base_layout);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        fragment = new CoverPickFragment();
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.mediamaker_base_layout, fragment).commitAllowingStateLoss();
    }

    /**
     * The fragment's handleBack decides what back does; the activity finishes by itself only when
     * there is no fragment.
     */
    @Override
    public void onBackPressed() {
        if (fragment != null) {
            fragment.handleBack();
        } else {
            finish();
        }
    }
}
