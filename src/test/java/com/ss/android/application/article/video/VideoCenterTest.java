package com.ss.android.application.article.video;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ss.android.application.article.video.degrade.DegradeVideoController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The video switchboard: the player each kind of video gets (VideoCenter.createPlayer). */
@RunWith(RobolectricTestRunner.class)
public class VideoCenterTest {
    @Test
    public void eachPlayerTypeGetsItsPlayer() {
        VideoCenter center = VideoCenter.getInstance();
        assertTrue(center.createPlayer(0) instanceof ArticleVideoPlayer);
        assertTrue(center.createPlayer(1) instanceof ArticleVideoPlayer);
        assertTrue(center.createPlayer(2) instanceof DegradeVideoController);
        assertTrue(center.createPlayer(3) instanceof GifVideoManager);
        assertTrue(center.createPlayer(5) instanceof AdVideoManager);
        assertTrue(center.createPlayer(6) instanceof SimpleVideoPlayer);
        assertTrue(center.createPlayer(7) instanceof VideoPlayerPresenter);
        assertTrue(center.createPlayer(8) instanceof AdVideoPlayer);
        assertNull(center.createPlayer(9));
        assertNull(center.createPlayer(-1));
    }
}
