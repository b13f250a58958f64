package com.ss.android.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.ss.android.application.app.schema.AdsAppActivity;
import com.ss.android.article.pagenewark.ArticleApplication;

import java.io.File;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A feedback-reply link (sslocal://feedback_detail) opens the user's feedback thread through ARouter's route table. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FeedbackReplyRouteTest.InstalledApp.class)
public class FeedbackReplyRouteTest {

    /**
     * On a device ARouter's loader finds its route tables by scanning the APK's dex for the package
     * com.alibaba.android.arouter.routes and keeps their names in SP_AROUTER_CACHE for later launches. The JVM
     * has no dex: this app starts as such a later launch, with the names the classpath holds in that package.
     */
    public static class InstalledApp extends ArticleApplication {
        /**
         * The route cache is written before super.onCreate() so that the start already finds it
         * and behaves as a later launch.
         */
        @Override
        public void onCreate() {
            try {
                PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
                // The version name and code are the installed package's own, so the cache counts
                // as written by this same version. commit() writes synchronously, so the values
                // are stored before the start reads them.
                getSharedPreferences("SP_AROUTER_CACHE", 0).edit()
                        .putStringSet("ROUTER_MAP", routeClasses())
                        .putString("LAST_VERSION_NAME", info.versionName)
                        .putInt("LAST_VERSION_CODE", info.versionCode)
                        .commit();
            } catch (Exception e) {
                // A failure here stops the start, because without the names no route could
                // resolve.
                throw new IllegalStateException(e);
            }
            super.onCreate();
        }

        /**
         * Returns every class file under the routes package on the classpath as a dotted class
         * name. The set is empty if no classpath entry holds the package.
         */
        static Set<String> routeClasses() throws Exception {
            Set<String> names = new HashSet<>();
            String pkg = "com/alibaba/android/arouter/routes";
            // The package may sit in several jars and directories at once, so every resource is
            // scanned. The set drops names found twice.
            for (URL url : Collections.list(InstalledApp.class.getClassLoader().getResources(pkg))) {
                if ("jar".equals(url.getProtocol())) {
                    // A jar URL opens the whole jar, so its entries are filtered to the package
                    // prefix. Classes in nested packages also match.
                    for (JarEntry e : Collections.list(((JarURLConnection) url.openConnection()).getJarFile().entries())) {
                        if (e.getName().startsWith(pkg + "/") && e.getName().endsWith(".class")) {
                            // For example, com/alibaba/android/arouter/routes/X.class becomes
                            // com.alibaba.android.arouter.routes.X.
                            names.add(e.getName().replace(".class", "").replace('/', '.'));
                        }
                    }
                } else {
                    // A directory lists only its direct children, and each one is taken as a class
                    // name.
                    for (String file : new File(url.toURI()).list()) {
                        names.add(pkg.replace('/', '.') + "." + file.replace(".class", ""));
                    }
                }
            }
            return names;
        }
    }

    @Test
    public void feedbackDetailLinkOpensMyFeedbackThread() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("sslocal://feedback_detail"))
                .setClass(RuntimeEnvironment.getApplication(), AdsAppActivity.class);
        Robolectric.buildActivity(AdsAppActivity.class, link).setup();

        Intent thread = null;
        // Drains every started activity, because the thread screen need not be the first one
        // started. The last match wins.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (MyFeedbackActivity.class.getName().equals(next.getComponent().getClassName())) {
                thread = next;
            }
        }
        assertNotNull("ARouter opened no feedback thread", thread);
        // The route is expected to mark the entry as coming from a push.
        assertEquals("push", thread.getStringExtra("enter_feedback_position"));
    }
}
