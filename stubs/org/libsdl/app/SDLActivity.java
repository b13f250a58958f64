// Stand-in for the SDL player activity (native renderer, not rebuilt): it hands the subclass a SurfaceView and asks it to start playback; nothing is drawn and no native player runs.
package org.libsdl.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class SDLActivity extends Activity {

    private static Context sContext;
    private SurfaceView surface;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        surface = new SurfaceView(this);
        surface.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                OnPlayMovieVideo();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
    }

    /** Hands the player's surface to the subclass once its layout is set. */
    protected void addVideoView() {
        setSurfaceView(surface);
    }

    /** Called once with the player's surface; the subclass places it in its layout. */
    protected void setSurfaceView(SurfaceView surfaceView) {
    }

    /** Called when the surface exists: the subclass starts playback here. */
    public void OnPlayMovieVideo() {
    }

    /** Starts the native player on the video, audio and output files given; the stand-in plays nothing. */
    public void startPlayThread(String videoPath, String audioPath, int useBgm, String outputPath, String outputDir,
                                String a, String b, String c, String d, String e, String f, String[] effects) {
    }

    public void playPause() {
    }

    public void playResume() {
    }

    @Override
    protected void onDestroy() {
        if (sContext == this) {
            sContext = null;
        }
        super.onDestroy();
    }
}
