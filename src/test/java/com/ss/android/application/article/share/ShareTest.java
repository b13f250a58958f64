package com.ss.android.application.article.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.ss.android.application.LocalApi;
import com.ss.android.application.app.batchaction.ItemActionManager;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.favor.FavoriteActivity;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.framework.statistic.event.StatEventParams;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Sharing an article to the system share target: helper -> ShareProxyActivity -> its handler -> the target app. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @BeforeClass
    public static void api() {
        LocalApi.server(); // before the application, which reads the API's base URL once
    }

    @Test
    public void systemShareSendsTheArticleLinkToTheTargetApp() throws Exception {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        ResolveInfo target = new ResolveInfo();
        target.activityInfo = new ActivityInfo();
        target.activityInfo.packageName = "org.example.chat";
        target.activityInfo.name = "org.example.chat.Share";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(send, target);

        FavoriteActivity host = Robolectric.buildActivity(FavoriteActivity.class,
                new Intent().putExtra("detail_source", "{}")).setup().get();
        Article article = Article.createShareArticle("https://share.example/a/42", "Big news");
        ArticleShareHelper helper = new ArticleShareHelper(host, new EventParams(ShareTest.class),
                new ItemActionManager(host, AppData.getInstance()), 5);
        helper.shareToPlatform(article, 7, StatEventParams.ViewTypeRegistry.NATANT_VIEW_BUTTON);

        Intent proxy = shadowOf(host).getNextStartedActivity();
        assertEquals(ShareProxyActivity.class.getName(), proxy.getComponent().getClassName());
        ShareProxyActivity proxyActivity = Robolectric.buildActivity(ShareProxyActivity.class, proxy).setup().get();
        assertTrue(LocalApi.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        Intent shared = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        String text = shared.getStringExtra(Intent.EXTRA_TEXT);
        assertNotNull(text);
        assertTrue(text, text.contains("share.example/a/42") && text.contains("Big news"));
    }
}
