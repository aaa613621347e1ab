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
 * the latest recording lasted; a WAV sound (the app's own packaged cues) plays for as long as its header says, a
 * looping one (the call's ring) on until stopped, as on a phone. A shadow of MediaRecorder, registered in the start
 * command's {@code @Config} (a test registers it the same way and sets the property for its own run).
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
            recorded = (int) (System.currentTimeMillis() - started);
            installPlayer();
        }
    }

    /** How long the latest recording lasted. */
    private static int recorded;

    /**
     * The phone's player (the start command installs it; a recording does too): the recorded sound plays for as long as
     * it was recorded, a WAV sound the app opens by its descriptor (its packaged cues) for as long as its header says,
     * a video (.mp4, a file or an address) as long as the phone's videos last; what it can't read stays unknown to it.
     */
    public static void installPlayer() {
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            // The descriptor stays the app's: its channel is read at the offset, not closed.
            long length = wavLength(new java.io.FileInputStream(fd).getChannel(), offset);
            return length >= 0 ? "wav:" + length : fd + ":" + offset;
        });
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            String name = ReflectionHelpers.getField(source, "dataSource");
            String sound = System.getProperty("start.sound", "");
            if (!sound.isEmpty() && holdsSound(source, sound)) {
                return lasting(recorded);
            }
            if (name != null && PhonePictures.mimeType(new File(name)).startsWith("video/")) {
                return lasting((int) PhoneVideos.LENGTH_MS); // a video, as the phone's videos read
            }
            return name != null && name.startsWith("wav:") ? lasting(Integer.parseInt(name.substring(4))) : null;
        });
    }

    /**
     * A sound of that length. At its end a looping sound plays on from its start, its next end the one event ahead, as
     * a phone plays it (Robolectric's own end restarts it and schedules that end twice, so a looping sound's ends double
     * each time round and the main looper never settles); another ends as Robolectric ends it.
     */
    private static ShadowMediaPlayer.MediaInfo lasting(int length) {
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(length, 0);
        info.events.clear();
        info.scheduleEventAtOffset(length, (player, shadow) -> {
            if (player.isLooping()) {
                // The player's next end is scheduled after this event, from where it now stands.
                ReflectionHelpers.setField(shadow, "startTime", android.os.SystemClock.uptimeMillis());
                shadow.setCurrentPosition(0);
            } else {
                shadow.doStop();
                shadow.invokeCompletionListener();
            }
        });
        return info;
    }

    /** A WAV sound's length in ms, from its header (its data's size over its bytes a second), or -1 if it is none. */
    private static long wavLength(java.nio.channels.FileChannel channel, long offset) {
        try {
            java.nio.ByteBuffer head = java.nio.ByteBuffer.allocate(12).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            channel.read(head, offset);
            if (head.position() < 12 || head.getInt(0) != 0x46464952 || head.getInt(8) != 0x45564157) {
                return -1; // "RIFF" ... "WAVE"
            }
            long at = offset + 12;
            long bytesASecond = 0;
            java.nio.ByteBuffer chunk = java.nio.ByteBuffer.allocate(20).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            while (true) {
                chunk.clear();
                if (channel.read(chunk, at) < 8) {
                    return -1;
                }
                int id = chunk.getInt(0);
                long size = chunk.getInt(4) & 0xffffffffL;
                if (id == 0x20746d66 && chunk.position() >= 20) { // "fmt ": its bytes a second after format, channels, rate
                    bytesASecond = chunk.getInt(16) & 0xffffffffL;
                } else if (id == 0x61746164) { // "data"
                    return bytesASecond > 0 ? size * 1000 / bytesASecond : -1;
                }
                at += 8 + size + (size & 1);
            }
        } catch (IOException e) {
            return -1;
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
