package cn.weldalor.im.picture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import cn.weldalor.im.util.ImServerHelper;

import com.obvalia.network.HttpEngine;
import com.obvalia.network.HttpTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Picture message work: thumbnails from local pictures, and the upload of a picture before its
 * message is sent.
 */
public final class PictureMessageTask {
    /**
     * Longest side of a thumbnail, in pixels.
     */
    static final int THUMBNAIL_SIZE = 240;

    public interface OnUploadPicture {
        /**
         * Gets the picture content (PictureMessageContent JSON) with the server urls filled in.
         */
        void onUploadSuccess(String pictureContent);

        void onUploadFailed(String errMsg);
    }

    private PictureMessageTask() {
    }

    /**
     * Writes a JPEG of source scaled down so its longest side is at most THUMBNAIL_SIZE. Returns
     * false when the source can't be decoded or the file can't be written.
     */
    public static boolean createThumbnail(Context context, File source, File target) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getPath(), bounds);
        int longest = Math.max(bounds.outWidth, bounds.outHeight);
        if (longest <= 0) {
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (longest / (options.inSampleSize * 2) >= THUMBNAIL_SIZE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(source.getPath(), options);
        if (bitmap == null) {
            return false;
        }
        float scale = Math.min(1f, THUMBNAIL_SIZE / (float) Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Bitmap thumb = scale < 1f
                ? Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true)
                : bitmap;
        try (OutputStream out = new FileOutputStream(target)) {
            return thumb.compress(Bitmap.CompressFormat.JPEG, 85, out);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Uploads the local picture (and thumbnail, when there is one) of a picture content; the
     * reply's "ent" gives their urls. The returned task can be cancelled; null when the content
     * names no local file.
     */
    public static HttpTask uploadPicture(String content, OnUploadPicture listener) {
        PictureMessageContent picture = new PictureMessageContent().parse(content);
        String local = picture.localOriginalPath();
        if (TextUtils.isEmpty(local)) {
            listener.onUploadFailed("no picture file");
            return null;
        }
        ArrayList<HttpEngine.UploadFile> files = new ArrayList<>();
        files.add(new HttpEngine.UploadFile(new File(local), "data", "image/jpeg"));
        if (!TextUtils.isEmpty(picture.localThumbnailPath())) {
            files.add(new HttpEngine.UploadFile(new File(picture.localThumbnailPath()), "thumb", "image/jpeg"));
        }
        JSONObject params = new JSONObject();
        try {
            params.put("busstype", "rendavel_im_picture");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ImServerHelper.getInstance().startUploadTask("/upload/picture", files, params, task -> {
            JSONObject ent = task.result.success ? task.result.data.optJSONObject("ent") : null;
            if (ent != null) {
                picture.setUrl(ent.optString("url"), ent.optString("thumb"));
                listener.onUploadSuccess(picture.toJson().toString());
            } else {
                listener.onUploadFailed(task.result.errMsg());
            }
        });
    }

    public static HttpTask upload(String content, OnUploadPicture listener) {
        return uploadPicture(content, listener);
    }
}
