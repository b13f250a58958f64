package com.ss.android.ad.splash;

import android.widget.ImageView;

/**
 * Description: 图片加载
 */
public interface SplashImageLoader {

    /**
     * 图片加载接口
     * @param view 控件
     * @param url 图片地址
     * @param type 开屏业务类型
     * @param gifPlayListener 动画播放回调
     * */
    void loadImage(ImageView view, String url, int type, GifPlayListener gifPlayListener);

}
