package com.ss.android.application.app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ss.android.application.app.schema.CampaignParams;
import com.ss.android.application.app.schema.CampaignSchemaHelper;

import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Install attribution: the store's INSTALL_REFERRER broadcast, delivered to the manifest's receiver. */
@RunWith(RobolectricTestRunner.class)
public class InstallBroadcastReceiverTest {

    @Test
    public void theReferrersCampaignLinkIsKeptForTheColdBoot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String link = "sslocal://detail?group_id=99&campaign_group_id=99&campaign_tag=spring";
        // The link is URL-encoded so its own & and = stay inside the af_dp value instead of
        // splitting the referrer into more pairs.
        Intent broadcast = new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=store&af_dp=" + URLEncoder.encode(link, "UTF-8"));
        app.sendBroadcast(broadcast);
        // The broadcast is delivered on the main looper; draining it runs the receiver before the
        // stored campaign is read.
        shadowOf(Looper.getMainLooper()).idle();

        CampaignParams campaign = CampaignSchemaHelper.getStoredCampaign();
        assertNotNull(campaign);
        assertEquals("99", campaign.groupId);
        assertEquals("spring", campaign.tag);
        assertEquals("source_deeplink", campaign.source);
    }
}
