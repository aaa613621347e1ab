package cn.weldalor.im.picture;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.obvalia.utils.storage.AppStoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Content of a picture message: the server urls of the picture and its thumbnail once uploaded,
 * and the local files it was sent from. Until the upload, the urls fall back to the local files.
 */
public class PictureMessageContent {
    private static final String kUrl = "url";
    private static final String kThumb = "thumb";
    private static final String kLocal = "local";
    private static final String kLocalThumb = "local_thumb";
    private static final String kWidth = "width";
    private static final String kHeight = "height";

    private String url = "";
    private String thumbUrl = "";
    private String localPath = "";
    private String localThumbPath = "";
    private int width;
    private int height;

    public PictureMessageContent() {
    }

    /**
     * A picture about to be sent: its local file and local thumbnail (either may be null).
     */
    public PictureMessageContent(String picture, String thumbnail) {
        localPath = picture == null ? "" : picture;
        localThumbPath = thumbnail == null ? "" : thumbnail;
    }

    /**
     * A picture already on the server whose bitmap is at hand: the bitmap is saved as its local
     * copy (a JPEG in the image cache) for sharing.
     */
    public PictureMessageContent(String url, Bitmap bitmap) {
        setUrl(url, url);
        if (bitmap == null) {
            return;
        }
        File file = new File(AppStoragePaths.imageCacheDir(), "share_" + Integer.toHexString(String.valueOf(url).hashCode()) + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                localPath = file.getPath();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Text that is not a JSON object is taken as the picture's url.
     */
    public PictureMessageContent parse(String text) {
        if (TextUtils.isEmpty(text)) {
            return this;
        }
        try {
            JSONObject json = new JSONObject(text);
            url = json.optString(kUrl);
            thumbUrl = json.optString(kThumb);
            localPath = json.optString(kLocal);
            localThumbPath = json.optString(kLocalThumb);
            width = json.optInt(kWidth);
            height = json.optInt(kHeight);
        } catch (JSONException e) {
            url = text;
        }
        return this;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(kUrl, url);
            json.put(kThumb, thumbUrl);
            json.put(kLocal, localPath);
            json.put(kLocalThumb, localThumbPath);
            json.put(kWidth, width);
            json.put(kHeight, height);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /** The picture's size in pixels, 0 when the message does not carry it. */
    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    public PictureMessageContent setUrl(String url, String thumbUrl) {
        this.url = url == null ? "" : url;
        this.thumbUrl = thumbUrl == null ? "" : thumbUrl;
        return this;
    }

    public PictureMessageContent setUrl(String url) {
        return setUrl(url, thumbUrl);
    }

    public PictureMessageContent withUrl(String url) {
        return setUrl(url);
    }

    public PictureMessageContent setPicture(String url) {
        return setUrl(url);
    }

    public String getPictureUrl() {
        return originalUrl();
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getUrl() {
        return originalUrl();
    }

    public String url() {
        return originalUrl();
    }

    public String originalUrl() {
        return TextUtils.isEmpty(url) ? localPath : url;
    }

    /**
     * The thumbnail url, else the local thumbnail, else the picture itself.
     */
    public String thumbnailUrl() {
        if (!TextUtils.isEmpty(thumbUrl)) {
            return thumbUrl;
        }
        return TextUtils.isEmpty(localThumbPath) ? originalUrl() : localThumbPath;
    }

    public String localOriginalPath() {
        return localPath;
    }

    public String localThumbnailPath() {
        return localThumbPath;
    }

    public boolean isUploaded() {
        return !TextUtils.isEmpty(url);
    }
}
