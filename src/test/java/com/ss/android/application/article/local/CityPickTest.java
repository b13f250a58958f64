package com.ss.android.application.article.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ss.android.application.LocalApi;
import com.ss.android.application.app.bus.CitySelectEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Pick a city for the local feed: the picker the web bridge opens (CityPickRegistry, set at the start) lists the server's cities. */
@RunWith(RobolectricTestRunner.class)
public class CityPickTest {
    static final String PATH = "/api/830/service/location_list";

    /**
     * Served once for the class, before either test builds a picker.
     */
    @BeforeClass
    public static void api() {
        // Boston's channel_id 72 and parameter "boston" are what the first test expects its event
        // to carry.
        LocalApi.server().serve(PATH, "{\"message\":\"success\",\"data\":{\"city\":["
                + "{\"channel_id\":71,\"channel_name\":\"Austin\",\"channel_list_name\":\"Austin\",\"channel_parameter\":\"austin\"},"
                + "{\"channel_id\":72,\"channel_name\":\"Boston\",\"channel_list_name\":\"Boston\",\"channel_parameter\":\"boston\"}]}}");
    }

    /**
     * Records every CitySelectEvent posted on the default bus while registered.
     */
    public static class Picked {
        final List<CitySelectEvent> events = new ArrayList<>();

        @Subscribe
        public void onCity(CitySelectEvent event) {
            events.add(event);
        }
    }

    /**
     * Depth first, finds the first TextView with exactly this text and climbs to the child of its
     * RecyclerView, the clickable row. Without such a parent it stops at the topmost View. Null
     * when no text matches.
     */
    static View rowWithText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            while (v.getParent() instanceof View && !(v.getParent() instanceof RecyclerView)) {
                v = (View) v.getParent();
            }
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = rowWithText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void pickingACityPostsItAndClosesThePicker() throws Exception {
        // Null here means nothing registered a picker at start, and the intent below could not be
        // built.
        assertNotNull(CityPickRegistry.activityClass);
        Picked picked = new Picked();
        EventBus.getDefault().register(picked);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CityPickRegistry.activityClass)
                .putExtra("channel_detail_source", "{}").putExtra("current_tab", 0);
        Activity picker = Robolectric.buildActivity(CityPickRegistry.activityClass, intent).setup().get();
        // Waits for the city request before polling the layout.
        LocalApi.await(PATH, 1);
        View decor = picker.getWindow().getDecorView();
        // Each round measures and lays out the whole window, 480 by 1600, so the list binds its
        // rows once the cities arrive.
        assertTrue(LocalApi.until(() -> {
            decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 480, 1600);
            return rowWithText(decor, "Boston") != null;
        }));
        rowWithText(decor, "Boston").performClick();
        // Exactly one event; its category is the channel_id 72 as a string.
        assertEquals(1, picked.events.size());
        assertEquals("72", picked.events.get(0).item.category);
        assertEquals("boston", picked.events.get(0).item.category_parameter);
        assertTrue(picker.isFinishing());
        EventBus.getDefault().unregister(picked);
    }

    @Test
    public void typingInTheSearchBoxListsTheMatchingCitiesToPick() throws Exception {
        Picked picked = new Picked();
        EventBus.getDefault().register(picked);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CityPickRegistry.activityClass)
                .putExtra("channel_detail_source", "{}").putExtra("current_tab", 0);
        Activity picker = Robolectric.buildActivity(CityPickRegistry.activityClass, intent).setup().get();
        View decor = picker.getWindow().getDecorView();
        assertTrue(LocalApi.until(() -> {
            decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 480, 1600);
            return rowWithText(decor, "Austin") != null;
        }));
        ((androidx.appcompat.widget.SearchView) picker.findViewById(com.alvabex.buzzvideo.R.id.search_view)).setQuery("aus", false);
        RecyclerView found = null;
        // The city list is a child fragment of one of the activity's fragments, and its view is
        // the RecyclerView itself.
        for (androidx.fragment.app.Fragment f : ((androidx.fragment.app.FragmentActivity) picker).getSupportFragmentManager().getFragments()) {
            for (androidx.fragment.app.Fragment child : f.getChildFragmentManager().getFragments()) {
                if (child instanceof CityListFragment) {
                    found = (RecyclerView) child.getView();
                }
            }
        }
        RecyclerView list = found;
        assertNotNull(list);
        // Filtering is asynchronous; "aus" matches Austin alone, so one row is left.
        assertTrue(LocalApi.until(() -> list.getAdapter().getItemCount() == 1));
        // The filtered list's container has to be shown, not just filled.
        assertEquals(View.VISIBLE, ((View) list.getParent()).getVisibility());
        // The filtered list is laid out alone so its single row is bound before the click.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        rowWithText(list, "Austin").performClick();
        assertEquals("austin", picked.events.get(0).item.category_parameter);
        assertTrue(picker.isFinishing());
        EventBus.getDefault().unregister(picked);
    }
}
