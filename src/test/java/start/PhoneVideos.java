package start;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;

/**
 * The phone's reading of a video (Robolectric's MediaMetadataRetriever, which knows only the data sources named to
 * it): a video file (.mp4, as PhonePictures names the pictures' folder's videos, and as the app names its copy of a
 * picked one) reads as 320 × 240, LENGTH_MS long, with a plain grey frame at any time, as a phone reads a video's
 * frame (ThumbnailUtils.createVideoThumbnail) and length from its file.
 */
@Implements(MediaMetadataRetriever.class)
public class PhoneVideos extends ShadowMediaMetadataRetriever {
    /** Every video's length, in milliseconds. */
    static final long LENGTH_MS = 10_000;

    private boolean video;

    @Override
    @Implementation
    protected void setDataSource(String path) {
        File file = new File(path);
        video = file.isFile() && PhonePictures.mimeType(file).startsWith("video/");
        if (video) {
            addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
            addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
            addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
            addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(LENGTH_MS));
            addMetadata(path, MediaMetadataRetriever.METADATA_KEY_MIMETYPE, PhonePictures.mimeType(file));
        }
        super.setDataSource(path);
    }

    @Override
    @Implementation
    protected Bitmap getFrameAtTime(long timeUs, int option) {
        Bitmap frame = super.getFrameAtTime(timeUs, option);
        if (frame == null && video) {
            frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.DKGRAY);
        }
        return frame;
    }
}
