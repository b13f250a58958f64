package app.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.util.Log;

import com.bytedance.common.utility.Logger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RouteManagerTest {

    private final int savedLevel = Logger.getLogLevel();

    @After
    public void restoreLogLevel() {
        Logger.setLogLevel(savedLevel);
    }

    private static PrefKey route(final String id) {
        return new PrefKey() {
            @Override
            public String isEnabled() {
                return id;
            }
        };
    }

    @Test
    public void duplicateIdThrowsOnlyWhileDebugging() throws Exception {
        RouteManager manager = RouteManager.Companion.getInstance();
        Logger.setLogLevel(Log.INFO);
        manager.register(route("FeedScreen"));
        manager.register(route("TopicScreen"));
        // outside debug mode the later route replaces the earlier one silently
        manager.register(route("FeedScreen"));

        Logger.setLogLevel(Log.DEBUG);
        manager.register(route("ProfileScreen"));
        try {
            manager.register(route("ProfileScreen"));
            fail("a second route under the same id must be refused while debugging");
        } catch (Exception expected) {
            assertEquals("same uniformID", true, expected.getMessage().contains("same uniformID ProfileScreen"));
        }
    }
}
