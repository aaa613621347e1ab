package com.obvalia.utils.file;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ArchiveFilesTest {

    /** A folder zipped as the call logs are: none of its files stays open afterwards. */
    @Test
    public void zippingAFolderLeavesNoneOfItsFilesOpen() throws IOException {
        Path folder = Files.createTempDirectory("logs").toRealPath();
        for (int i = 0; i < 3; i++) {
            Files.write(folder.resolve("log" + i + ".txt"), ("line " + i).getBytes(StandardCharsets.UTF_8));
        }
        File zip = new File(folder.getParent().toFile(), folder.getFileName() + ".zip");

        assertTrue(ArchiveFiles.createFromDirectory(folder.toString(), zip.getPath()));
        assertNothingOpenUnder(folder);
    }

    /** Fails when the process holds a file at or under the given path open. */
    public static void assertNothingOpenUnder(Path place) {
        // The process's open files, as Linux lists them.
        for (File open : new File("/proc/self/fd").listFiles()) {
            Path target;
            try {
                target = Files.readSymbolicLink(open.toPath());
            } catch (IOException e) {
                continue; // closed while listed
            }
            assertFalse(target.toString(), target.startsWith(place));
        }
    }
}
