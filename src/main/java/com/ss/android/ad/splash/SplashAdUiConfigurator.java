package com.ss.android.ad.splash;

/**
 * 开屏界面配置
 */

public interface SplashAdUiConfigurator {
    /**
     * 设置“wifi加载”提示语
     * @param need 是否需要“wifi加载”提示语
     * @param stringId 提示语的字符串资源id
     * */
    SplashAdUiConfigurator setWifiLoadedResourceId(boolean need, int stringId);

    /**
     * 设置底部栏的高度
     * @param percent 底部栏高度
     */
    SplashAdUiConfigurator setBottomBannerHeight(final int percent);

    /**
     * Logo 图标
     * @param id 宿主 xml id 值
     * */
    SplashAdUiConfigurator setLogoDrawableId(int id);

    /**
     * 设置跳过按钮背景
     * @param id 按钮背景图片id（宿主xml中获得）
     * */
    SplashAdUiConfigurator setSkipResourceId(int id);

    /**
     * 设置开屏主题
     * @param theme 主题
     * */
    SplashAdUiConfigurator setSplashTheme(int theme);
}
