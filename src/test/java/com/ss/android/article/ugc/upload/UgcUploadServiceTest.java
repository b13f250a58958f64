package com.ss.android.article.ugc.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.ss.android.article.ugc.upload.video.VideoItemInfo;
import com.ss.android.uploader.UploadManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import stubserver.ApiStubServer;

/** A video queued the way the editor queues it is sent by the upload service to the stand-in API. */
@RunWith(RobolectricTestRunner.class)
public class UgcUploadServiceTest {

    private ApiStubServer server;
    private ServiceController<UgcUploadService> service;

    @Before
    public void setUp() throws Exception {
        server = new ApiStubServer();
        server.start();
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
        server.stop();
    }

    /** Queues and starts as VideoEditActivity.doPublish does, runs the started service, waits for the task to end. */
    private UgcUploadTask publishAndUpload(String title) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File video = new File(app.getCacheDir(), "upload.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write("video-bytes".getBytes(StandardCharsets.UTF_8));
        }
        VideoItemInfo info = new VideoItemInfo(title, "", video.getAbsolutePath(), 64, 32, 0, null, "");
        UploadManager.getService().addVideo(info, "video_edit");
        UploadManager.getService().startUpload(app);

        Intent started = shadowOf(app).getNextStartedService();
        // The app's start-up work may start other services first (a reminder list of the settings).
        while (started != null && !new ComponentName(app, UgcUploadService.class).equals(started.getComponent())) {
            started = shadowOf(app).getNextStartedService();
        }
        assertNotNull(started);
        assertNotNull(app.getPackageManager().resolveService(started, 0));
        service = Robolectric.buildService(UgcUploadService.class, started).create().startCommand(0, 1);

        UgcUploadTask task = null;
        for (UgcUploadTask t : UploadManager.getService().getTasks()) {
            task = t.getItemInfo() == info ? t : task;
        }
        for (int i = 0; i < 1500; i++) {
            UploadManager.getService().getTasks();
            if (task.getStatus() == UgcUploadTask.UPLOAD_FINISHED || task.getStatus() == UgcUploadTask.UPLOAD_FAILED) {
                break;
            }
            Thread.sleep(20);
        }
        return task;
    }

    @Test
    public void queuedVideoIsUploadedAndItsTaskFinishes() throws Exception {
        server.serve(UgcUploadBinder.UPLOAD_PATH, "{\"message\":\"success\",\"data\":{\"video_id\":\"v7\"}}");

        UgcUploadTask task = publishAndUpload("My trip");

        assertEquals(UgcUploadTask.UPLOAD_FINISHED, task.getStatus());
        assertEquals(100, task.getProgress());
        List<ApiStubServer.Received> sent = server.received(UgcUploadBinder.UPLOAD_PATH);
        assertEquals(1, sent.size());
        assertEquals("POST", sent.get(0).method);
        assertTrue(sent.get(0).pathAndQuery, sent.get(0).pathAndQuery.contains("title=My+trip"));
        assertTrue(sent.get(0).body.contains("video-bytes"));
    }

    @Test
    public void serverErrorFailsTheTaskWithItsError() throws Exception {
        server.serve(UgcUploadBinder.UPLOAD_PATH, "{\"message\":\"error\",\"data\":{\"description\":\"video too long\"}}");

        UgcUploadTask task = publishAndUpload("Long trip");

        assertEquals(UgcUploadTask.UPLOAD_FAILED, task.getStatus());
        assertEquals(UgcUploadTask.TYPE_UPLOAD_SDK, task.getErrorType());
        assertEquals(UgcUploadTask.UPLOADER_ERROR_PREFIX + "error", task.getErrorCode());
        assertEquals("video too long", task.getErrorMsg());
    }

    /** A task an earlier run left uploading: a system restart (null intent) sends it again; a bind fails it as killed. */
    @Test
    public void anInterruptedTaskIsResentAfterARestartAndFailedOnABind() throws Exception {
        server.serve(UgcUploadBinder.UPLOAD_PATH, "{\"message\":\"success\"}");
        Application app = RuntimeEnvironment.getApplication();
        UgcUploadTask resent = interruptedTask("Resent");
        service = Robolectric.buildService(UgcUploadService.class).create();
        service.get().onStartCommand(null, 0, 1);
        for (int i = 0; i < 1500 && resent.getStatus() != UgcUploadTask.UPLOAD_FINISHED; i++) {
            UploadManager.getService().getTasks();
            Thread.sleep(20);
        }
        assertEquals(UgcUploadTask.UPLOAD_FINISHED, resent.getStatus());
        service.destroy();

        UgcUploadTask killed = interruptedTask("Killed");
        service = Robolectric.buildService(UgcUploadService.class).create();
        service.get().onBind(new Intent(app, UgcUploadService.class));
        assertEquals(UgcUploadTask.UPLOAD_FAILED, killed.getStatus());
        assertEquals(UgcUploadTask.TYPE_CLIENT, killed.getErrorType());
        assertEquals(UgcUploadTask.CLIENT_ERROR_PREFIX + "app_killed", killed.getErrorCode());
        assertEquals("status: 1; progress 40", killed.getErrorMsg());
    }

    private static UgcUploadTask interruptedTask(String title) throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), title + ".mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[16]);
        }
        VideoItemInfo info = new VideoItemInfo(title, "", video.getAbsolutePath(), 64, 32, 0, null, "");
        UploadManager.getService().addVideo(info, "video_edit");
        List<UgcUploadTask> tasks = UploadManager.getService().getTasks();
        UgcUploadTask task = tasks.get(tasks.size() - 1);
        task.setStatus(UgcUploadTask.UPLOAD_IN_PROGRESS);
        task.setProgress(40);
        return task;
    }
}
