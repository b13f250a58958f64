package build;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.ContextThemeWrapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The build's resource step: the apk that aapt makes is what the program reads at run time. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppResourcesTest {

    @Test
    public void idsOfTheFirstCommitAndOfTheLibrariesResolve() {
        Context context = RuntimeEnvironment.getApplication();
        // a number held by a first-commit R.java (pinned in public.xml) names the manifest's label
        String label = context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
        // The label the package manager reads must be the string this id names; a shifted id gives
        // another string or throws.
        assertEquals(label, context.getString(cn.bralaro.transfer.R.string.app_name));

        // an AAR's R (written by --extra-packages) reads its own resources
        Context themed = new ContextThemeWrapper(context, androidx.appcompat.R.style.Theme_AppCompat_Light);
        // colorPrimary resolves only if appcompat's attr id matches the one in the built
        // resources.
        TypedArray a = themed.obtainStyledAttributes(new int[] {androidx.appcompat.R.attr.colorPrimary});
        assertTrue(a.hasValue(0));
        // A TypedArray must be recycled after use.
        a.recycle();
    }
}
