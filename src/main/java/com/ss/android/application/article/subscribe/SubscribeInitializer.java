/*
 * Wires the subscription singleton at startup. It is initialised with the application, AppData and
 * the shared Gson, and given a response source that fetches the subscribe list from
 * ArticleApiClient. It is then passed as the contract in the params of the SubscribeManager in the
 * com.ss.android.application.subscribe package.
 */
package com.ss.android.application.article.subscribe;

import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.article.feed.ArticleApiClient;
import com.ss.android.application.subscribe.SubscribeContract;
import com.ss.android.application.subscribe.SubscribeParams;
import com.ss.android.utils.GsonHolder;

public class SubscribeInitializer {
    public static void init() {
        SubscribeManager manager = SubscribeManager.getInstance();
        manager.init(BaseApplication.getInstance(), AppData.getInstance(), GsonHolder.getGson());
        manager.setResponseSource(new SubscribeContract.SubscribeResponseSource() {
            @Override
            public String fetchResponse() {
                String response = null;

                // Any exception leaves the response null, so a failed fetch reaches the manager as
                // null rather than as a thrown error.
                try {
                    response = ArticleApiClient.getInstance().getSubscribeList();
                } catch (Exception ex) {
                }

                return response;
            }
        });

        SubscribeParams option = new SubscribeParams.ParamsBuilder().setContract(manager).build();
        com.ss.android.application.subscribe.SubscribeManager.getInstance().setParams(option);
    }
}
