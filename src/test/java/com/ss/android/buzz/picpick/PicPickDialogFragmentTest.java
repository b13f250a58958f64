package com.ss.android.buzz.picpick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alvabex.buzzvideo.R;
import com.ss.android.utils.picker.ImagePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import dagger.android.AndroidInjector;
import dagger.android.support.HasSupportFragmentInjector;

/** The picture source sheet: its host's injector hands it the picker, and a choice goes to that picker. */
@RunWith(RobolectricTestRunner.class)
public class PicPickDialogFragmentTest {

    /** A profile editor as the sheet's caller is: its injector gives the sheet the editor's picker. */
    public static class Host extends FragmentActivity implements HasSupportFragmentInjector, ImagePicker {
        int camera;
        int gallery;

        @Override
        public AndroidInjector<Fragment> supportFragmentInjector() {
            // The sheet is handed this host as its picker, so the counts below show which choice
            // reached it. Injecting any other fragment type would throw ClassCastException.
            return fragment -> ((PicPickDialogFragment) fragment).setModifyHelper(this);
        }

        @Override
        public void takePhotoWithPermission() {
            camera++;
        }

        @Override
        public void pickImageWithPermission() {
            gallery++;
        }
    }

    @Test
    public void galleryChoiceClosesTheSheetAndGoesToThePicker() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        PicPickDialogFragment sheet = new PicPickDialogFragment();
        sheet.show(host.getSupportFragmentManager(), "choose photo");
        // show() commits the transaction asynchronously. Idling the main looper runs it, so the
        // sheet's view exists.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sheet.getView().findViewById(R.id.pick_from_camera).isShown());

        sheet.getView().findViewById(R.id.pick_from_gallery).performClick();
        // Lets the dismissal run before isAdded is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, host.gallery);
        // Only the gallery path may fire.
        assertEquals(0, host.camera);
        assertFalse(sheet.isAdded());
    }
}
