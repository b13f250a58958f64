/*
 * Declares what one module can ask another about the app and its runtime. Most methods read
 * values: app name and ids, channel, version name and code, device, session, process and user ids,
 * region, language, debug flag, user agent and carrier. putValue is the one write method and takes
 * a string key and value.
 */
package com.ss.android.appinfo;

public interface AppInfoProvider {

    String getAppName();

    void putValue(String key, String value);

    /**
     * 返回渠道名称
     */
    String getChannel();

    /**
     * 小版本号
     */
    String getVersionName();

    /**
     * 返回整型版本号
     */
    int getVersionCode();

    String getDeviceId();

    /**
     * @return 进程id
     */
    int getPid();

    /**
     * 进程所属的uid
     */
    int getUid();

    /**
     * 返回AppId
     */
    int getAid();

    String getSessionId();

    /**
     * 上次使用时间
     */
    @Deprecated
    long getLastActiveTime();

    String getRegion();

    String getLanguage();

    /**
     * @return 是否为debug模式
     */
    boolean isDebug();

    /**
     * 产品的大版本号
     */
    String getManifestVersion();

    /**
     * @return 获取User Agent
     */
    String getUserAgent();

    /**
     * @return 获取运营商信息
     */
    String getCarrier();

}
