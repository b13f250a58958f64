package com.ss.android.framework.threadpool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.ss.android.application.LocalApi;
import com.ss.android.application.app.search.SearchTrendWordManager;
import com.ss.android.application.app.search.model.SearchEntity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.Unit;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.GlobalScope;
import kotlinx.coroutines.Job;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * Coroutine dispatchers over the app's pools: the start's hot-word request runs on the immediate dispatcher and
 * its result lands on the main thread; a coroutine whose block a closed pool rejects is cancelled and completes.
 */
@RunWith(RobolectricTestRunner.class)
public class ExecutorDispatchersTest {

    @BeforeClass
    public static void api() {
        LocalApi.server().serve("/api/830/search/hot_words",
                "{\"message\":\"success\",\"data\":{\"lines\":1,\"hot_words\":[{\"query\":\"rally\",\"type\":1}]}}");
    }

    @Test
    public void theStartsHotWordsComeBackThroughTheImmediateDispatcher() throws Exception {
        SearchTrendWordManager.INSTANCE.loadSearchTrending();
        LocalApi.until(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return SearchTrendWordManager.INSTANCE.getCurrentHotWord() != null;
        });
        SearchEntity.SearchTrending.HotWord word = SearchTrendWordManager.INSTANCE.getCurrentHotWord();
        assertNotNull(word);
        assertEquals("rally", word.query);
    }

    @Test
    public void aCoroutineWhoseBlockAClosedPoolRejectsIsCancelledAndCompletes() throws Exception {
        ExecutorService closed = Executors.newSingleThreadExecutor();
        closed.shutdown();
        Job job = BuildersKt.launch(GlobalScope.INSTANCE, new ExecutorDispatcher(closed), CoroutineStart.DEFAULT,
                (scope, continuation) -> Unit.INSTANCE);
        assertTrue(LocalApi.until(job::isCompleted));
        assertTrue(job.isCancelled());
    }
}
