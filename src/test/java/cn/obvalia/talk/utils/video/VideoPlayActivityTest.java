package cn.obvalia.talk.utils.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.obvalia.moments.create.PodcastEditActivity;
import cn.obvalia.moments.model.Podcast;
import cn.obvalia.talk.R;

import com.obvalia.utils.TimeFormatter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;

import start.StartCommand.AppUnderTest;
import stubs.api.ApiStandIn;

/** The video player on "/media/video/play", as the moments editor opens it for a post's video. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityTest {
    private static final String VIDEO = "https://video.example/clip.mp4";
    private Activity editor;

    /** The editor's play button opens the player on the post's video; it plays it and shows its length. */
    private Activity openPlayerFromTheEditor(ApiStandIn api) throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(VIDEO)),
                new ShadowMediaPlayer.MediaInfo(125_400, 0));
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), PodcastEditActivity.class)
                .putExtra("ExtraKeyType", Podcast.Type.kVideo.value())
                .putExtra("podcast", new Podcast().parse(new JSONObject().put("video", VIDEO)));
        editor = AppUnderTest.launch(edit);
        assertEquals("Play video", editor.findViewById(cn.obvalia.moments.R.id.img_play_video).getContentDescription());
        editor.findViewById(cn.obvalia.moments.R.id.img_play_video).performClick();
        Intent next = AppUnderTest.nextStartedActivity();
        assertNotNull(next);
        assertEquals(VideoPlayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(VIDEO, next.getStringExtra("video_path"));
        Activity player = AppUnderTest.launch(next);
        AppUnderTest.idleFor(Duration.ofMillis(100));
        return player;
    }

    @Test
    public void theEditorsPlayButtonPlaysThePostsVideo() throws Exception {
        try (ApiStandIn api = AppUnderTest.server()) {
            Activity player = openPlayerFromTheEditor(api);
            MediaPlayer mediaPlayer = mediaPlayer(player);
            assertTrue(mediaPlayer.isPlaying());
            assertEquals(125, ((SeekBar) player.findViewById(R.id.seekBar)).getMax());
            // the time labels follow the player every half second
            AppUnderTest.idleFor(Duration.ofMillis(600));
            assertEquals(TimeFormatter.formatSeconds(125),
                    ((TextView) player.findViewById(R.id.tvDurationTotal)).getText().toString());
            assertEquals(View.VISIBLE, player.findViewById(R.id.vgControls).getVisibility());
            // a tap on the play button pauses
            player.findViewById(R.id.imvPlayOrPause).performClick();
            assertTrue(!mediaPlayer.isPlaying());
            // Close, a picture that says so, closes the player.
            assertEquals("Close", player.findViewById(R.id.imvVideoClose).getContentDescription());
            player.findViewById(R.id.imvVideoClose).performClick();
            assertTrue(player.isFinishing());
            // The editor's delete, with its word, takes the video off: the add cell is back.
            View delete = editor.findViewById(cn.obvalia.moments.R.id.img_delete_video);
            assertEquals("Delete video", delete.getContentDescription());
            delete.performClick();
            assertEquals(View.VISIBLE, editor.findViewById(cn.obvalia.moments.R.id.vg_add_video).getVisibility());
        }
    }

    @Test
    public void aVideoThatCantBePlayedIsOfferedAsAWebPage() throws Exception {
        try (ApiStandIn api = AppUnderTest.server()) {
            Activity player = openPlayerFromTheEditor(api);
            shadowOf(mediaPlayer(player)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            Dialog alert = ShadowDialog.getLatestDialog();
            assertTrue(alert.isShowing());
            alert.findViewById(com.obvalia.talk.baselogic.R.id.simple_alert_confirm).performClick();
            Intent web = AppUnderTest.nextStartedActivity();
            assertNotNull(web);
            assertTrue(String.valueOf(web.getExtras()), String.valueOf(web.getExtras()).contains("clip.mp4"));
            assertTrue(player.isFinishing());
        }
    }

    private static MediaPlayer mediaPlayer(Activity player) throws Exception {
        Field field = VideoPlayActivity.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        return (MediaPlayer) field.get(player);
    }
}
