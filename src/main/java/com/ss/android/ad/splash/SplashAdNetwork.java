package com.ss.android.ad.splash;

/**
 * Network and storage hooks supplied by the host app; the boolean results report success.
 */
public interface SplashAdNetwork {

    /**
     * 请求广告
     * @param url 请求广告地址
     * @return NetworkResponse 网络请求的响应
     * */
    NetworkResponse requestAd(String url);

    /**
     * 存储广告记录
     *
     * @return 记录是否保存成功
     */
    boolean saveAdRecord(SplashAdRecord record);

    /**
     * 存储广告资源到文件
     *
     * @param url 资源下载地址
     * @param fileName 资源文件名称
     * @param record 开屏广告记录
     *
     * @return 资源是否存储成功
     **/
    boolean saveAdFile(String url, String fileName, SplashAdRecord record);

    /**
     * 删除资源文件。

     * @return 是否删除成功
     */
    boolean deleteAdFile(String fileName);
}
