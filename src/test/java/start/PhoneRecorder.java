package start;

import android.media.MediaRecorder;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

/**
 * The start command's microphone (-Dstart.sound=FILE): a recording that the app stops holds the bytes of FILE, written
 * to the recorder's output file, as a phone's recorder leaves what it recorded there (Robolectric's recorder writes
 * nothing). Without the option nothing is written. A file that holds the sound then plays (MediaPlayer) for as long as
 * the latest recording lasted. A shadow of MediaRecorder, registered in the start command's {@code @Config} (a test
 * registers it the same way and sets the property for its own run).
 */
@Implements(MediaRecorder.class)
public class PhoneRecorder extends ShadowMediaRecorder {
    /** When the recording started, by the real clock, which the app times it by. */
    private long started;

    @Implementation
    @Override
    protected void start() {
        super.start();
        started = System.currentTimeMillis();
    }

    @Implementation
    @Override
    protected void stop() {
        boolean recording = getState() == STATE_RECORDING;
        super.stop();
        String sound = System.getProperty("start.sound", "");
        if (recording && !sound.isEmpty() && getOutputPath() != null) {
            try {
                Files.copy(Paths.get(sound), Paths.get(getOutputPath()), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            int length = (int) (System.currentTimeMillis() - started);
            ShadowMediaPlayer.setMediaInfoProvider(source -> holdsSound(source, sound)
                    ? new ShadowMediaPlayer.MediaInfo(length, 0) : null);
        }
    }

    /** Whether the source is a file (a path or a file: URI) that holds the sound's bytes, wherever the app moved it. */
    private static boolean holdsSound(DataSource source, String sound) {
        String name = ReflectionHelpers.getField(source, "dataSource");
        if (name == null) {
            return false;
        }
        File file = new File(name.startsWith("file://") ? name.substring("file://".length()) : name);
        try {
            return file.isFile() && Files.mismatch(file.toPath(), Paths.get(sound)) == -1;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * A finger on the view for the given time, then lifted (the step hold:ID=MS): pressed, the app's clock and the real
     * clock run on for that time (the app times a recording by the real one), lifted where it was pressed.
     */
    public static void hold(View view, long millis) {
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        long down = android.os.SystemClock.uptimeMillis();
        long realStart = System.nanoTime();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        StartCommand.AppUnderTest.idleFor(Duration.ofMillis(millis));
        long left = millis - (System.nanoTime() - realStart) / 1_000_000;
        try {
            Thread.sleep(Math.max(0, left));
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + millis, MotionEvent.ACTION_UP, x, y, 0));
    }
}
