package com.ss.android.framework.app.info;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.ss.android.application.app.schema.AdsAppActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's identity names its own link scheme ("snssdk" + aid): such a link opens its page like sslocal does. */
@RunWith(RobolectricTestRunner.class)
public class AppIdentityTest {

    @Test
    public void aLinkWithTheAppsOwnSchemeOpensItsPage() {
        // The scheme is built from the aid at run time, so the manifest's scheme has to match the
        // current aid.
        String url = "snssdk" + AppInfoProvider.getInstance().getAid() + "://detail?group_id=123&item_id=7";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> handlers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
        assertEquals(1, handlers.size());
        assertEquals(AdsAppActivity.class.getName(), handlers.get(0).activityInfo.name);

        // The link is sent explicitly to the entry activity. It is expected to start the detail
        // page with group_id and item_id parsed from the query as longs.
        Activity entry = Robolectric.buildActivity(AdsAppActivity.class,
                intent.setClassName(RuntimeEnvironment.getApplication(), AdsAppActivity.class.getName())).setup().get();
        Intent next = shadowOf(entry).getNextStartedActivity();
        assertEquals(123L, next.getLongExtra("group_id", 0));
        assertEquals(7L, next.getLongExtra("item_id", 0));
    }
}
