/*
 * Contract for an ad view that CommonAdView builds and drives. The text and image setters return
 * the view so that calls can be chained. The listener setters route close, pop-icon, video-cover
 * and whole-view taps back to the owner.
 */
package com.ss.android.application.article.ad.view.basic;

import android.view.View;
import android.view.ViewGroup;

import com.ss.android.ad.AdContainer;

public interface AdView extends AdContainer {

    AdView    setTitle(String title);

    @Deprecated
    AdView    setTitleWithIcon(String title, String iconUrl);

    AdView    setDescription(String description);

    AdView    setButtonText(String buttonText);

    /**
     * This is the container CommonAdView plays a video ad in; a null result makes its cover-click
     * handler return early.
     */
    ViewGroup getPinView();

    @Deprecated
    void      unbind();

    /**
     * 设置增加关闭ad的响应监听
     */
    void setOnCloseClickListener(View.OnClickListener listener);

    /**
     * 设置 PopIcon 点击相应监听
     */
    void setOnPopIconClickListener(View.OnClickListener listener);

    /**
     * 设置视频封面扩展层对应的点击响应监听
     */
    void setOnVideoCoverClickListener(View.OnClickListener listener);

    /**
     * 整个Ad作为一个View时的点击监听，落在不可点击热区内的点击不会触发
     */
    void setOnViewClickListener(TouchDetector.OnDetectedClickListener listener);

    @Deprecated
    AdView setImageSize(int width, int height);

    AdView setImageWidth(int width);
}
