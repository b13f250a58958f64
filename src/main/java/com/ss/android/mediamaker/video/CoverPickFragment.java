package com.ss.android.mediamaker.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ss.android.media.R;
import com.ss.android.media.model.VideoAttachment;
import com.ss.android.mediamaker.video.helper.VideoCoverCacheHelper;
import com.ss.android.mediamaker.video.helper.VideoSeekHelper;
import com.ss.android.mediamaker.video.widget.SeekFrameLayout;

/**
 * Shows the frames of the "video_attachment" argument under a slider; done cuts the frame under
 * the slider as the cover and hands its path, the video size and the cover time back to the
 * caller.
 */
public class CoverPickFragment extends Fragment {

    private VideoAttachment videoAttachment;
    private VideoSeekHelper seekHelper;
    /**
     * The slider's last position. It is clamped to 0..1 when used.
     */
    private float seekPercent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.cover_pick_fragment, container, false);
        Bundle args = getArguments();
        if (args != null) {
            // Without the argument, videoAttachment stays null and done does nothing.
            videoAttachment = args.getParcelable("video_attachment");
        }
        SeekFrameLayout seekFrameLayout = root.findViewById(R.id.cover_pick_seek_layout);
        seekFrameLayout.setOnSeekChangeListener(new SeekFrameLayout.OnSeekChangeListener() {
            @Override
            public void onSeekChanged(MotionEvent event, float percent) {
                seekPercent = percent;
            }
        });
        seekHelper = new VideoSeekHelper(getActivity(), seekFrameLayout);
        seekHelper.setVideoAttachment(videoAttachment);
        root.findViewById(R.id.cover_pick_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickCover();
            }
        });
        root.findViewById(R.id.cover_pick_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });
        return root;
    }

    private void pickCover() {
        Activity activity = getActivity();
        if (activity == null || videoAttachment == null) {
            return;
        }
        // Clamped to 0..1, then scaled by the duration. For example, 0.25 of 8000 gives 2000. An
        // out-of-range slider value gives 0 or the full duration.
        int coverTime = Math.round(Math.max(0f, Math.min(1f, seekPercent)) * videoAttachment.getDuration());
        // On failure, a toast is shown and the screen stays open with no result set.
        if (!new VideoCoverCacheHelper(activity).cutCover(activity, videoAttachment, coverTime)) {
            Toast.makeText(activity, R.string.parse_error, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent data = new Intent();
        // The cover path is read after cutCover has run. The caller reads these four extras by
        // these keys.
        data.putExtra("cover_pick_path", videoAttachment.getCoverPath());
        data.putExtra("cover_pick_video_width", videoAttachment.getWidth());
        data.putExtra("cover_pick_video_height", videoAttachment.getHeight());
        data.putExtra("cover_timestamp", coverTime);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }

    public void handleBack() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
        }
    }

    @Override
    public void onDestroyView() {
        // Frees the strip's bitmaps with the view. seekHelper is null if the view was never
        // created.
        if (seekHelper != null) {
            seekHelper.recycleBitmaps();
        }
        super.onDestroyView();
    }
}
