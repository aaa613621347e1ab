/*
 * Hashes a 10000-byte temp file, large enough for the sampled hash, then scans the process's open
 * descriptors to check that none still points at it.
 */
package com.obvalia.utils;

import static org.junit.Assert.assertNotNull;

import android.app.Application;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import com.obvalia.utils.file.ArchiveFilesTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileExTest {

    /** A file over 4096 bytes gets the sampled hash, and is not left open afterwards. */
    @Test
    public void aSampledHashLeavesTheFileClosed() throws IOException {
        // toRealPath resolves any symlink in the temp path, so it can match the targets read from
        // /proc.
        Path large = Files.createTempFile("video", ".mp4").toRealPath();
        Files.write(large, new byte[10000]);

        assertNotNull(FileEx.quickMD5(large.toFile()));
        ArchiveFilesTest.assertNothingOpenUnder(large);
    }
}
