package build;

import static org.junit.Assert.assertSame;

import android.app.Application;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import dagger.android.AndroidInjector;
import dagger.android.support.AndroidSupportInjection;
import dagger.android.support.HasSupportFragmentInjector;

/** The build's jetified dagger-android-support injects the app's androidx fragments. */
@RunWith(RobolectricTestRunner.class)
@Config(application = JetifiedDaggerSupportTest.InjectingApplication.class)
public class JetifiedDaggerSupportTest {

    public static class InjectingApplication extends Application implements HasSupportFragmentInjector {
        Fragment injected;

        @Override
        public AndroidInjector<Fragment> supportFragmentInjector() {
            // Records the fragment instead of injecting members, so the test can see which one
            // arrived.
            return fragment -> injected = fragment;
        }
    }

    @Test
    public void androidxFragmentReachesTheApplicationsInjector() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment fragment = new Fragment();
        // commitNow attaches the fragment at once, so the injector search has an activity and
        // application to walk.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "page").commitNow();

        AndroidSupportInjection.inject(fragment);

        // The same instance: the androidx Fragment reached the app's injector without conversion.
        assertSame(fragment, ((InjectingApplication) RuntimeEnvironment.getApplication()).injected);
    }
}
