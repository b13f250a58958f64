package com.ss.android.buzz.share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.net.Uri;

import com.ss.android.utils.file.AppFileProvider;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Share the app itself: its package file is copied under the app's name and handed out through the app's file provider. */
@RunWith(RobolectricTestRunner.class)
public class ApkShareHelperTest {

    @Test
    public void appPackageIsCopiedAndSharedThroughTheFileProvider() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File apk = new File(app.getCacheDir(), "base.apk");
        // Any bytes will do; the test only compares the copy with them.
        byte[] bytes = {'P', 'K', 3, 4, 1, 2};
        Files.write(apk.toPath(), bytes);
        // Points the app's own package path at this file, so prepareApk copies it.
        app.getApplicationInfo().sourceDir = apk.getPath();

        ApkShareHelper.ApkPreparer.PreparedApk prepared =
                ApkShareHelper.ApkPreparer.prepareApk(app, AppFileProvider.Companion.getAuthority(app));

        assertNotNull(prepared);
        Uri uri = prepared.getApkUri();
        assertEquals(app.getPackageName() + ".fileprovider", uri.getAuthority());
        assertEquals(0, prepared.getExtraMap().get("is_silent_download_apk"));
        // The copy is looked up in the files directory under the URI's last segment. A copy
        // elsewhere or under another name would not be found.
        File shared = new File(app.getFilesDir(), uri.getLastPathSegment());
        assertArrayEquals(bytes, Files.readAllBytes(shared.toPath()));
    }
}
