package com.ss.android.application.article.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.LocalApi;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ApiStubServer;

/** The discovery card's "more": the hot list of one category, opened as DiscoveryCard.openMore opens it. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryMoreTest {
    static final String PATH = "/api/830/stream";

    @BeforeClass
    public static void api() throws Exception {
        LocalApi.server().serve(PATH, new String(Files.readAllBytes(Paths.get("stubs/stubserver/feed.json")), StandardCharsets.UTF_8));
    }

    static boolean shows(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static ApiStubServer.Received forCategory(String category) {
        for (ApiStubServer.Received r : LocalApi.server().received(PATH)) {
            if (category.equals(Uri.parse(r.pathAndQuery).getQueryParameter("category"))) {
                return r;
            }
        }
        return null;
    }

    @Test
    public void hotListAsksForItsCategoryAndShowsTheRows() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiscoveryMoreActivity.class)
                .putExtra("category_parameter", "week").putExtra("category", "hot_list")
                .putExtra("discovery_title", "Top this week");
        DiscoveryMoreActivity screen = Robolectric.buildActivity(DiscoveryMoreActivity.class, intent).setup().get();
        assertTrue(LocalApi.until(() -> forCategory("hot_list") != null));
        View decor = screen.getWindow().getDecorView();
        assertTrue(LocalApi.until(() -> {
            decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 480, 1600);
            return shows(decor, "City council opens the new river park");
        }));
        assertTrue(shows(decor, "Top this week"));
    }

    @Test
    public void turningTheScreenKeepsOneList() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiscoveryMoreActivity.class)
                .putExtra("category_parameter", "week").putExtra("category", "hot_list")
                .putExtra("discovery_title", "Top this week");
        DiscoveryMoreActivity screen = Robolectric.buildActivity(DiscoveryMoreActivity.class, intent).setup().recreate().get();
        int lists = 0;
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            lists += f.getId() == R.id.discover_list_fragment ? 1 : 0;
        }
        assertEquals(1, lists);
    }
}
