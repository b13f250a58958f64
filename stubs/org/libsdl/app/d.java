// Stand-in for the SDL player's audio source (name as the code imports it): a native edit session that hands out PCM samples.
package org.libsdl.app;

public interface d {
    long videoEditHandle();

    void setAudioMinSize(long handle, long size);

    void stopAudio(long handle);

    byte[] playAudioSamples(long handle);
}
