/*
 * Multi-process preference model named net_model that stores network settings from the app config,
 * along with a network SDK type that is computed on demand. saveConfig writes all five preferences
 * in one bulk edit and then may start a speed test once per process. getNetSdkType is 0 unless
 * ttnet is initialized and enabled; otherwise it is the remote setting for eligible builds or the
 * stored preference.
 */
package com.ss.android.framework.retrofit;

import com.bytedance.ies.tasks.runner.TaskRunner;
import com.bytedance.ttnet_wrapper.TtnetManager;
import com.ss.android.application.app.core.AppConfig;
import com.ss.android.framework.setting.SettingsManager;
import com.ss.android.framework.sharedpref.MultiProcessSharedPrefModel;
import com.ss.android.framework.speedtest.SpeedTestTask;
import com.ss.android.framework.statistic.StatisticFlags;

public class NetModelPref extends MultiProcessSharedPrefModel {

    @Override
    protected int getMigrationVersion() {
        // Version 0 with an empty onMigrate means stored values are never transformed.
        return 0;
    }

    @Override
    protected String getPrefName() {
        return "net_model";
    }

    @Override
    protected void onMigrate(int preVersion) {

    }

    /**
     * The holder gets its value through initialValue, which delegates to computeValue.
     */
    private static final Lazy<Integer> netSdkTypeHolder = new Lazy<Integer>() {
        @Override
        protected Integer initialValue() {
            return computeValue();
        }

        protected Integer computeValue() {
            // Example: ttnet not yet initialized, or its configurable disabled, yields 0 whatever
            // the settings say.
            if (TtnetManager.getInstance().isInitialized() && TtnetManager.getInstance().getConfigurable().isEnabled()) {
                // Eligible builds use the remote setting directly; others read the stored
                // net_sdk_type, which defaults to 1.
                if (isEligibleForSdk()) {
                    return SettingsManager.getInstance().getNetSdkType();
                } else {
                    return NetModelPref.getInstance().netSdkType.getValue();
                }
            }
            return 0;
        }
    };

    private static boolean isEligibleForSdk() {
        // Eligible only on the GP flavor and only when the remote type is 0 or 1; a remote value
        // of 2, say, falls back to the stored preference.
        if (StatisticFlags.isGpFlavor()) {
            if (SettingsManager.getInstance().getNetSdkType() == 0
                    || SettingsManager.getInstance().getNetSdkType() == 1) {
                return true;
            }
        }
        return false;
    }

    public static int getNetSdkType() {
        return netSdkTypeHolder.get();
    }

    private static final NetModelPref instance = new NetModelPref();
    /**
     * Defaults to 1, so isNetSdkEnabled is true until a config stores another value.
     */
    public final IntPreference netSdkType = new IntPreference("net_sdk_type", 1);
    public final StringPreference packageInstallCheckList = new StringPreference("package_install_check_list", null);
    public IntPreference httpProtocolPolicy = new IntPreference("http_protocol_policy", 0);
    public final BooleanPreference enableNetSpeedTest = new BooleanPreference("enable_net_speed_test", false);
    public final BooleanPreference ttnetDisableGzip = new BooleanPreference("ttnet_disable_gzip", false);
    /**
     * In-memory only, so on the singleton it limits the speed test to once per process.
     */
    private boolean speedTestTriggered = false;
    private NetModelPref(){}

    public static final NetModelPref getInstance() {
        return instance;
    }

    public void saveConfig(final AppConfig config) {
        // All five values are written in one bulk edit before triggerSpeedTest reads
        // enableNetSpeedTest, so the check sees the newly saved flag.
        bulk(new BulkAction() {
            @Override
            public void run(BulkEdit bulk) {
                netSdkType.set(config.netSdkType,bulk);
                packageInstallCheckList.set(config.packageInstallCheckList, bulk);
                httpProtocolPolicy.set(config.httpProtocolPolicy,bulk);
                enableNetSpeedTest.set(config.enableNetSpeedTest, bulk);
                ttnetDisableGzip.set(config.mTtnetDisbaleGzip, bulk);
            }
        });
        triggerSpeedTest();
    }

    private void triggerSpeedTest() {
        // Later saves with the flag still on start nothing, because speedTestTriggered stays set.
        if (enableNetSpeedTest.getValue() && !speedTestTriggered) {
            speedTestTriggered = true;
            TaskRunner.getInstance().execute(new SpeedTestTask());
        }
    }

    public boolean isNetSdkEnabled() {
        // Only the value 1 counts; RetrofitInitializer.init stops early for any other value.
        return netSdkType.getValue()==1;
    }
}
