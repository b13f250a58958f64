/*
 * Static helpers that bind article data to feed item views: the title with dislike strike-through
 * and read state, image slots tagged with their ImageInfo, async bitmap loads, duration text and
 * font style. They also mark items read in ArticleStore. bindImage and getImageInfo work as a pair
 * through the tag_image_info view tag.
 */
package com.ss.android.application.article.feed.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.BVApplication;
import com.ss.android.application.app.core.ArticleStore;
import com.ss.android.application.app.core.init.AppInitConfig;
import com.ss.android.application.app.glide.GlideImageLoader2;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.feed.FeedArticleItemView;
import com.ss.android.application.article.feed.adapter.ArticleItemActionCallback;
import com.ss.android.application.article.video.VideoCenter;
import com.ss.android.framework.image.ImageInfo;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.string.StringUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;

public class FeedViewBinder {

    /**
     * 展示/隐藏 标题
     *
     * @param titleView  标题控件
     * @param cellRef    流单元
     */
    public static void bindTitle(FeedArticleItemView itemView, TextView titleView, CellRef cellRef) {
        // cellRef must be non-null because it is dereferenced before the null checks.
        final Article article = cellRef.article;
        if (titleView == null || article == null) {
            return;
        }

        String title = article.mTitle;
        // Whitespace is trimmed only for items with a valid video; other titles are shown as
        // stored.
        if (article.mVideo.isValid() && title != null) {
            title = title.trim();
        }

        if (StringUtils.isEmpty(title)) {
            ViewUtils.setVisibilitySafely(titleView, View.GONE);
            return;
        }
        final int viewVisibility = View.VISIBLE;
        ViewUtils.setVisibilitySafely(titleView, viewVisibility);
        titleView.setText(title);


        // The flag is both set and cleared, so a strike-through from an earlier binding of the
        // same view does not remain.
        int paintFlags = titleView.getPaintFlags();
        if (article.mUserDislike) {
            paintFlags |= Paint.STRIKE_THRU_TEXT_FLAG; // 添加删除线
        } else {
            // 去除删除线
            paintFlags &= ~Paint.STRIKE_THRU_TEXT_FLAG;
        }
        titleView.setPaintFlags(paintFlags);


        // 已读/未读
        if (article.mDropped) {
            titleView.setSelected(true);

        } else {
            // Enabled stays true only while the item has never been read (timestamp zero or
            // below), so read titles take their disabled look.
            titleView.setEnabled(article.mReadTimestamp <= 0);
        }
    }

    /**
     * 仅图片列表类型时显示, 否则设为 INVISIBLE
     */
    public static void setVisibilityByType(View view, int type) {
        int visibility = isImageListType(type) ? View.VISIBLE : View.INVISIBLE;
        ViewUtils.setVisibilitySafely(view, visibility);
    }

    public static void hideView(View view, ArticleItemActionCallback actionCallback, CellRef cellRef) {
        if (view == null) {
            return;
        }
        ViewUtils.setVisibilitySafely(view, View.GONE);
    }

    /**
     * Needs a non-null article and cell. It is true only for an inline video detail in a cell that
     * allows list play, with a source of one of the listed kinds; YouTube counts only when the
     * fullscreen player can be shown.
     */
    public static boolean isVideoPlayable(Article article, CellRef cellRef) {
        return article.isInlineVideoDetail()
                && cellRef.listPlay
                && ((article.mVideo.isYoutube() && VideoCenter.canShowFullscreenPlayer(BVApplication.getInstance()))
                || article.mVideo.isYoutubeLeech()
                || article.mVideo.isFacebook()
                || article.mVideo.isAutoPlay()
                || article.mVideo.isAnyGif()
                || article.mVideo.isNative()
                || article.mVideo.isNativeEncrypt()
                || article.mVideo.isListPlay()
                || article.mVideo.isLeech()
                || article.mVideo.isDailymotion());
    }

    /**
     * Drops the fraction first, so 59.9 becomes "00:59".
     */
    public static String formatDurationSeconds(double duration) {
        return formatDuration((int) duration);
    }

