package com.ss.android.mediamaker.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.TextureView;
import android.view.ViewGroup;

import com.ss.android.media.R;
import com.ss.android.media.model.VideoAttachment;
import com.ss.android.media.video.MusicChooserHelper;
import com.ss.android.uilib.toast.ToastUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The local editor plays the gallery video muted while the chosen background music plays. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoEditLocalActivityTest {

    /**
     * Writes a 512-byte file so the path exists on disk; players and retriever take their data
     * from the shadows registered by path.
     */
    private static String file(Application app, String name) throws Exception {
        File f = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[512]);
        }
        return f.getAbsolutePath();
    }

    @Test
    public void videoPlaysMutedUnderTheChosenMusic() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ToastUtil.init(app);
        String video = file(app, "local.mp4");
        String music = file(app, "song.mp3");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "32");
        // ShadowMediaPlayer rejects a data source it has no info for: 5000 ms long, prepared with
        // no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(video)), new ShadowMediaPlayer.MediaInfo(5000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(music)), new ShadowMediaPlayer.MediaInfo(30000, 0));
        final List<MediaPlayer> players = new ArrayList<>();
        // Players are recorded in creation order; the test takes the first as the video's and the
        // last as the music's.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // what the music picker handed back
        MusicChooserHelper.getInstance().buildResult("Song", music, 30000);
        // The attachment holds only the path; the duration is read from the metadata registered
        // above.
        VideoAttachment attachment = new VideoAttachment();
        attachment.setVideoPath(video);
        Intent intent = new Intent(app, VideoEditLocalActivity.class).putExtra("video_attachment", (android.os.Parcelable) attachment);
        VideoEditLocalActivity activity = Robolectric.buildActivity(VideoEditLocalActivity.class, intent).setup().get();

        // the screen shows the video view: its surface becomes available
        TextureView view = (TextureView) ((ViewGroup) activity.findViewById(R.id.id_video_container)).getChildAt(0);
        // Robolectric never draws the view, so the test fires the surface callback itself;
        // playback has to start from it.
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 64, 32);
        ShadowLooper.idleMainLooper();

        MediaPlayer videoPlayer = players.get(0);
        assertTrue(videoPlayer.isPlaying());
        // A left volume of 0 means the video plays muted.
        assertEquals(0f, shadowOf(videoPlayer).getLeftVolume(), 0f);
        MediaPlayer musicPlayer = players.get(players.size() - 1);
        // The music player must be playing the file the picker handed back.
        assertEquals(DataSource.toDataSource(app, Uri.parse(music)), shadowOf(musicPlayer).getDataSource());
        assertTrue(musicPlayer.isPlaying());
    }
}
