package com.ss.android.medialib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

/**
 * Synthesis through StickerManager, with completion reported to StickerInvoker's static listener.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StickerManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * MIN_VALUE means no finish was reported, so a missing callback cannot pass as a 0 result.
     */
    private final int[] finished = {Integer.MIN_VALUE};

    /**
     * The listener is static; clearing it keeps this test's callback from firing in later tests.
     */
    @After
    public void clearListener() {
        StickerInvoker.setSynthetiseListener(null);
    }

    @Test
    public void synthesisWritesTheOutputAndReportsFinish() throws Exception {
        // Just an MP4 header; the output has to come back byte for byte the same.
        byte[] video = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'};
        File source = tmp.newFile("source.mp4");
        Files.write(source.toPath(), video);
        // The out directory does not exist yet, so the synthesis has to create it.
        File output = new File(tmp.getRoot(), "out/synth.mp4");
        StickerInvoker.setSynthetiseListener(new StickerInvoker.ISynthetiseListener() {
            @Override
            public void onSynthetiseProgress(int index) {
            }

            @Override
            public void onSynthetiseFinish(int ret) {
                finished[0] = ret;
            }

            @Override
            public void onInitHardEncoderRet(int ret) {
            }
        });

        // the call VideoEditActivity.startSynthesis makes
        StickerManager manager = new StickerManager();
        int ret = manager.initSynRender(tmp.getRoot().getPath(), source.getPath(), "", tmp.getRoot().getPath(), 0,
                output.getPath(), 0, 0L, 0, 0, 320, 240, "", "", "", "", "", new int[]{});
        assertEquals(0, ret);
        // The result is checked right after this call with no wait, so finish must be reported
        // before it returns.
        manager.fastSynthetise(true);

        assertEquals(0, finished[0]);
        assertArrayEquals(video, Files.readAllBytes(output.toPath()));
    }
}
