/*
 * Adapts an engine object to the Player interface by forwarding each Player call to a method on
 * the engine, and turns the engine's listener callbacks into BasePlayer's notify calls. The
 * constructor builds the engine, passes it a setting and registers the listener. release first
 * clears all listeners through reset, then calls the engine's e() and drops the reference. After
 * release, the getters return 0, false or -1 and the null-guarded setters do nothing. setDisplay,
 * setDataSource, prepareAsync, start, pause, stop and seekTo use the engine without a check, so
 * they must come before release.
 */
package com.ss.android.player;

import android.content.Context;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.ss.android.framework.IntentHelper;
import com.ss.android.utils.callback.StringCallback;
import com.ss.android.utils.kit.string.StringUtils;
import com.ss.ttvideoengine.c_2;
import com.ss.ttvideoengine.d_2;
import com.ss.ttvideoengine.f;
import com.ss.ttvideoengine.log.VideoEventManager;

import java.io.IOException;

import org.json.JSONArray;

public class EnginePlayer extends BasePlayer
        implements StringCallback
{
    private d_2 engine;
    /**
     * Each overridden callback forwards to exactly one notify method of BasePlayer. Callbacks with
     * empty bodies drop what the engine reports.
     */
    private f engineListener = new f() {
        @Override
        public void b(d_2 engine, int percent)
        {
            // Only the values 2 and 1 are mapped, to 701 and 702, the platform's
            // MEDIA_INFO_BUFFERING_START and MEDIA_INFO_BUFFERING_END codes. Any other value, such
            // as 0, sends nothing.
            if (percent == 2) {
                notifyInfo(701, 0);
            } else if (percent == 1) {
                notifyInfo(702, 0);
            }
        }

        public void a(d_2 engine, int percent)
        {

        }

        @Override
        public void a(d_2 engine, int width, int height)
        {
            // The aspect ratio arguments are fixed at 1 and 1, so listeners always receive a 1:1
            // sample aspect ratio whatever the engine reports.
            notifyVideoSizeChanged(width, height, 1, 1);
        }

        @Override
        public void c(d_2 engine, int percent)
        {
            notifyBuffering(percent);
        }

        @Override
        public void b(d_2 engine)
        {
            notifyPrepared();
        }

        @Override
        public void c(d_2 engine)
        {
            // 3 is the platform's MEDIA_INFO_VIDEO_RENDERING_START code.
            notifyInfo(3, 0);
        }

        @Override
        public void d(d_2 engine)
        {
            notifyCompletion();
        }

        @Override
        public void a(com.ss.ttvideoengine.e.a_2 error)
        {
            // The error object's fields a and b become the what and extra of onError.
            notifyError(error.a, error.b);
        }

        @Override
        public void a(d_2 engine)
        {

        }

        @Override
        public void a(int value)
        {

        }
    };
    /**
     * Field initializers run before this body, so engineListener already exists when it is
     * registered here.
     */
    public EnginePlayer(Context context)
    {
        engine = new d_2(context, 0);
        engine.a(9, 1);
        engine.a(engineListener);
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        engine.a(holder);
    }

    @Override
    public void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        // A path that StringUtils.isEmpty reports as empty is rejected before it reaches the
        // engine.
        if (StringUtils.isEmpty(path)) {
            throw new IllegalArgumentException("path can't be null");
        }

        // Local paths and all other paths go to two different engine methods, e(String) and
        // b(String).
        if (IntentHelper.isLocalPath(path)) {
            engine.e(path);
        } else {
            engine.b(path);
        }
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        // prepareAsync and start make the same no-argument engine call, b().
        engine.b();
    }

    @Override
    public void start() throws IllegalStateException {
        engine.b();
    }

    @Override
    public void pause() throws IllegalStateException {
        engine.d();
    }

    @Override
    public void stop() throws IllegalStateException {
        engine.c();
    }

    public int getCurrentPosition()
    {
        // The int and long position and duration getters read different engine methods. Each
        // returns 0 once release has cleared the engine.
        return engine != null ? engine.j() : 0;
    }

    public int getDuration()
    {
        return engine != null ? engine.k() : 0;
    }

    @Override
    public boolean isPlaying()
    {
        // True only while an engine exists and its h() returns exactly 1.
        return engine != null && engine.h() == 1;
    }

    @Override
    public void seekTo(long msec) throws IllegalStateException {
        // The cast narrows msec to int, so positions above 2,147,483,647 ms (about 24.8 days)
        // wrap. The callback ignores the success flag, so the seek-complete listener is told even
        // when the seek did not succeed.
        engine.a((int) msec, new c_2()
        {
            public void a(boolean success)
            {
                notifySeekComplete();
            }
        });
    }

    @Override
    public long getCurrentPositionMs()
    {
        return engine != null ? engine.i() : 0L;
    }

    @Override
    public long getDurationMs()
    {
        return engine != null ? engine.g() : 0L;
    }

    @Override
    public void release()
    {
        // reset runs first, so any engine callback after this point finds no listener and notifies
        // nobody.
        reset();
        if (engine != null) {
            engine.e();
            engine = null;
        }
    }

    @Override
    public void pauseIfPlaying()
    {
        if (engine != null) {
            engine.d();
        }
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume)
    {
        if (engine != null) {
            engine.a(leftVolume, rightVolume);
        }
    }

    @Override
    public void setLooping(boolean looping)
    {
        if (engine != null) {
            engine.a(looping);
        }
    }

    /**
     * Holds the last value passed to setMute, and is updated even when the engine is gone.
     */
    private boolean muted = false;

    @Override
    public void setMute(boolean mute)
    {
        this.muted = mute;
        if (engine != null) {
            engine.b(mute);
        }
    }

    @Override
    public void setStreamType(int streamtype)
    {

    }

    @Override
    public void setSurface(Surface surface)
    {
        if (engine != null) {
            engine.a(surface);
        }
    }

    @Override
    public void setStayAwake(boolean fAwake)
    {

    }

    @Override
    public void setHardwareDecode(boolean isHard)
    {

    }

    @Override
    public void setSoftwareDecode(boolean isSoft)
    {

    }

    @Override
    public void onResult(String value)
    {
        // A string result passed to this StringCallback goes to the engine's c(String), and is
        // dropped after release.
        if (engine != null) {
            engine.c(value);
        }
    }

    @Override
    public void setSubtitlePath(String path) {
        // An empty path, or a call after release, leaves the engine untouched.
        if (this.engine != null && !StringUtils.isEmpty(path)) {
            this.engine.d(path);
        }
    }

    /**
     * Static, so it needs no player instance. It returns whatever the shared
     * VideoEventManager.instance gives from popAllEvents.
     */
    public final static JSONArray drainVideoEvents() {
        return VideoEventManager.instance.popAllEvents();
    }

    @Override
    public int getStatus() {
        // -1 marks a released player. Otherwise the engine's l() value is returned.
        return this.engine != null ? this.engine.l() : -1;
    }
}
