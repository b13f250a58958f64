package com.ss.android.wenda.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.ContextThemeWrapper;

import com.ss.android.wenda.utils.TextMeasurementManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A Q&A description is measured ahead of time and folded past its line limit with "…More". */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EllipsizeTextViewTest {

    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
            androidx.appcompat.R.style.Theme_AppCompat_Light);

    private String bind(EllipsizeTextView view, String text) {
        // The text is measured at 300 wide apart from the view; the layout and count are then
        // handed to the view.
        TextMeasurementManager.MeasureResult result = new TextMeasurementManager().measure(text, view, 300);
        view.setPrecomputedLayout(text, result.layout, result.count);
        return view.getText().toString();
    }

    @Test
    public void longTextIsFoldedAndShortTextShownWhole() {
        EllipsizeTextView view = new EllipsizeTextView(context);
        view.setMaxLines(2);
        // Both limits are 2, so the six lines below must fold.
        view.setDefaultLines(2);
        StringBuilder longText = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            // Each part ends in a newline, so the text runs to at least six lines whatever the
            // width.
            longText.append("line ").append(i).append(" of the description\n");
        }

        String shown = bind(view, longText.toString());
        assertTrue(shown, shown.endsWith("…More"));
        // Folding cuts text away, so the shown string is shorter than the input even with "…More"
        // added.
        assertTrue(shown.length() < longText.length());

        // The same view is bound again with its limit set back to two lines.
        view.setMaxLines(2);
        assertEquals("short", bind(view, "short"));
        // Text within the limit is shown whole and leaves truncated false.
        assertFalse(view.truncated);
    }
}
