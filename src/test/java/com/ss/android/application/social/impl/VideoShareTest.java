package com.ss.android.application.social.impl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.ss.android.application.article.share.ArticleShareHandler;
import com.ss.android.application.article.share.action.ShareManager;
import com.ss.android.application.article.video.VideoDownloadService;
import com.ss.android.application.social.SocialFiles;
import com.ss.android.share.IShareSummary;
import com.ss.android.share.ShareException;
import com.ss.android.share.ShareListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import stubserver.StandInServer;

/** A video shared to a messaging app (in a class of its own: the file provider keeps the first test's folders). */
@RunWith(StandInServer.Runner.class)
public class VideoShareTest {

    /**
     * A video already downloaded is sent at once; closing its loading dialog afterwards is no cancel. The next video's
     * dialog closed before its download ends is one.
     */
    @Test
    public void downloadedVideoIsNotCancelledWhenItsDialogCloses() throws Exception {
        AppCompatActivity page = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        new File(SocialFiles.getDownloadDir(page, true), "v2.mp4").createNewFile();
        IShareSummary summary = new IShareSummary(1, "detail", null, "Title", "https://www.example.com/a", null, "",
                null, null, "whatsapp", true, true, "", "Ann", "", "", 1, true, "https://www.example.com/v2.mp4", "v2", 0, "",
                0, null, null, 0L, 0L, null, 0, null, false, null);
        ArticleShareHandler handler = new ArticleShareHandler();
        handler.videoId = "v2";
        final StringBuilder seen = new StringBuilder();
        ShareListener listener = new ShareListener() {
            public void onShareStart(IShareSummary s) { seen.append("start"); }
            public void onShareSuccess(IShareSummary s) { seen.append("success"); }
            public void onShareError(IShareSummary s, ShareException e) { seen.append("error"); }
            public void onShareCancel(IShareSummary s) { seen.append("cancel"); }
        };
        ShareManager.getInstance().onShare(new Intent(Intent.ACTION_SEND), summary, page, false, listener, handler);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals("start", seen.toString());

        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(page, VideoDownloadService.class), Robolectric.setupService(VideoDownloadService.class).onBind(null));
        summary = new IShareSummary(1, "detail", null, "Title", "https://www.example.com/a", null, "",
                null, null, "whatsapp", true, true, "", "Ann", "", "", 1, true, "http://127.0.0.1:1/v3.mp4", "v3", 0, "",
                0, null, null, 0L, 0L, null, 0, null, false, null);
        handler.videoId = "v3";
        ShareManager.getInstance().onShare(new Intent(Intent.ACTION_SEND), summary, page, false, listener, handler);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals("startstartcancel", seen.toString());
    }
}
