// Stand-in for the SDL player's audio output of one edit session (name as the code imports it); there is no audio device, so samples are pulled and dropped.
package org.libsdl.app;

public class b_2 {
    private final long handle;
    private volatile Thread thread;

    public b_2(long handle) {
        this.handle = handle;
    }

    /** The edit session this player belongs to. */
    public long a() {
        return handle;
    }

    /** Starts pulling samples from the source until it has none left or b() is called. */
    public synchronized void a(final d source) {
        b();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                while (thread == Thread.currentThread() && source.playAudioSamples(handle) != null) {
                    Thread.yield();
                }
            }
        }, "sdl-audio-" + handle);
        thread = t;
        t.start();
    }

    /** Stops pulling samples. */
    public synchronized void b() {
        thread = null;
    }
}
