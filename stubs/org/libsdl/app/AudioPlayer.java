// Stand-in for the SDL player's audio output of one edit session (shrunk name b); there is no audio device, so samples are pulled and dropped.
package org.libsdl.app;

public class AudioPlayer {
    private final long handle;
    private volatile Thread thread;

    public AudioPlayer(long handle) {
        this.handle = handle;
    }

    /** The edit session this player belongs to. */
    public long getHandle() {
        return handle;
    }

    /** Starts pulling samples from the source until it has none left or stop() is called. */
    public synchronized void start(final AudioSource source) {
        stop();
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
    public synchronized void stop() {
        thread = null;
    }
}
