/*
 * Writes two entries through one CacheCore on a fresh temporary directory and reads them back
 * through a second CacheCore built on the same directory, so the values have to carry over to a
 * new instance. The test expects a third put argument of 0 to keep an entry and 1 to let it lapse
 * within the 5 ms sleep. It also expects SyncCacheManager to answer null before any setup.
 */
package com.obvalia.task_cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obvalia.task_cache.cache.CacheCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CacheCoreTest {

    @Test
    public void entriesOutliveTheProcessOnDiskAndExpire() throws Exception {
        File dir = Files.createTempDirectory("cache").toFile();
        CacheCore first = new CacheCore.Builder().diskDir(dir).build();
        assertTrue(first.put("{\"a\":1}", "home", 0));
        assertTrue(first.put("old", "stale", 1));

        CacheCore second = new CacheCore.Builder().diskDir(dir).build();
        assertEquals("{\"a\":1}", second.get("home", String.class).get());
        Thread.sleep(5);
        assertNull(second.get("stale", String.class).get());
        assertTrue(second.remove("home"));
        // A third instance built on the directory confirms that the removal holds for later
        // readers too.
        assertNull(new CacheCore.Builder().diskDir(dir).build().get("home", String.class).get());
    }

    @Test
    public void syncManagerAnswersNothingBeforeInit() {
        assertNull(new SyncCacheManager().get("k", String.class).get());
    }
}
