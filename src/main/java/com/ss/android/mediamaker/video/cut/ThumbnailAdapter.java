package com.ss.android.mediamaker.video.cut;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * The cut screen's thumbnail strip: one frame per sample time, each as wide as its share of the
 * video (the last one shorter), all of the strip's height.
 */
public class ThumbnailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final List<Bitmap> bitmaps;
    private final int height;
    private final long videoLength;
    private long sampleTime;

    public ThumbnailAdapter(Context context, List<Bitmap> bitmaps, int height, long videoLength) {
        this.context = context;
        this.bitmaps = bitmaps;
        this.height = height;
        this.videoLength = videoLength;
    }

    public void setSampleTime(long sampleTime) {
        this.sampleTime = sampleTime;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView view = new ImageView(context);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ImageView view = (ImageView) holder.itemView;
        // Full items are square, as wide as the strip is high.
        int width = height;
        // For example, a video length of 10500, sample time 1000 and height 100 give the last item
        // a width of 100 * 500 / 1000 = 50. Sample time 0 avoids dividing by zero, and an exact
        // multiple keeps the last item full width.
        if (sampleTime > 0 && position == getItemCount() - 1 && videoLength % sampleTime != 0) {
            // Computed in long before the cast.
            width = (int) (height * (videoLength % sampleTime) / sampleTime);
        }
        view.setLayoutParams(new RecyclerView.LayoutParams(width, height));
        view.setImageBitmap(bitmaps.get(position));
    }

    @Override
    public int getItemCount() {
        return bitmaps.size();
    }
}
