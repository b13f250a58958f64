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
import java.io.File;
import java.io.FileOutputStream;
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

/**
 * The program's start, under Robolectric: the application from the manifest, then the launcher
 * activity, then each activity that the one before starts. Prints each screen that opened, writes a
 * PNG of each to target/screens/, and says plainly which part of the chain is not in the build yet.
 * Run: mvn test -Pstart
 */
@RunWith(StartProgram.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {
    static final String APPLICATION = "com.ss.android.article.pagenewark.ArticleApplication";
    static final int MAX_SCREENS = 8;

    /** Uses the manifest's application when it is in the build, else a plain Application. */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass, defaultInjector().bind(GlobalConfigProvider.class, Runner::globalConfig).build());
        }

        private static Config globalConfig() {
            try {
                Class.forName(APPLICATION, false, Runner.class.getClassLoader());
                return new Config.Builder().build();
            } catch (ClassNotFoundException e) {
                return new Config.Builder().setApplication(Application.class).build();
            }
        }
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (app.getClass() == Application.class) {
            System.out.println("[start] not yet in the build: the application class " + APPLICATION
                    + " (pending/); a plain Application stands in");
        } else {
            System.out.println("[start] application created: " + app.getClass().getName());
        }

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(launch, 0);
        if (launchers.isEmpty()) {
            System.out.println("[start] the manifest names no launcher activity");
            return;
        }
        ActivityInfo info = launchers.get(0).activityInfo;
        Intent intent = new Intent(launch).setClassName(app, info.name);
        File dir = new File("target/screens");
        dir.mkdirs();
        for (int screen = 1; intent != null && screen <= MAX_SCREENS; screen++) {
            String name = intent.getComponent() != null ? intent.getComponent().getClassName() : String.valueOf(intent);
            Class<? extends Activity> type = activityClass(name);
            if (type == null) {
                System.out.println("[start] not yet in the build: " + name + " (pending/); the start stops here");
                return;
            }
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("[start] screen " + screen + " opened: " + name);
            File png = new File(dir, screen + "-" + type.getSimpleName() + ".png");
            if (snapshot(activity, png)) {
                System.out.println("[start]   picture: " + png.getPath());
            }
            intent = shadowOf(activity).getNextStartedActivity();
        }
        System.out.println("[start] no further screen was started");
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
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
