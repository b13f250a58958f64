package com.ss.android.application.article.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ss.android.application.article.comment.widget.ActionDialog;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The comment long-press menu: the owner may copy or delete, others copy or report; a row tells the listener. */
@RunWith(RobolectricTestRunner.class)
public class CommentActionsTest {

    /**
     * Each TextView's text is followed by '|', so a menu of Copy and Delete reads "Copy|Delete|".
     */
    private static String rows(ActionDialog dialog) {
        RecyclerView list = findList(dialog.getWindow().getDecorView());
        StringBuilder texts = new StringBuilder();
        CommentDetailTest.collect(list, texts);
        return texts.toString();
    }

    /**
     * Depth-first search for the first RecyclerView under the view; null if there is none.
     */
    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void ownerAndOthersGetTheirActions() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // true builds the owner's menu.
        ActionDialog owner = CommentActions.createDialog(activity, true);
        AtomicReference<Object> clicked = new AtomicReference<>();
        owner.setListener(clicked::set);
        owner.show();
        // Lets the dialog lay out its rows before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Copy|Delete|", rows(owner));
        // Child 1 is the second row, Delete. The listener receives the ACTION_DELETE object
        // itself.
        findList(owner.getWindow().getDecorView()).getChildAt(1).performClick();
        assertSame(CommentActions.ACTION_DELETE, clicked.get());
        owner.dismiss();

        ActionDialog other = CommentActions.createDialog(activity, false);
        other.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Copy|Report|", rows(other));
    }
}
