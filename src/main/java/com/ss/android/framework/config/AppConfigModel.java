/*
 * Holds network settings in a multi-process preference file named "app_config_model", with a
 * default for each value. updateFromJson parses a JSON object into AppConfigData with Gson and
 * writes three of its values in one bulk task. One instance is created when the class loads.
 */
package com.ss.android.framework.config;

import com.google.gson.reflect.TypeToken;
import com.ss.android.framework.page.BootSpeedTracker;
import com.ss.android.framework.sharedpref.MultiProcessSharedPrefModel;
import com.ss.android.utils.GsonHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AppConfigModel extends MultiProcessSharedPrefModel {
    public IntPreference httpsRetryHttp = new IntPreference("https_retry_http", 0);
    /**
     * The Lazy hands back a TypeToken for List<String>; the anonymous subclass keeps the generic
     * type, so Gson can rebuild the list.
     */
    public JsonPreference<List<String>> httpsRetryHttpDomains = new JsonPreference<>("https_retry_http_domains", new ArrayList<String>(), new Lazy() {
        @Override
        protected Object create() {
            return createTypeToken();
        }

        protected TypeToken<List<String>> createTypeToken() {
            return new TypeToken<List<String>>(){};
        }
    });

    public
    @Deprecated
    IntPreference httpProtocolPolicy = new IntPreference("http_protocol_policy", 0);

    public IntPreference httpExceptionDepth = new IntPreference("http_exception_depth", 1);

    /**
     * Created when the class loads, so the constructor's boot event is recorded at that point.
     */
    private static final AppConfigModel instance = new AppConfigModel();

    public static AppConfigModel getInstance() {
        return instance;
    }

    private AppConfigModel() {
        BootSpeedTracker.recordBootEvent("AppConfigModel");
    }

    public void updateFromJson(JSONObject object) {
        AppConfigData config = GsonHolder.getGson().fromJson(object.toString(), AppConfigData.class);
        // The three writes share one editor in a single bulk task; httpProtocolPolicy is not
        // written and keeps its stored value.
        bulk(new PrefTask() {
            @Override
            public void run(PrefEditor editor) {
                AppConfigModel.this.httpsRetryHttp.setValue(config.httpsRetryHttp, editor);
                AppConfigModel.this.httpsRetryHttpDomains.setJsonValue(config.httpsRetryHttpDomains, editor);
                AppConfigModel.this.httpExceptionDepth.setValue(config.httpExceptionDepth, editor);
            }
        });
    }

    @Override
    protected String getPrefName() {
        return "app_config_model";
    }

    @Override
    protected int getMigrationVersion() {
        return 0;
    }

    @Override
    protected void onMigrate(int version) {

    }
}
