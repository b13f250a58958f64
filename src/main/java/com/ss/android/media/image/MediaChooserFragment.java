package com.ss.android.media.image;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.ss.android.media.model.VideoAttachment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The video chooser of VideoChooserActivity: lists the device's videos whose duration and size
 * fit the MediaChooserConfig it is given, and returns the picked one as a VideoAttachment.
 */
public class MediaChooserFragment extends Fragment {

    public static final String KEY_CONFIG = "media_chooser_config";
    public static final String KEY_VIDEO_ATTACHMENT = "video_attachment";

    private final List<AlbumHelper.VideoInfo> videos = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Missing arguments or a missing config fall back to the builder's default config.
        MediaChooserConfig config = getArguments() != null
                ? (MediaChooserConfig) getArguments().getParcelable(KEY_CONFIG) : null;
        if (config == null) {
            config = MediaChooserConfig.Builder.create().build();
        }
        // Queries the media store on the calling thread each time the view is made.
        loadVideos(config);
        List<String> names = new ArrayList<>();
        for (AlbumHelper.VideoInfo info : videos) {
            // Names are kept in the same order as videos, so a row position indexes videos.
            names.add(new File(info.getVideoPath()).getName());
        }
        ListView list = new ListView(inflater.getContext());
        list.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                choose(videos.get(position));
            }
        });
        return list;
    }

    private void loadVideos(MediaChooserConfig config) {
        videos.clear();
        // The cursor reads below go by position in this array, so reordering it breaks them.
        String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.WIDTH, MediaStore.Video.Media.HEIGHT};
        Cursor cursor = requireContext().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Video.Media.DATE_MODIFIED + " DESC");
        // The query can return null, and then the list stays empty.
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                long duration = cursor.getLong(2);
                long size = cursor.getLong(3);
                // The bounds are inclusive: a video exactly at the minimum or maximum duration, or
                // at the maximum size, is kept. Duration is in ms and size in bytes, as the media
                // store gives them.
                if (duration < config.getVideoMinDuration() || duration > config.getVideoMaxDuration()
                        || size > config.getVideoMaxLength()) {
                    continue;
                }
                AlbumHelper.VideoInfo info = new AlbumHelper.VideoInfo();
                info.setId(cursor.getInt(0));
                info.setVideoPath(cursor.getString(1));
                info.setDuration(duration);
                info.setImageWidth(cursor.getInt(4));
                info.setImageHeight(cursor.getInt(5));
                videos.add(info);
            }
        } finally {
            cursor.close();
        }
    }

    private void choose(AlbumHelper.VideoInfo info) {
        Activity activity = getActivity();
        // A detached fragment has no activity to return a result to.
        if (activity == null) {
            return;
        }
        Intent data = new Intent();
        // The cast selects the Parcelable overload of putExtra.
        data.putExtra(KEY_VIDEO_ATTACHMENT, (android.os.Parcelable) VideoAttachment.createVideoAttachment(info));
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }

    /** Back leaves the chooser without a result. */
    public void handleBackPressed() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
        }
    }
}
