/*
 * Sets up the resource manager over a directory in the app's cache and writes a one-byte file
 * where the manager keeps its local copy of a URL. Asking for that URL must answer at once from
 * the cache and hand back an inactive token. The test then starts two downloads of scheme-less
 * URLs and cancels the second. Only the first may report failure -1, and the cancelled one's
 * callback must never run.
 */
package com.rendavel.web.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ResourceManagerTest {

    /**
     * Records each answer as "fail code" or "ok fromCache localUrl", so both the kind and the
     * content of the answer can be asserted.
     */
    private static ResourceManager.OnDownloadResourceCallback recorder(List<String> calls) {
        return new ResourceManager.OnDownloadResourceCallback() {
            @Override
            public void onFail(String url, int errorCode, String errMsg) {
                calls.add("fail " + errorCode);
            }

            @Override
            public void onSuccess(boolean fromCache, String url, String localUrl) {
                calls.add("ok " + fromCache + " " + localUrl);
            }
        };
    }

    @Test
    public void cachedUrlIsAnsweredAtOnceAndCancelledDownloadIsNotAnswered() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "res-test");
        ResourceManager.init(RuntimeEnvironment.getApplication(), dir.getPath());
        ResourceManager manager = ResourceManager.instance();

        File cached = manager.getLocalFile("https://example.org/a.png");
        // The directory is made after getLocalFile and before writing, because FileOutputStream
        // needs the parent directory to exist.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(1);
        }
        List<String> calls = new ArrayList<>();
        ResourceManager.RequestToken token = manager.downloadResourceCancellable("https://example.org/a.png", recorder(calls));
        // A cache hit is answered inside the call, so the token is already inactive and the
        // callback has already run when the method returns.
        assertFalse(token.isActive());
        assertEquals("ok true file://" + cached.getPath(), calls.get(0));

        List<String> failed = new ArrayList<>();
        List<String> cancelled = new ArrayList<>();
        ResourceManager.RequestToken live = manager.downloadResourceCancellable("no-scheme", recorder(failed));
        ResourceManager.RequestToken gone = manager.downloadResourceCancellable("no-scheme-2", recorder(cancelled));
        manager.cancelDownloadResource(gone);
        assertFalse(gone.isActive());
        // Waits up to 100 rounds of a 50 ms sleep and a main-looper idle for the failure, since
        // the failed attempt only answers once the main looper runs.
        for (int i = 0; i < 100 && failed.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(List.of("fail -1"), failed);
        assertFalse(live.isActive());
        // A further 100 ms and another idle give a late answer for the cancelled request its
        // chance to appear before checking that none came.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cancelled.isEmpty());
    }
}
