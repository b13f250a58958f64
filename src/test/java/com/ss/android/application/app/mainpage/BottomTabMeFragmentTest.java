package com.ss.android.application.app.mainpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.alvabex.buzzvideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The me tab, as the main page creates it for its category 3 tab. */
@RunWith(RobolectricTestRunner.class)
public class BottomTabMeFragmentTest {

    private FragmentActivity showMeTab() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new BottomTabMeFragment()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.findViewById(R.id.recycler_view);
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
        return activity;
    }

    private static View clickableRowWithText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            View v = view;
            while (v != null && !v.hasOnClickListeners()) {
                v = v.getParent() instanceof View ? (View) v.getParent() : null;
            }
            return v;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = clickableRowWithText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private Intent click(FragmentActivity activity, int label) {
        View row = clickableRowWithText(activity.findViewById(R.id.recycler_view), activity.getString(label));
        assertNotNull(activity.getString(label), row);
        row.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void theMeTabShowsNoDebugRow() {
        FragmentActivity activity = showMeTab();
        MePageAdapter rows = (MePageAdapter) ((androidx.recyclerview.widget.RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter();
        assertTrue(rows.indexOfItem(MePageAdapter.settingsItem) >= 0);
        assertEquals(-1, rows.indexOfItem(MePageAdapter.debugItem));
    }

    @Test
    public void historyRowOpensTheHistoryScreen() {
        FragmentActivity activity = showMeTab();
        Intent intent = click(activity, R.string.bottom_tab_me_history);
        assertEquals("com.ss.android.application.article.history.HistoryActivity", intent.getComponent().getClassName());
        assertEquals("click_history_icon", intent.getStringExtra("enterby"));
    }
}
