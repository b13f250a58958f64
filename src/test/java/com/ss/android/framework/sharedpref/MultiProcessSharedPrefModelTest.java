package com.ss.android.framework.sharedpref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ss.android.framework.SharedPrefConfig;
import com.ss.android.framework.SharedPrefManager;
import com.ss.android.framework.config.AppStateUtils;
import com.ss.android.framework.setting.SharedPrefProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Typed preferences of the multi-process models, in the main process and through the provider. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MultiProcessSharedPrefModelTest {

    /** A model as the app's own subclasses declare theirs. */
    static class SampleModel extends MultiProcessSharedPrefModel {
        final List<Integer> migratedSteps = new ArrayList<>();
        int targetVersion;

        BooleanPreference enabled = new BooleanPreference("enabled", false);
        LongPreference lastTime = new LongPreference("last_time", 0L);
        StringPreference name = new StringPreference("name", "none");
        JsonPreference<List<String>> domains = new JsonPreference<>("domains", new ArrayList<String>(),
                new Lazy<TypeToken<List<String>>>() {
                    @Override
                    protected TypeToken<List<String>> createType() {
                        return new TypeToken<List<String>>() {
                        };
                    }
                });

        @Override
        protected String getPrefName() {
            return "sample_model";
        }

        @Override
        protected int getMigrationVersion() {
            return targetVersion;
        }

        @Override
        protected void onMigrate(int version) {
            migratedSteps.add(version);
        }
    }

    private static void initPrefs(Context app, AppStateUtils.AppState state) {
        SharedPrefManager.getInstance().init(new SharedPrefConfig.Builder()
                .context(app)
                .gson(new Gson())
                .appState(state)
                .providerName(SharedPrefProvider.class.getName() + "1211")
                .build());
    }

    @Test
    public void mainProcessModelStoresInItsPrefsFile() {
        Application app = RuntimeEnvironment.getApplication();
        // as the application starts: the process is classified, then the preference config is set
        AppStateUtils.setBaseContext(app.getApplicationInfo(), app);
        SharedPrefInitializer.initConfig(app);
        assertTrue(AppStateUtils.isMainProcess());

        LiteMigrateModel.getInstance().saveLastVersion(830);

        assertEquals(Integer.valueOf(830), LiteMigrateModel.getInstance().lastLiteVersion.get());
        assertEquals(830, app.getSharedPreferences("lite_migrate", Context.MODE_PRIVATE)
                .getInt("last_lite_version", -1));
        assertFalse(SharedPrefMigrator.needMigrate(app));
    }

    @Test
    public void otherProcessReadsAndWritesThroughTheProvider() {
        Application app = RuntimeEnvironment.getApplication();
        initPrefs(app, () -> false);
        Robolectric.setupContentProvider(SharedPrefProvider.class,
                SharedPrefProvider.getAuthorityOrDefault(app, SharedPrefProvider.class.getName()));

        SampleModel model = new SampleModel();
        assertFalse(model.enabled.get());
        model.enabled.set(true);
        model.bulk(new MultiProcessSharedPrefModel.BulkAction() {
            @Override
            public void run(MultiProcessSharedPrefModel.BulkEdit editor) {
                model.lastTime.set(1234L, editor);
                model.name.set("video", editor);
                model.domains.set(Arrays.asList("a.example", "b.example"), editor);
            }
        });

        assertTrue(model.enabled.get());
        assertEquals(Long.valueOf(1234L), model.lastTime.get());
        assertEquals("video", model.name.get());
        assertEquals(Arrays.asList("a.example", "b.example"), model.domains.get());
        // the provider keeps the values in the main process's own prefs file
        SharedPreferences stored = app.getSharedPreferences("sample_model", Context.MODE_PRIVATE);
        assertTrue(stored.getBoolean("enabled", false));
        assertEquals("video", stored.getString("name", null));
    }

    @Test
    public void migrationRunsEachStepAfterTheStoredVersionOnce() {
        initPrefs(RuntimeEnvironment.getApplication(), () -> true);
        SampleModel model = new SampleModel();
        model.targetVersion = 2;
        model.doMigrate();
        model.targetVersion = 4;
        model.doMigrate();
        model.doMigrate();

        assertEquals(Arrays.asList(1, 2, 3, 4), model.migratedSteps);
    }

    @Test
    public void aStoredVersionOf42IsKept() {
        initPrefs(RuntimeEnvironment.getApplication(), () -> true);
        SampleModel model = new SampleModel();
        model.targetVersion = 42;
        model.doMigrate();
        int steps = model.migratedSteps.size();
        model.doMigrate();

        assertEquals(steps, model.migratedSteps.size());
    }

    @Test
    public void anEditorOfAnotherModelIsRefused() {
        initPrefs(RuntimeEnvironment.getApplication(), () -> true);
        final SampleModel model = new SampleModel();
        LiteMigrateModel other = LiteMigrateModel.getInstance();
        try {
            other.bulk(new MultiProcessSharedPrefModel.BulkAction() {
                @Override
                public void run(MultiProcessSharedPrefModel.BulkEdit editor) {
                    model.name.set("x", editor);
                }
            });
            fail("a value of one model was queued in another model's editor");
        } catch (UnsupportedOperationException expected) {
            assertEquals("none", model.name.get());
        }
    }
}
