package com.ss.android.iconfont;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;

import com.bv.android.sdk.iconfont.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Icon-font views: ic* attributes of a layout become font-icon drawables for each state. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IconFontViewsTest {

    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
            androidx.appcompat.R.style.Theme_AppCompat_Light);

    /**
     * Puts the drawable in the given state and reads the icon character of the entry picked for
     * it; with no state, the default entry. It fails with ClassCastException if that entry is not
     * an IconDrawable.
     */
    private static char shownCharacter(Drawable drawable, int... state) {
        drawable.setState(state);
        return ((IconDrawable) drawable.getCurrent()).getCharacter();
    }

    @Test
    public void imageViewShowsThePressedIconWhilePressed() {
        // A pressed character makes the drawable a state list and the view clickable.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.icCharacter, "a")
                .addAttribute(R.attr.icCharacterPressed, "b")
                .addAttribute(R.attr.icWidth, "20dp")
                .build();
        IconFontImageView view = new IconFontImageView(context, attrs);

        Drawable drawable = view.getDrawable();
        assertTrue(drawable instanceof StateListDrawable);
        assertTrue(view.isClickable());
        assertEquals('b', shownCharacter(drawable, android.R.attr.state_pressed));
        assertEquals('a', shownCharacter(drawable));
        // one side given: the icon is square
        assertEquals(drawable.getCurrent().getIntrinsicWidth(), drawable.getCurrent().getIntrinsicHeight());
    }

    @Test
    public void imageViewSelectedVariantReplacesThePressedOne() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.icCharacter, "a")
                .addAttribute(R.attr.icCharacterPressed, "b")
                .addAttribute(R.attr.icCharacterSelected, "c")
                .build();
        Drawable drawable = new IconFontImageView(context, attrs).getDrawable();

        // With a selected character, pressed no longer has its own entry and shows the default
        // 'a'.
        assertEquals('c', shownCharacter(drawable, android.R.attr.state_selected));
        assertEquals('a', shownCharacter(drawable, android.R.attr.state_pressed));
    }

    @Test
    public void imageViewWithoutCharacterHasNoImage() {
        // A colour but no character gives no drawable at all.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.icColor, "#ff0000")
                .build();
        assertNull(new IconFontImageView(context, attrs).getDrawable());
    }

    @Test
    public void textViewPutsEachIconOnItsSide() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.icLeftCharacter, "l")
                .addAttribute(R.attr.icTopCharacter, "t")
                .build();
        // Compound drawables come as left, top, right and bottom; sides without a character stay
        // null.
        Drawable[] drawables = new IconFontTextView(context, attrs).getCompoundDrawables();

        assertEquals('l', shownCharacter(drawables[0]));
        assertEquals('t', shownCharacter(drawables[1]));
        assertNull(drawables[2]);
        assertNull(drawables[3]);
    }
}
