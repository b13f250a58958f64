package com.ss.android.detailaction;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.android.application.article.share.ShareDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The bottom action sheet the share and detail menus show: a tap on an item reaches the caller's listener. */
@RunWith(RobolectricTestRunner.class)
public class ActionDialogTest {

    /**
     * Depth-first search for the first TextView whose text equals the given text. Returns null if
     * there is none.
     */
    private static View viewWithText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void tappingAnItemHandsItToTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DetailActionItem copy = new DetailActionItem();
        copy.setTitle("Copy link");
        DetailActionItem report = new DetailActionItem();
        report.setTitle("Report");
        final Object[] clicked = new Object[1];
        // A one-element array, because the lambda can only capture effectively final locals.
        ActionDialog.ItemClickListener<DetailActionItem, ActionDialog> listener = (dialog, view, item) -> clicked[0] = item;
        List<List<DetailActionItem>> rows = Collections.singletonList(Arrays.asList(copy, report));
        ShareDialog dialog = new ShareDialog(activity, true, null, listener, rows);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        View root = dialog.getWindow().getDecorView();
        // Measured and laid out by hand at 1080 px wide, with height up to 1920, so the rows are
        // laid out before the search.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 1080, root.getMeasuredHeight());

        View cell = viewWithText(root, "Report");
        assertNotNull(cell);
        // The text view itself may not carry the click listener, so climb to the nearest ancestor
        // that does.
        while (!cell.hasOnClickListeners()) {
            cell = (View) cell.getParent();
        }
        assertTrue(cell.performClick());
        // assertSame: the listener must receive the very item object that was passed in.
        assertSame(report, clicked[0]);
    }
}
