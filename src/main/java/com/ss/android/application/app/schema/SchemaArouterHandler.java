/*
 * Hands an open-uri request with its bundle, new-task flag and event params to the UrlRouter
 * singleton and returns its result.
 */
package com.ss.android.application.app.schema;

import android.content.Context;
import android.os.Bundle;

import com.ss.android.buzz.arouter.OpenUriHandler;
import com.ss.android.framework.statistic.context.EventParams;

public class SchemaArouterHandler implements OpenUriHandler {
    @Override
    public boolean handleOpenUri(Context context, String url, Bundle bundle, boolean newTaskFlag, EventParams eventParams) {
        return UrlRouter.getInstance().openUrlWithOptions(context, url, bundle, newTaskFlag, eventParams);
    }
}
