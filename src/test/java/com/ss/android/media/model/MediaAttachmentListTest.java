package com.ss.android.media.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A mixed list split into images and videos, and a video attachment's round trip through a Parcel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MediaAttachmentListTest {

    @Test
    public void mixedListSplitsIntoImagesAndVideosAndFindsByUri() {
        ImageAttachmentList images = new ImageAttachmentList();
        images.add("content://media/a.jpg");
        images.add("content://media/b.jpg");
        MediaAttachmentList list = MediaAttachmentList.createFromPicAttachmentList(images);
        VideoAttachment video = new VideoAttachment();
        video.setVideoPath("/sdcard/v.mp4");
        // Adding through getAllAttachments changes the list itself, so the split views below see
        // the video.
        list.getAllAttachments().add(video);

        assertEquals(2, list.getImageAttachmentList().size());
        assertSame(video, list.getVideoAttachmentList().getVideoAttachments().get(0));
        // The second image is found by its bare name, without the content URI before it.
        assertEquals(1, list.indexOf("b.jpg"));

        // Three items before and two after: the last image goes and the video stays.
        list.removeLastPicAttachment();
        assertEquals(2, list.size());
    }

    @Test
    public void videoAttachmentTravelsThroughAParcel() {
        VideoAttachment video = new VideoAttachment();
        video.setVideoPath("/sdcard/v.mp4");
        video.setCoverPath("/sdcard/c.jpg");
        video.setDuration(4200L);
        video.setWidth(320);
        video.setHeight(240);
        Parcel parcel = Parcel.obtain();
        video.writeToParcel(parcel, 0);
        // Rewind, so reading starts at the first byte written.
        parcel.setDataPosition(0);

        VideoAttachment copy = VideoAttachment.CREATOR.createFromParcel(parcel);

        assertEquals("/sdcard/v.mp4", copy.getVideoPath());
        assertEquals("/sdcard/c.jpg", copy.getCoverPath());
        assertEquals(4200L, copy.getDuration());
        assertEquals(320, copy.getWidth());
        assertEquals(240, copy.getHeight());
    }
}
