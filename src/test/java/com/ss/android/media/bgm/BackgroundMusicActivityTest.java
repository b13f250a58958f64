package com.ss.android.media.bgm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ss.android.application.article.feed.ArticleApiClient;
import com.ss.android.media.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.ApiStubServer;

/** The music picker, against the stand-in API: a searched track is downloaded and handed back to the editor. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundMusicActivityTest {

    /**
     * One server for the whole class, started before the application so baseUrl can go into the
     * track URLs.
     */
    private static ApiStubServer server;
    private static String baseUrl;

    /** Before the application starts, so the app's API base URL points at the stand-in. */
    @BeforeClass
    public static void startServer() throws Exception {
        server = new ApiStubServer();
        baseUrl = server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        // the API client is made once per process; this test's server is a new one
        Field instance = ArticleApiClient.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void searchedTrackIsDownloadedAndHandedBack() throws Exception {
        // The picker asks for collections when it opens, so every test serves a list. It is empty
        // here.
        server.serve("/api/830/music/collection_list", "{\"message\":\"success\",\"data\":[]}");
        // Duration is in seconds: 30 comes back as 30000 ms.
        server.serve("/api/830/music/search_song", "{\"message\":\"success\",\"data\":[{\"id\":7,\"title\":\"Rain\","
                + "\"author\":\"Ann\",\"url\":\"" + baseUrl + "/song/7.mp3\",\"duration\":30}]}");
        // A plain-text body, so the downloaded file can be compared as a string.
        server.serve("/song/7.mp3", "ID3-song-bytes");
        Application app = RuntimeEnvironment.getApplication();
        // Permissions are granted before the activity is built, in the tests that download a
        // track.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final BackgroundMusicActivity activity = Robolectric.buildActivity(BackgroundMusicActivity.class,
                new Intent(app, BackgroundMusicActivity.class)).setup().get();

        ((EditText) activity.findViewById(R.id.bgm_search)).setText("rain");
        activity.findViewById(R.id.bgm_search_button).performClick();
        final View container = activity.findViewById(R.id.bgm_list_fragment);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                ListView list = container instanceof ListView ? (ListView) container : findList(container);
                return list != null && list.getAdapter().getCount() == 1;
            }
        });
        List<ApiStubServer.Received> searches = server.received("/api/830/music/search_song");
        // Only the latest search request is checked. It must carry the typed keyword.
        assertTrue(searches.get(searches.size() - 1).pathAndQuery.contains("keyword=rain"));
        ListView list = findList(container);
        // List items read "title - author".
        assertEquals("Rain - Ann", list.getAdapter().getItem(0));
        // The click starts the download. The picker finishes only after the track is saved.
        shadowOf(list).performItemClick(0);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("Rain", result.getStringExtra("bgm_name"));
        assertEquals(30000L, result.getLongExtra("bgm_duration", 0));
        File track = new File(result.getStringExtra("bgm_file_path"));
        // The saved file holds exactly the served bytes.
        assertEquals("ID3-song-bytes", new String(Files.readAllBytes(track.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void collectionTabListsItsTracks() throws Exception {
        // One collection, id 3. Its tracks are expected from song_list.
        server.serve("/api/830/music/collection_list", "{\"message\":\"success\",\"data\":[{\"id\":3,\"name\":\"Happy\"}]}");
        server.serve("/api/830/music/song_list", "{\"message\":\"success\",\"data\":[{\"id\":9,\"title\":\"Sun\","
                + "\"author\":\"Bo\",\"url\":\"" + baseUrl + "/song/9.mp3\",\"duration\":12}]}");
        Application app = RuntimeEnvironment.getApplication();
        final BackgroundMusicActivity activity = Robolectric.buildActivity(BackgroundMusicActivity.class,
                new Intent(app, BackgroundMusicActivity.class)).setup().get();
        final View pager = activity.findViewById(R.id.bgm_collections);

        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                ListView list = findList(pager);
                return list != null && list.getAdapter().getCount() == 1;
            }
        });

        // The tab takes the collection's name.
        assertEquals("Happy", ((com.google.android.material.tabs.TabLayout) activity.findViewById(R.id.bgm_collection_tabs))
                .getTabAt(0).getText().toString());
        List<ApiStubServer.Received> lists = server.received("/api/830/music/song_list");
        // The latest song_list request names the collection by its id.
        assertTrue(lists.get(lists.size() - 1).pathAndQuery.contains("collection_id=3"));
        assertEquals("Sun - Bo", findList(pager).getAdapter().getItem(0));
    }

    @Test
    public void aSearchWithoutTracksShowsTheNoResultHint() throws Exception {
        server.serve("/api/830/music/collection_list", "{\"message\":\"success\",\"data\":[]}");
        server.serve("/api/830/music/search_song", "{\"message\":\"success\",\"data\":[]}");
        Application app = RuntimeEnvironment.getApplication();
        final BackgroundMusicActivity activity = Robolectric.buildActivity(BackgroundMusicActivity.class,
                new Intent(app, BackgroundMusicActivity.class)).setup().get();

        ((EditText) activity.findViewById(R.id.bgm_search)).setText("nothing");
        activity.findViewById(R.id.bgm_search_button).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(R.id.no_result_hint).getVisibility() == View.VISIBLE;
            }
        });

        // An empty search result shows the hint and hides both the list and the tabs.
        assertEquals(View.GONE, activity.findViewById(R.id.bgm_list_fragment).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.bgm_collection_tabs).getVisibility());
    }

    @Test
    public void aFailedDownloadKeepsThePickerOpen() throws Exception {
        server.serve("/api/830/music/collection_list", "{\"message\":\"success\",\"data\":[]}");
        // No author, and a URL for a path the server was never given.
        server.serve("/api/830/music/search_song", "{\"message\":\"success\",\"data\":[{\"id\":8,\"title\":\"Gone\","
                + "\"url\":\"" + baseUrl + "/song/missing.mp3\",\"duration\":10}]}");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final BackgroundMusicActivity activity = Robolectric.buildActivity(BackgroundMusicActivity.class,
                new Intent(app, BackgroundMusicActivity.class)).setup().get();
        ((EditText) activity.findViewById(R.id.bgm_search)).setText("gone");
        activity.findViewById(R.id.bgm_search_button).performClick();
        final View container = activity.findViewById(R.id.bgm_list_fragment);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                ListView list = findList(container);
                return list != null && list.getAdapter().getCount() == 1;
            }
        });

        shadowOf(findList(container)).performItemClick(0);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !server.received("/song/missing.mp3").isEmpty();
            }
        });
        // After the request arrives, a pause and an idle let the failure handling reach the main
        // thread before the checks.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();

        assertFalse(activity.isFinishing());
        // No file is left under the track's id (8) after the failure.
        assertFalse(new File(app.getCacheDir(), "bgm/8.mp3").exists());
    }

    /**
     * Depth-first search that returns the first ListView found, the view itself included, or null
     * when there is none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Unlike the base class helper, a timeout ends in a final check of the condition, so a
     * condition that turns true on that last call still passes. The main looper is idled after
     * each 20 ms sleep, not after success.
     */
    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.call());
    }
}
