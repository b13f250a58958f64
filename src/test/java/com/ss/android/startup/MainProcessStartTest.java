package com.ss.android.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.core.init.FeedViewPreloader;
import com.ss.android.application.app.core.init.ViewPreloader;
import com.ss.android.application.app.nativeprofile.init.ActivityHolder;
import com.ss.android.application.app.search.SearchActivityHolder;
import com.ss.android.application.article.local.CityPickRegistry;
import com.ss.android.application.article.notification.init.NotificationModuleRegistry;
import com.ss.android.application.article.subscribe.ClassRefs;
import com.ss.android.application.social.SocialFactory;
import com.ss.android.common.applog.AppLog;
import com.ss.android.framework.page.ForegroundMonitor;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The main process's start: what the application's init actions leave in place (ArticleApplication from the manifest). */
@RunWith(RobolectricTestRunner.class)
public class MainProcessStartTest {

    @Test
    public void moduleInitRegistersEachModulesScreens() {
        assertEquals("com.ss.android.application.app.search.view.SearchActivity", SearchActivityHolder.activityClass.getName());
        assertEquals("com.ss.android.application.app.nativeprofile.NativeProfileActivity", ActivityHolder.activityClass.getName());
        assertNotNull(NotificationModuleRegistry.notificationActivityClass);
        assertNotNull(NotificationModuleRegistry.followListActivityClass);
        assertNotNull(ClassRefs.secondClass);
        assertNotNull(CityPickRegistry.activityClass);
    }

    @Test
    public void accountInitHandsTheSocialPageProviderOn() {
        assertNotNull(SocialFactory.provider);
        assertNotNull(SocialFactory.provider.get());
    }

    @Test
    public void theStartupTasksAreAwaitedOnceThenAppDataStarts() {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        assertNotNull(app.waitInit);
        app.tryWaitInit(app);
        assertNull(app.waitInit);
    }

    @Test
    public void asyncInitPreInflatesTheMainPageViews() throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end
                && (ViewPreloader.listHeaderView == null || FeedViewPreloader.feedArticleListView == null)) {
            Thread.sleep(50);
        }
        assertNotNull(ViewPreloader.bottomTabView);
        assertNotNull(ViewPreloader.listHeaderView);
        assertNotNull(FeedViewPreloader.feedCardView);
        assertNotNull(FeedViewPreloader.feedArticleListView);
    }

    @Test
    public void theLifecycleTrackerFollowsForegroundAndBackground() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ForegroundMonitor.getInstance().isBackground());

        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse("a pause shorter than 800 ms is no exit", ForegroundMonitor.getInstance().isBackground());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(ForegroundMonitor.getInstance().isBackground());
    }

    @Test
    public void theLifecycleTrackerTellsTheAppLogAResumeAsAResumeAndAPauseAsAPause() {
        AppLog.setDebug(true);
        try {
            ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
            String page = controller.get().toString();
            assertFalse(appLogLines().contains("pause " + page));
            controller.pause();
            assertTrue(appLogLines().contains("pause " + page));
        } finally {
            AppLog.setDebug(false);
        }
    }

    private static List<String> appLogLines() {
        return ShadowLog.getLogsForTag("AppLog").stream().map(item -> item.msg).collect(Collectors.toList());
    }
}
