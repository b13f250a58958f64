/*
 * RecyclerView adapter for a feedback conversation. Binding fills each row with an optional
 * picture, text whose web addresses become tappable links, and a time label. The time label is
 * hidden when the next row was created within 60 seconds. Type 0 rows load a remote avatar; types
 * 1 and 2 share a layout with a fixed icon. Picture taps go to the FeedbackActionListener set with
 * setListener, and avatar taps open the signed-in account's profile. updateItems rebuilds the
 * whole list and redraws it.
 */
package com.ss.android.feedback;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.browser.BrowserActivity;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.feedback.FeedItem;
import com.ss.android.application.app.glide.GlideImageLoader2;
import com.ss.android.application.app.nativeprofile.entry.ProfileLauncher;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.util.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedbackAdapter extends RecyclerView.Adapter {
    private FeedbackActionListener listener;
    private Context context;
    /**
     * Only updateItems changes this list, by clearing and refilling it whole.
     */
    private List<FeedItem> items = new ArrayList();
    /**
     * Month-day hour:minute in the device locale. One instance is shared by every holder's bind.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindFeedbackViewHolder((FeedbackViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createFeedbackViewHolder(parent, viewType);
    }

    public FeedbackAdapter(Context context) {
        this.context = context;
    }

    public void setListener(FeedbackActionListener listener) {
        this.listener = listener;
    }

    /**
     * Order is newItems then oldItems. FeedbackFragment passes its default items as newItems, so
     * they lead the list. Both lists must be non-null, since ArrayList.addAll throws on null.
     */
    public void updateItems(List<FeedItem> oldItems, List<FeedItem> newItems) {
        this.items.clear();
        this.items.addAll(newItems);
        this.items.addAll(oldItems);
        this.notifyDataSetChanged();
    }

    public int getItemCount() {
        return this.items.size();
    }

    /**
     * The FeedItem's own viewType selects the layout in createFeedbackViewHolder.
     */
    public int getItemViewType(int position) {
        return this.items.get(position).viewType;
    }

    public FeedbackViewHolder createFeedbackViewHolder(ViewGroup parent, int viewType) {
        // Types 1 and 2 share the server layout; FeedbackFetchTask sets type 2 on default items.
        // Other types return null.
        switch (viewType) {
            case 0:
                return new UserViewHolder(parent.getContext(), parent);
            case 1:
            case 2:
                return new ServerViewHolder(parent.getContext(), parent);
            default:
                return null;
        }
    }

    /**
     * createTime is in seconds (bind multiplies it by 1000). For example, times 1000 and 1050
     * differ by 50, which is 60 or less, so this row's time is hidden. The last row fails the
     * bound check and always shows its time.
     */
    public void bindFeedbackViewHolder(FeedbackViewHolder holder, int position) {
        holder.bind(this.items.get(position), position);
        int size = this.items.size();
        boolean showDate = true;
        // Compares the bound row with the one after it; prevItem is the item at this position.
        if (position < size - 1) {
            FeedItem prevItem = this.items.get(position);
            FeedItem nextItem = this.items.get(position + 1);
            if (nextItem.createTime - prevItem.createTime <= 60L) {
                showDate = false;
            }
        }

        holder.setTimeVisible(showDate);
    }

    /**
     * A new vector placeholder is created on each bind and shown until the avatar URL loads.
     */
    public class UserViewHolder extends FeedbackViewHolder {
        public UserViewHolder(Context context, ViewGroup view) {
            super(LayoutInflater.from(context).inflate(R.layout.feedback_item_user, view, false));
        }

        protected void bind(FeedItem item, int position) {
            super.bind(item, position);
            VectorDrawableCompat placeholderDrawable = VectorDrawableCompat.create(FeedbackAdapter.this.context.getResources(), R.drawable.vector_pic_face, null);
            GlideImageLoader2.loadImage(FeedbackAdapter.this.context, item.avatarUrl, this.avatarView, placeholderDrawable);
        }
    }

    /**
     * Uses a fixed drawable instead of a remote avatar, so no image request is made.
     */
    public class ServerViewHolder extends FeedbackViewHolder {
        public ServerViewHolder(Context context, ViewGroup view) {
            super(LayoutInflater.from(context).inflate(R.layout.feedback_item_server, view, false));
        }

        protected void bind(FeedItem item, int position) {
            super.bind(item, position);
            this.avatarView.setImageResource(R.drawable.ic_topbuzz_feedback);
        }
    }

    /**
     * Base holder shared by both layouts. Every view it looks up must exist in both layouts,
     * because bind uses all four without null checks.
     */
    public class FeedbackViewHolder extends RecyclerView.ViewHolder {
        protected SSImageView imageView;
        protected TextView contentView;
        protected TextView timeView;
        protected SSImageView avatarView;
        protected FeedItem item;
        /**
         * One color span and one underline span per holder; linkify applies them to each match.
         */
        private final ForegroundColorSpan linkColorSpan;
        private final UnderlineSpan underlineSpan;
        /**
         * Reads item at click time, so it reports whatever bind stored last. A null payload makes
         * FeedbackFragment build a one-entry JSON list from the URL.
         */
        protected View.OnClickListener imageClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                if (FeedbackAdapter.this.listener != null) {
                    FeedbackAdapter.this.listener.onFeedbackAction(FeedbackViewHolder.this.item.imageUrl, null, FeedbackViewHolder.this.imageView);
                }

            }
        };
        /**
         * Opens the profile of the current account, not of the row's author. It does nothing when
         * the stored user id is zero or negative.
         */
        protected View.OnClickListener avatarClickListener = new View.OnClickListener() {
            public void onClick(View view) {
                long userId = SocialAccountManager.getInstance().getUserId();
                if (userId <= 0L) {
                    return;
                }

                String userName = SocialAccountManager.getInstance().getUserName();
                String avatarUrl = SocialAccountManager.getInstance().getAvatarUrl();
                EventParams eventParams = new EventParams(FeedbackAdapter.class);
                ProfileLauncher.getInstance().openProfile(FeedbackAdapter.this.context, userId, avatarUrl, userName, "feedback_page", "feedback_page", eventParams);
            }
        };

        public FeedbackViewHolder(View itemView) {
            super(itemView);
            this.avatarView = (SSImageView) itemView.findViewById(R.id.avatar);
            this.contentView = (TextView) itemView.findViewById(butterknife.R.id.text);
            this.imageView = (SSImageView) itemView.findViewById(com.airbnb.lottie.R.id.image);
            this.timeView = (TextView) itemView.findViewById(butterknife.R.id.time);
            // The color is read once when the holder is created, not on each bind.
            this.linkColorSpan = new ForegroundColorSpan(FeedbackAdapter.this.context.getResources().getColor(R.color.source_icon_color_style_green));
            this.underlineSpan = new UnderlineSpan();
        }

        protected void bind(FeedItem item, int position) {
            this.item = item;
            int maxPicWidth;

            if (!TextUtils.isEmpty(item.imageUrl)) {
                this.imageView.setVisibility(View.VISIBLE);
                // Available width is the screen width minus 136dp. On a 1080px screen at density
                // 3, that is 1080 - 408 = 672px.
                maxPicWidth = (int) ((float) FeedbackAdapter.this.context.getResources().getDisplayMetrics().widthPixels - ViewUtils.dpToPx(FeedbackAdapter.this.context, 136));
                // keep the picture's aspect ratio at the available width
                int picHeight = this.item.imageHeight * maxPicWidth / this.item.imageWidth;
                // Continuing the example, a 1000x500 picture gets height 500*672/1000 = 336, with
                // integer division truncating. imageWidth must be non-zero here.
                this.imageView.getLayoutParams().width = maxPicWidth;
                this.imageView.getLayoutParams().height = picHeight;
                // Layout params were changed in place, so a new layout pass is requested for the
                // new size to apply.
                this.imageView.requestLayout();
                // Corner radius 12 with a list placeholder drawable while loading.
                GlideImageLoader2.loadRoundedImage(FeedbackAdapter.this.context, item.imageUrl, this.imageView, 12, R.drawable.simple_image_holder_listpage, 0, false);
            } else {
                this.imageView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(item.content)) {
                this.contentView.setVisibility(View.VISIBLE);
                this.setContentText(this.contentView, item.content);
            } else {
                this.contentView.setVisibility(View.GONE);
            }

            // Listeners are set on every bind because holders are reused across rows.
            this.imageView.setOnClickListener(this.imageClickListener);
            this.avatarView.setOnClickListener(this.avatarClickListener);
            // Seconds are converted to the milliseconds that Date expects.
            this.timeView.setText(FeedbackAdapter.this.dateFormat.format(new Date(item.createTime * 1000L)));
        }

        protected void setTimeVisible(boolean visible) {
            this.timeView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        private void setContentText(TextView textView, String content) {
            if (!content.contains("http://") && !content.contains("https://")) {
                textView.setText(content);
            } else {
                textView.setText(this.linkify(content));
                // LinkMovementMethod is what delivers taps to the ClickableSpans set by linkify.
                textView.setMovementMethod(LinkMovementMethod.getInstance());
            }

        }

        private SpannableStringBuilder linkify(String content) {
            SpannableStringBuilder s = new SpannableStringBuilder();
            s.append(content);
            Pattern httpPattern = Pattern.compile("\\(?\\b(http(s)?://|www[.])[-A-Za-z0-9+&amp;@#/%?=~_()|!:,.;]*[-A-Za-z0-9+&amp;@#/%=~_()|]");
            Matcher httpMatcher = httpPattern.matcher(content);

            while (httpMatcher.find()) {
                final String url = httpMatcher.group();
                s.setSpan(this.underlineSpan, httpMatcher.start(), httpMatcher.end(), 18);
                s.setSpan(this.linkColorSpan, httpMatcher.start(), httpMatcher.end(), 18);
                // Each match gets its own ClickableSpan capturing that matched text. A tap opens
                // BrowserActivity with the text parsed as the data URI and an empty "title" extra.
                s.setSpan(new ClickableSpan() {
                    public void onClick(View widget) {
                        if (FeedbackAdapter.this.context != null) {
                            Intent intent = new Intent(FeedbackAdapter.this.context, BrowserActivity.class);
                            intent.setData(Uri.parse(url));
                            intent.putExtra("title", "");
                            FeedbackAdapter.this.context.startActivity(intent);
                        }

                    }
                }, httpMatcher.start(), httpMatcher.end(), 18);
            }

            return s;
        }
    }
}
