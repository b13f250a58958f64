package com.ss.android.ad.splash;

public interface SplashAdManager {

    /**
     * 设置广告缓存文件的路径
     *
     * @param localPath 广告缓存的存储路径
     * @param notCleanCache 是否保留上次下载过的缓存
     * @return 开屏广告管理类
     * */
    SplashAdManager setSplashAdLocalCachePath(final String localPath, boolean notCleanCache);

    /**设置开屏广告缓存的过期时间
     * @param expireTime 缓存过期时间
     * @return 广告管理类
     * */
    SplashAdManager setSplashAdCacheExpireTime(final long expireTime);

    /**获取开屏广告的实例
     * @return 开屏广告的实例
     * */
    SplashAdNative getSplashAdNative();

    /**
     * 设置网络请求组件
     */
    SplashAdManager setNetWork(SplashAdNetwork network);

    /**
     * 是否支持实时请求广告
     * @param supportFirstRefresh 是否支持实时请求
     */
    SplashAdManager setSupportFirstRefresh(boolean supportFirstRefresh);

    /**
     * 图片加载器
     */
    SplashAdManager setResourceLoader(SplashImageLoader resourceLoader);

    /**
     * 设置通参
     */
    @Deprecated
    SplashAdManager setCommonParams(CommonParams commonParams);

    /**
     * 是否有开屏广告曝光
     * @return 是否有开屏广告
     */
    boolean hasSplashAdNow();

    /**
     * 开屏事件监听器
     * @param splashAdEventListener 接入方进行监听的事件
     * */
    SplashAdManager setEventListener(SplashAdEventListener splashAdEventListener);

}
