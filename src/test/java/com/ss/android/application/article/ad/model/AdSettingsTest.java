package com.ss.android.application.article.ad.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.ss.android.ad.AdSettings;
import com.ss.android.application.app.core.AppConfig;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Ad settings: the server's app settings reach the ad service and the "ad_config"/"ad_model" stores, and come back at the next start. */
@RunWith(RobolectricTestRunner.class)
public class AdSettingsTest {

    /**
     * Drains the main looper on every round so posted work runs. On timeout it returns quietly and
     * leaves the failure to the caller's asserts.
     */
    static void await(BooleanSupplier done, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** The app's ad manager is one per process; each test starts the app anew, so it starts anew too. */
    @Before
    public void freshAdManager() throws Exception {
        // Reached by field name through reflection, so renaming sInstance breaks every test here.
        Field instance = AdManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    static SharedPreferences adConfig() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("ad_config", Context.MODE_PRIVATE);
    }

    /**
     * Walks the providers the ad service holds right now. Their element type is
     * com.ss.android.ad.AdManager, not the AdManager reset above.
     */
    static boolean hasProvider(int id) {
        for (com.ss.android.ad.AdManager config : AdSettings.getAdManager(RuntimeEnvironment.getApplication()).getProviders()) {
            if (config.providerId == id) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void serverSettingsReachTheAdServiceAndTheStores() throws Exception {
        // Provider 3 is complete. Provider 0 is expected never to reach the store.
        AppConfig settings = AppConfig.parseFromJson(new JSONObject("{"
                + "\"ad_config\":[{\"provider_id\":3,\"provider\":\"inhouse\",\"placements\":{\"slots\":{\"feed\":{\"placement_id\":\"p1\"}}}},"
                + "{\"provider_id\":0,\"provider\":\"broken\"}],"
                + "\"preload_feed_first_ad_ahead\":true,\"ad_postpatch_min_video_length\":25,"
                + "\"ad_data\":{\"interstitial_ad_config\":[{\"scene_id\":1,\"display_start\":2,\"display_interval\":3}]}}"));

        // What AppData.applySettings does with the fetched app settings' ad part.
        AdManager.getInstance().onAppSettingsLoaded(settings);
        AdConfigPrefModel.getInstance().fillFromAppConfig(settings);
        // The store is written later, so the test waits for provider 3's key, which is its
        // provider_id as a string.
        await(() -> adConfig().contains("3"), 10000);

        assertTrue(adConfig().getString("3", "").contains("\"placement_id\":\"p1\""));
        assertFalse(adConfig().contains("0"));
        // The store is stamped with version 2. The next test shows a store stamped 1 is ignored at
        // start.
        assertEquals(2, adConfig().getInt("version_code", 0));
        assertTrue(hasProvider(3));
        AdConfigPrefModel model = AdConfigPrefModel.getInstance();
        assertTrue(model.preloadFeedFirstAd.get());
        assertEquals(25, model.adPostpatchMinVideoLength.getValue().intValue());
        assertEquals(3, model.getAdData().getInterstitialConfigByScene(1).mDisplayInterval);
    }

    @Test
    public void storedConfigsComeBackAtStartUnlessTheStoreIsOutdated() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String config = "{\"provider_id\":9,\"placements\":{\"slots\":{\"feed\":{\"placement_id\":\"p9\"}}}}";
        // Called before the store is seeded, so a provider 9 seen later has to come from the
        // stored config.
        AdSettings.getAdManager(context).updateAds(null);
        adConfig().edit().clear().putString("9", config).putInt("version_code", 1).commit();
        AdManager.getInstance().loadAdData();
        // Absence can only be shown by waiting, so this always spends the full second.
        await(() -> hasProvider(9), 1000);
        assertFalse(hasProvider(9));

        // The extra key "x" checks that a value that is not a provider does not stop the stored
        // ones from loading.
        adConfig().edit().putInt("version_code", 2).putString("x", "not a provider").commit();
        AdManager.getInstance().loadAdData();
        await(() -> hasProvider(9), 10000);
        assertTrue(hasProvider(9));
    }
}
