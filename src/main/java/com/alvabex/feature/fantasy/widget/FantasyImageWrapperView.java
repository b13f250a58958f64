/*
 * Wraps an avatar image view created by the app's AppInfoProvider inside a FrameLayout and
 * forwards the AvatarImageView calls to it. If there is no provider, or it returns something that
 * is not an ImageView, no child is added and each forwarded call does nothing. Layout params set
 * on the wrapper are copied to the inner view so it follows the wrapper's size. setUrl skips
 * repeated calls with the same URL.
 */
package com.alvabex.feature.fantasy.widget;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alvabex.feature.fantasy.depend.AppInfoProvider;
import com.alvabex.feature.fantasy.depend.AvatarImageView;
import com.alvabex.feature.fantasy.depend.DependManager;

public class FantasyImageWrapperView extends FrameLayout implements AvatarImageView {
    private AvatarImageView imageView;
    private String url;

    public FantasyImageWrapperView(@NonNull Context context) {
        super(context);
        initImageView(context);
    }

    public FantasyImageWrapperView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initImageView(context);
    }

    public FantasyImageWrapperView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initImageView(context);
    }

    private void initImageView(Context context) {
        AvatarImageView view = null;
        AppInfoProvider appInfoProvider = DependManager.getAppInfoProvider();
        if (appInfoProvider != null) {
            view = appInfoProvider.createAvatarImageView(context);
        }

        // The instanceof check also rejects null. It is needed because the child must be an actual
        // View before it can be added to this layout.
        if (view instanceof ImageView) {
            imageView = view;
            // If the wrapper already has params, the child gets a FrameLayout copy of them;
            // otherwise addView applies its default params.
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            if (layoutParams != null) {
                LayoutParams params = new LayoutParams(layoutParams);
                addView((ImageView) view, params);
            } else {
                addView((ImageView) view);
            }
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Whenever the wrapper's params change, a FrameLayout copy goes to the inner view so its
        // width and height follow the wrapper's.
        super.setLayoutParams(params);

        if (imageView instanceof ImageView) {
            FrameLayout.LayoutParams layoutParams = new LayoutParams(params);
            ((ImageView) imageView).setLayoutParams(layoutParams);
        }
    }

    @Override
    public void setScaleType(ImageView.ScaleType scaleType) {
        if (null != imageView) {
            imageView.setScaleType(scaleType);
        }
    }

    @Override
    public void setImageResource(int resId) {
        if (null != imageView) {
            imageView.setImageResource(resId);
        }
    }

    @Override
    public void setPlaceHolderImage(int resId) {
        if (null != imageView) {
            imageView.setPlaceHolderImage(resId);
        }
    }

    @Override
    public void setRoundAsCircle(boolean flag) {
        if (null != imageView) {
            imageView.setRoundAsCircle(flag);
        }
    }

    @Override
    public void setUrl(String url) {
        // TextUtils.equals treats two nulls as equal, so a repeated or null-to-null call returns
        // early. The field records the URL even when no inner view exists.
        if (TextUtils.equals(url, this.url)) {
            return;
        }
        this.url = url;
        if (null != imageView) {
            imageView.setUrl(url);
        }
    }

    public String getUrl() {
        return url;
    }
}
