// Stand-in for the SDL player's audio source (shrunk name d): a native edit session that hands out PCM samples.
package org.libsdl.app;

public interface AudioSource {
    long videoEditHandle();

    void setAudioMinSize(long handle, long size);

    void stopAudio(long handle);

    byte[] playAudioSamples(long handle);
}
