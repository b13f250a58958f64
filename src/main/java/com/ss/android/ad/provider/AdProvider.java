package com.ss.android.ad.provider;

import com.ss.android.ad.core.Ad;
import com.ss.android.ad.core.AdWrapper;
import com.ss.android.ad.loader.AdLoader.AdLoadCallback;

public interface AdProvider {

    /**
     * 在AD线程调用，通知广告provider去请求
     * @param placementType
     */
    public void tryPreloadAd(String placementType, AdLoadCallback callback);

    /**
     * 判断重是否有可以广告展示
     * @param placementType
     * @return
     */
    public boolean hasUnShownAd(String placementType);

    /**
     * 从广告池中选择一个广告展示
     * @return
     */
    public Ad pickOneAd(String placementType);

    /**
     * 广告是否有可以广告被点击
     * @param placementType
     * @return
     */
    public boolean hasUnClickedAd(String placementType);

    /**
     * 广告被点击
     * 需要从广告池中删除核对应的广告
     * @param ad
     */
    public void onAdClicked(AdWrapper ad);

    /**
     * 获取广告策略
     * @return
     */
    public String getStrategy();

    /**
     * 获取当前池子中的评估价格
     * @param placementType
     * @return
     */
    public double getMaxPrice(String placementType);

    /**
     * 获取广告平台标识
     * @return
     */
    public String getPlatformTag();

    /**
     * 获取广告位ID
     * @param placementType
     * @return
     */
    public String getPlacementId(String placementType);

    /**
     * Provider name. The base implementation returns an empty string when its config is missing.
     */
    String getProvider();

    public interface AdLoadListener {
        public void onAdLoaded(String placementType);
        public void onAdLoadFailed(String placementType, String reason, int errCode, double ecpm);
        /**
         * Both overloads take strings in different places. This one adds adId and moves reason
         * after errCode, so mixing up adId and reason still compiles.
         */
        public void onAdLoadFailed(String placementType, String adId, int errCode, String reason, double ecpm);
    }

}
