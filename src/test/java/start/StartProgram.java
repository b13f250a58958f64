package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.pluginapi.config.GlobalConfigProvider;
import stubserver.ApiStubServer;

/**
 * The program's start, under Robolectric: the application from the manifest, then the launcher
 * activity, then each activity that the one before starts. Prints each screen that opened, writes a
 * PNG of each to target/screens/, and says plainly which part of the chain is not in the build yet.
 * The API stand-in serves the feed in stubs/stubserver/feed.json; the items the feed shows are printed.
 * Run: mvn test -Pstart
 */
@RunWith(StartProgram.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {
    /**
     * Looked up by name, so the runner still works when this class is not in the build.
     */
    static final String APPLICATION = "com.ss.android.article.pagenewark.ArticleApplication";
    /**
     * Ends the chain after 8 screens, even if activities keep starting one another.
     */
    static final int MAX_SCREENS = 8;
    static final String FEED_PATH = "/api/830/stream";
    static final String FEED_JSON = "stubs/stubserver/feed.json";
    /**
     * How long feedItems waits for the first rows to appear.
     */
    static final long FEED_WAIT_MS = 15000;

    /** Uses the manifest's application when it is in the build, else a plain Application. */
    public static class Runner extends RobolectricTestRunner {
        private static ApiStubServer server;

        @Override
        public void run(org.junit.runner.notification.RunNotifier notifier) {
            try {
                startApiStandIn();
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            super.run(notifier);
            for (ApiStubServer.Received r : server.received()) {
                System.out.println("[start] the API stand-in received " + r.method + " " + r.pathAndQuery);
            }
            server.stop();
            // The server is static; clearing it means the next class run starts a fresh one.
            server = null;
        }

        public Runner(Class<?> testClass) throws InitializationError {
            // Each test class on this runner takes its global config from globalConfig.
            super(testClass, defaultInjector().bind(GlobalConfigProvider.class, Runner::globalConfig).build());
        }

        /** Before the application exists, as the app's URL builders read the base URL once. */
        private static void startApiStandIn() throws java.io.IOException {
            server = new ApiStubServer();
            server.serve(FEED_PATH, new String(Files.readAllBytes(Paths.get(FEED_JSON)), StandardCharsets.UTF_8));
            System.out.println("[start] API stand-in at " + server.start() + " serves " + FEED_PATH + " from " + FEED_JSON);
        }

        private static Config globalConfig() {
            try {
                // false: the class is only looked up, and its static initializers are not run.
                Class.forName(APPLICATION, false, Runner.class.getClassLoader());
                return new Config.Builder().build();
            } catch (ClassNotFoundException e) {
                // With no manifest application class, a plain Application is created instead.
                return new Config.Builder().setApplication(Application.class).build();
            }
        }
    }

    @Test
    public void start() throws Exception {
        List<String> items = feedItems(openScreens());
        System.out.println("[start] the feed shows " + items.size() + " items");
        for (String item : items) {
            System.out.println("[start]   " + item);
        }
    }

    /**
     * Opens the launcher activity, then each activity that the one before starts; returns the last
     * one (null when the chain stops at a class that is not in the build).
     */
    static Activity openScreens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // An exact class compare: any subclass means the manifest's application was created.
        if (app.getClass() == Application.class) {
            System.out.println("[start] not yet in the build: the application class " + APPLICATION
                    + " (pending/); a plain Application stands in");
        } else {
            System.out.println("[start] application created: " + app.getClass().getName());
        }

        // setPackage keeps the query to this app's own launcher activities.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(launch, 0);
        if (launchers.isEmpty()) {
            System.out.println("[start] the manifest names no launcher activity");
            return null;
        }
        ActivityInfo info = launchers.get(0).activityInfo;
        // A copy of the launch intent, so the first activity sees MAIN and LAUNCHER as at a real
        // start.
        Intent intent = new Intent(launch).setClassName(app, info.name);
        File dir = new File("target/screens");
        dir.mkdirs();
        Activity last = null;
        // The loop ends when the last screen started no activity (intent is null) or after
        // MAX_SCREENS.
        for (int screen = 1; intent != null && screen <= MAX_SCREENS; screen++) {
            // An intent with no component has no class name; its text is used, which names no
            // class, so the chain stops there.
            String name = intent.getComponent() != null ? intent.getComponent().getClassName() : String.valueOf(intent);
            Class<? extends Activity> type = activityClass(name);
            if (type == null) {
                System.out.println("[start] not yet in the build: " + name + " (pending/); the start stops here");
                return null;
            }
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Runs the work the screen posted before it is drawn and before its next started
            // activity is read.
            shadowOf(Looper.getMainLooper()).idle();
            last = activity;
            System.out.println("[start] screen " + screen + " opened: " + name);
            File png = new File(dir, screen + "-" + type.getSimpleName() + ".png");
            if (snapshot(activity, png)) {
                System.out.println("[start]   picture: " + png.getPath());
            }
            // Each started intent is taken only once; null when the screen started none.
            intent = shadowOf(activity).getNextStartedActivity();
        }
        System.out.println("[start] no further screen was started");
        return last;
    }

    /** The texts of the list rows on the activity's screen, once the feed has loaded (or the wait ends). */
    static List<String> feedItems(Activity activity) throws InterruptedException {
        List<String> items = new ArrayList<>();
        long end = System.currentTimeMillis() + FEED_WAIT_MS;
        // Stops on a null activity (returning an empty list), on the first rows found, or at the
        // deadline; the sleep gives network threads time to deliver.
        while (activity != null && items.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            // The search starts over each turn, but the loop ends as soon as a row is found, so no
            // rows are repeated.
            collectRows(activity.getWindow().getDecorView(), items);
        }
        return items;
    }

    private static void collectRows(View view, List<String> items) {
        // Leaf views and hidden groups hold no list, so the search goes no deeper there.
        if (!(view instanceof ViewGroup) || view.getVisibility() != View.VISIBLE) {
            return;
        }
        ViewGroup group = (ViewGroup) view;
        // Each child of a RecyclerView or AbsListView is one row; lists inside a row are read as
        // part of that row's text.
        boolean list = view instanceof RecyclerView || view instanceof AbsListView;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (list) {
                StringBuilder row = new StringBuilder();
                appendTexts(child, row);
                if (row.length() > 0) {
                    items.add(row.toString());
                }
            } else {
                collectRows(child, items);
            }
        }
    }

    private static void appendTexts(View view, StringBuilder row) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // The texts of one row are joined with " | "; empty texts are skipped.
            row.append(row.length() > 0 ? " | " : "").append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                appendTexts(((ViewGroup) view).getChildAt(i), row);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(String name) {
        try {
            return (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException | NoClassDefFoundError e) {
            return null;
        }
    }

    private static boolean snapshot(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The width and height are 0 when nothing has been laid out, and createBitmap rejects 0,
        // so the bitmap is at least 1x1.
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality 100 is ignored; false means no file path is printed.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
