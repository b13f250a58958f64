package com.ss.android.application.app.mine.locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.mainpage.BottomTabMeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

/** The language screen, opened by the me tab's settings row. */
@RunWith(RobolectricTestRunner.class)
public class LocaleSettingActivityTest {

    /**
     * A fixed 1080 by 4000 pixel layout makes the list create rows. Rows falling below 4000 pixels
     * are not created and cannot be found.
     */
    private static void layOut(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
    }

    /**
     * Finds a view reading text, then climbs to its nearest ancestor with a click listener. A
     * match with no such ancestor yields null, and the search goes on to later siblings.
     */
    private static View clickableRowWithText(View view, String text) {
        // Unlike the other finders in these tests, this one does not require the view to be shown.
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

    @Test
    public void pickingALanguageSavesItAndRestartsTheApp() {
        FragmentActivity me = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow makes the fragment's view exist before the list is laid out below.
        me.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new BottomTabMeFragment()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        layOut(me.findViewById(R.id.recycler_view));
        View settings = clickableRowWithText(me.findViewById(R.id.recycler_view),
                me.getString(R.string.bottom_tab_me_settings));
        assertNotNull(settings);
        settings.performClick();
        Intent open = shadowOf(me).getNextStartedActivity();
        assertEquals(LocaleSettingActivity.class.getName(), open.getComponent().getClassName());

        LocaleSettingActivity screen = Robolectric.buildActivity(LocaleSettingActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View list = screen.findViewById(R.id.recycler_view);
        layOut(list);
        Locale japanese = new Locale("ja", "JP");
        View row = clickableRowWithText(list, japanese.getDisplayName(japanese));
        assertNotNull(row);
        row.performClick();

        assertEquals("ja_JP", screen.getSharedPreferences("app_setting", Context.MODE_PRIVATE)
                .getString("internal_language", null));
        Intent restart = shadowOf(screen.getApplication()).getNextStartedActivity();
        assertNotNull(restart);
        // The restart targets the package's launcher activity.
        assertEquals(screen.getPackageManager().getLaunchIntentForPackage(screen.getPackageName()).getComponent(),
                restart.getComponent());
    }
}
