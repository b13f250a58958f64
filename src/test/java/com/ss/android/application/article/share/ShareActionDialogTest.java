package com.ss.android.application.article.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alvabex.buzzvideo.R;
import com.ss.android.detailaction.DetailActionItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The row-per-group action sheet: each group is a row of its actions, an empty group shows no row, a tap reaches the listener. */
@RunWith(RobolectricTestRunner.class)
public class ShareActionDialogTest {

    private static DetailActionItem item(String title) {
        DetailActionItem item = new DetailActionItem();
        item.setTitle(title);
        return item;
    }

    @Test
    public void eachGroupIsARowAndATapReachesTheListener() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<List<DetailActionItem>> groups = new ArrayList<>();
        groups.add(new ArrayList<>(Arrays.asList(item("Facebook"), item("Twitter"))));
        // An empty group still occupies a row position; the sheet hides that row rather than
        // dropping it.
        groups.add(new ArrayList<>());
        final List<DetailActionItem> tapped = new ArrayList<>();
        ShareActionDialog dialog = new ShareActionDialog(host, false, null,
                (d, view, item) -> tapped.add((DetailActionItem) item), (List) groups);
        dialog.show();
        // Idles the looper so the dialog's RecyclerViews lay out and their child views exist.
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView rows = dialog.findViewById(R.id.recyclerView);
        // Two rows though the second group is empty: the row is there, only hidden.
        assertEquals(2, rows.getChildCount());
        // Each row holds its own RecyclerView with the same id, so the lookup starts at the row,
        // not at the dialog.
        RecyclerView first = rows.getChildAt(0).findViewById(R.id.recyclerView);
        assertEquals(2, first.getChildCount());
        assertEquals("Facebook", ((TextView) first.getChildAt(0).findViewById(R.id.text)).getText().toString());
        assertEquals(View.GONE, rows.getChildAt(1).getVisibility());

        // The second item is tapped, so the listener must get the item titled Twitter.
        first.getChildAt(1).performClick();
        assertEquals("Twitter", tapped.get(0).getTitle());
    }
}
