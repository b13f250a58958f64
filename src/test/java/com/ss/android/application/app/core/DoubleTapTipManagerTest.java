package com.ss.android.application.app.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Whether the video pages show the double-tap hint: as often as the settings allow, and never once the user double-tapped. */
@RunWith(RobolectricTestRunner.class)
public class DoubleTapTipManagerTest {

    @Test
    public void theHintShowsUpToItsMaximumUnlessSwitchedOffAndNeverAfterADoubleTap() {
        DoubleTapTipManager tips = DoubleTapTipManager.getInstance();
        // The bypassed call below also counts as a show, so with a maximum of 2 the next plain
        // call is the second show and the one after is refused.
        tips.maxShowTimes = 2;
        tips.enabled = false;
        assertFalse(tips.shouldShowTip());
        assertTrue("a caller may bypass the switch", tips.shouldShowTip(true));

        tips.enabled = true;
        assertTrue(tips.shouldShowTip());
        assertFalse("shown twice already", tips.shouldShowTip());

        // Raising the maximum frees room for more shows, so the refusal after markTriggered comes
        // from the double tap alone, even with the switch bypassed.
        tips.maxShowTimes = 5;
        tips.markTriggered();
        assertFalse(tips.shouldShowTip(true));
    }
}