    /**
     * Formats as MM:SS without rolling minutes into hours: 125 gives "02:05" and 3725 gives
     * "62:05". A zero or negative part prints as "00".
     */
    public static String formatDuration(int duration) {
        StringBuilder sb = new StringBuilder();
        final int min = duration / 60;
        final int sec = duration % 3600 % 60;
        if (min >= 10) {
            sb.append(min);
        } else if (min > 0) {
            sb.append(0);
            sb.append(min);
        } else {
            sb.append(0);
            sb.append(0);
        }
        sb.append(":");
        if (sec >= 10) {
            sb.append(sec);
        } else if (sec > 0) {
            sb.append(0);
            sb.append(sec);
        } else { // show at least 00 if Zero
            sb.append(0);
            sb.append(0);
        }
        return sb.toString();
    }

    /**
     * Stamps the cell read with a single timestamp and saves it. Article cells (type 0) copy the
     * time onto the article and save the article, while other cell types save the cell itself. A
     * type 0 cell with no article keeps the in-memory mark, but nothing is saved.
     */
    public static void updateReadTimestamp(@Nullable Context context, @Nullable final CellRef cellRef) {
        if (context == null || cellRef == null) {
            return;
        }

        final ArticleStore dataStore = ArticleStore.getInstance();
        if (dataStore == null) {
            return;
        }
        final long now = System.currentTimeMillis();
        cellRef.markRead(now);

        if (cellRef.cellType == 0) {
            final Article article = cellRef.article;
            if (article == null) {
                return;
            }
            article.mReadTimestamp = now;
            dataStore.updateArticle(article);
        } else {
            dataStore.updateCellRef(cellRef);
        }
    }

    /**
     * Loads nothing itself: it clears any drawable, then either hides the view or stores imageInfo
     * under tag_image_info for getImageInfo.
     */
    public static void bindImage(ImageView imageView, @Nullable ImageInfo imageInfo) {
        if (imageView == null) {
            return;
        }
        // 清空之前的图片
        imageView.setImageDrawable(null);
        if (imageInfo == null || imageInfo.mKey == null) {
            imageView.setTag(null);
            // 用INVISIBLE而不是GONE, 维持imageView占位
            ViewUtils.setVisibilitySafely(imageView, View.INVISIBLE);
        } else {
            ViewUtils.setVisibilitySafely(imageView, View.VISIBLE);
            imageView.setEnabled(true);
            imageView.setTag(R.id.tag_image_info, imageInfo);
        }
    }

    /**
     * imageView must be non-null. A null or empty-string source shows the placeholder at once.
     * Otherwise the bitmap loads through GlideImageLoader2 and is delivered on the main thread,
     * falling back to the placeholder on error.
     */
    public static void loadImage(Context context, Object source, final SSImageView imageView) {
        if (source == null || (source instanceof String && TextUtils.isEmpty((String) source))) {
            imageView.setImageResource(R.drawable.vector_pic_face);
            return;
        }
        GlideImageLoader2.loadBitmap(context, source, false).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Bitmap>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                imageView.setImageResource(R.drawable.vector_pic_face);

            }

            @Override
            public void onNext(Bitmap bitmap) {
                imageView.setImageBitmap(bitmap);
            }
        });
    }

    /**
     * Returns what bindImage stored, but only while the view is visible, so an INVISIBLE slot
     * yields null even if an older tag remains.
     */
    public static ImageInfo getImageInfo(ImageView imageView) {
        if (imageView == null || imageView.getVisibility() != View.VISIBLE) {
            return null;
        }
        Object obj = imageView.getTag(R.id.tag_image_info);
        return (obj instanceof ImageInfo) ? (ImageInfo) obj : null;
    }

    protected static boolean isImageListType(final int typeSetting) {
        return (typeSetting == 1) || (typeSetting == 5);
    }

    /**
     * 用于设置文字的字体大小和颜色.
     */
    public static void applyFontStyle(TextView textView, int normalResId, int mediumResId) {
        // fontStyle must be non-null. "medium" also turns on fake bold, and any value other than
        // "medium" or "regular" leaves the view unchanged.
        if (textView == null) {
            return;
        }

        final Context context = textView.getContext();
        final String fontStyle = AppInitConfig.getInstance().fontSetting.fontStyle;

        if (fontStyle.equals("medium")) {
            textView.getPaint().setFakeBoldText(true);
            ViewUtils.setTextAppearanceCompat(context, textView, mediumResId);
        } else if (fontStyle.equals("regular")) {
            ViewUtils.setTextAppearanceCompat(context, textView, normalResId);
        }
    }
}
