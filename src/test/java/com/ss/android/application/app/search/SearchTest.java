package com.ss.android.application.app.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.LocalApi;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The search screen the start registers: hot words at start, suggestions as the user types, results on submit. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @BeforeClass
    public static void api() {
        // The type-ahead reply carries two suggestions, which the list count below relies on.
        LocalApi.server().serve("/api/830/search/type_ahead",
                "{\"message\":\"success\",\"data\":{\"suggestions\":[{\"keyword\":\"cats\",\"start\":0,\"end\":3},{\"keyword\":\"cat videos\",\"start\":0,\"end\":3}]}}");
        LocalApi.server().serve("/api/830/search/hot_words",
                "{\"message\":\"success\",\"data\":{\"lines\":1,\"hot_words\":[{\"query\":\"football\",\"type\":1}]}}");
    }

    private ActivityController<Activity> controller;

    private Activity open() {
        // SearchModuleInit (run by the start's ModuleInitAction) registers the screen
        assertNotNull(SearchActivityHolder.activityClass);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivityHolder.activityClass);
        controller = Robolectric.buildActivity((Class) SearchActivityHolder.activityClass, intent);
        return controller.setup().get();
    }

    @Test
    public void typingShowsTheServersSuggestions() throws Exception {
        // Waits until the hot-word request made at start has reached the server once.
        LocalApi.await("/api/830/search/hot_words", 1);
        Activity activity = open();
        // Counting earlier type-ahead hits lets the test pick out the request this typing caused.
        int before = LocalApi.server().received("/api/830/search/type_ahead").size();
        ((EditText) activity.findViewById(R.id.search_input)).setText("cat");
        String sent = LocalApi.await("/api/830/search/type_ahead", before + 1).get(before).pathAndQuery;
        assertEquals("cat", Uri.parse(sent).getQueryParameter("query"));
        RecyclerView list = activity.findViewById(R.id.search_tip_list);
        // Two rows, one per suggestion in the reply served above.
        assertTrue(LocalApi.until(() -> list.getAdapter().getItemCount() == 2));
    }

    @Test
    public void submitKeepsHistoryAndOpensResults() throws Exception {
        Activity activity = open();
        EditText input = activity.findViewById(R.id.search_input);
        input.setText("dogs");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        WebView web = activity.findViewById(com.kakao.usermgmt.R.id.webview);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.contains("/api/830/search") && url.contains("dogs"));
        // Taken through pause, stop and destroy before history is read, so a save made in any of
        // those steps is included.
        controller.pause().stop().destroy();
        // The latest search is first in the history.
        assertEquals("dogs", new SearchHistory(RuntimeEnvironment.getApplication()).getHistory().get(0));
    }
}
