package com.bytedance.article.common.dynamiclog;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import com.bytedance.article.common.debuglog.DebugLogSource;
import com.bytedance.article.common.debuglog.DebugLogSourceRegistry;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The dynamic_log source registered by DynamicLogFileSource lists only rolled log files whose name
 * carries the filter.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DynamicLogFileSourceTest {

    @Test
    public void registeredSourceListsOnlyRolledLogFilesThatMatchTheFilter() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "dynamiclog");
        dir.mkdirs();
        String name = DynamicLogStore.fileName;
        // The live file, the buffer cache and the ".other" file are decoys. Only name + ".2024"
        // matches the filter "2024".
        new File(dir, name).createNewFile();
        File rolled = new File(dir, name + ".2024");
        rolled.createNewFile();
        new File(dir, name + ".buffer.cache").createNewFile();
        new File(dir, name + ".other").createNewFile();

        DynamicLogFileSource.registerFileSource("2024");

        // The source is found by the name "dynamic_log", so registration must use exactly that
        // name.
        DebugLogSource source = DebugLogSourceRegistry.getSource("dynamic_log");
        List<String> files = source.getPendingFiles();
        assertEquals(1, files.size());
        assertEquals(rolled.getAbsolutePath(), files.get(0));
    }
}
