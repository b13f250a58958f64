// Stand-in for the outside splash ad service (a plain one): keeps the host's settings and has no ad to show.
package com.ss.android.ad.splash.core;

import android.content.Context;
import android.view.ViewGroup;

import com.ss.android.ad.splash.AppLifecycleListener;
import com.ss.android.ad.splash.CommonParams;
import com.ss.android.ad.splash.SplashAdActionListener;
import com.ss.android.ad.splash.SplashAdEventListener;
import com.ss.android.ad.splash.SplashAdManager;
import com.ss.android.ad.splash.SplashAdNative;
import com.ss.android.ad.splash.SplashAdNetwork;
import com.ss.android.ad.splash.SplashAdUiConfigurator;
import com.ss.android.ad.splash.SplashImageLoader;

/**
 * Plain stand-in for the splash ad service: it keeps the host's settings and has no ad to show.
 */
public class SplashAdManagerImpl implements SplashAdManager, AppLifecycleListener, SplashAdUiConfigurator,
        SplashAdNative {

    private static final SplashAdManagerImpl sInstance = new SplashAdManagerImpl();

    private String mLocalCachePath;
    private boolean mNotCleanCache;
    private long mCacheExpireTime;
    private SplashAdNetwork mNetwork;
    private SplashImageLoader mResourceLoader;
    private CommonParams mCommonParams;
    private SplashAdEventListener mEventListener;
    private SplashAdActionListener mActionListener;
    private boolean mNeedWifiLoadedTip;
    private int mWifiLoadedStringId;
    private int mBottomBannerHeight;
    private int mLogoDrawableId;
    private int mSkipResourceId;
    private int mSplashTheme;

    public static SplashAdManagerImpl getInstance() {
        return sInstance;
    }

    private SplashAdManagerImpl() {
    }

    @Override
    public SplashAdManager setSplashAdLocalCachePath(String localPath, boolean notCleanCache) {
        mLocalCachePath = localPath;
        mNotCleanCache = notCleanCache;
        return this;
    }

    @Override
    public SplashAdManager setSplashAdCacheExpireTime(long expireTime) {
        mCacheExpireTime = expireTime;
        return this;
    }

    @Override
    public SplashAdNative getSplashAdNative() {
        return this;
    }

    @Override
    public SplashAdManager setNetWork(SplashAdNetwork network) {
        mNetwork = network;
        return this;
    }

    @Override
    public SplashAdManager setSupportFirstRefresh(boolean supportFirstRefresh) {
        GlobalInfo.setSupportRealTimeRequestAd(supportFirstRefresh);
        return this;
    }

    @Override
    public SplashAdManager setResourceLoader(SplashImageLoader resourceLoader) {
        mResourceLoader = resourceLoader;
        return this;
    }

    @Override
    public SplashAdManager setCommonParams(CommonParams commonParams) {
        mCommonParams = commonParams;
        return this;
    }

    /**
     * No ad is ever shown by this stand-in.
     */
    @Override
    public boolean hasSplashAdNow() {
        return false;
    }

    @Override
    public SplashAdManager setEventListener(SplashAdEventListener splashAdEventListener) {
        mEventListener = splashAdEventListener;
        return this;
    }

    @Override
    public SplashAdNative setActionListener(SplashAdActionListener splashAdListener) {
        mActionListener = splashAdListener;
        return this;
    }

    /**
     * With no ad to show the view is null; callers then go on without a splash ad.
     */
    @Override
    public ViewGroup getSplashAdView(Context activity) {
        return null;
    }

    @Override
    public void onAppForeground() {
    }

    @Override
    public void onAppBackground() {
    }

    @Override
    public void onAppDestroy() {
    }

    @Override
    public SplashAdUiConfigurator setWifiLoadedResourceId(boolean need, int stringId) {
        mNeedWifiLoadedTip = need;
        mWifiLoadedStringId = stringId;
        return this;
    }

    @Override
    public SplashAdUiConfigurator setBottomBannerHeight(int percent) {
        mBottomBannerHeight = percent;
        return this;
    }

    @Override
    public SplashAdUiConfigurator setLogoDrawableId(int id) {
        mLogoDrawableId = id;
        return this;
    }

    @Override
    public SplashAdUiConfigurator setSkipResourceId(int id) {
        mSkipResourceId = id;
        return this;
    }

    @Override
    public SplashAdUiConfigurator setSplashTheme(int theme) {
        mSplashTheme = theme;
        return this;
    }
}
