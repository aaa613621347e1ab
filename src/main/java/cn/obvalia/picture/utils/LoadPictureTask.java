/*
 * Scans the media store for images or videos, chosen by loadImages, and builds a Picture for each
 * row whose file exists on disk. It groups those Pictures into Buckets by bucket id. onBackground
 * fills the pictures and buckets fields, sorts pictures newest first and moves the camera bucket
 * to the front. onMainThread then passes those same two lists and a permission flag to the
 * listener. cancel sets a flag that stops the scan after the current row, skips sorting and
 * suppresses the callback.
 */
package cn.obvalia.picture.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.SparseArray;

import cn.obvalia.picture.model.Bucket;

import com.obvalia.network.util.ThreadPool;
import com.obvalia.talk.baseservice.picture.Picture;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class LoadPictureTask extends ThreadPool {

    /**
     * Reused across runs and cleared at the start of onBackground; the listener receives these
     * list objects themselves.
     */
    private final ArrayList pictures = new ArrayList();
    private final ArrayList buckets = new ArrayList();
    private LoadPictureListener listener;
    private ContentResolver resolver;
    /**
     * Checked after each row in the scan loop, before sorting, and in onMainThread.
     */
    private boolean cancelled = false;
    private boolean loadImages;
    private boolean permissionDenied = false;

    public LoadPictureTask(ContentResolver resolver, boolean loadImages, LoadPictureListener listener) {
        this.resolver = resolver;
        this.listener = listener;
        this.loadImages = loadImages;
    }

    @Override
    public void cancel() {
        super.cancel();
        cancelled = true;
    }

    @Override
    protected void onBackground() {

        pictures.clear();
        buckets.clear();
        // Maps bucket id to its Bucket so each id creates one Bucket; the buckets list keeps
        // first-seen order.
        final SparseArray bucketMap = new SparseArray();
        boolean isImages = loadImages;

        final String[] IMAGE_PROJECTION = {
                MediaStore.Images.ImageColumns._ID,
                MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns.DATE_ADDED,
                MediaStore.Images.ImageColumns.BUCKET_ID,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Images.ImageColumns.MIME_TYPE
        };

        final String[] VIDEO_PROJECTION = {
                MediaStore.Video.VideoColumns._ID,
                MediaStore.Video.VideoColumns.DATA,
                MediaStore.Video.VideoColumns.DATE_ADDED,
                MediaStore.Video.VideoColumns.BUCKET_ID,
                MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Video.VideoColumns.MIME_TYPE
        };

        // Both projections request the same six columns; only the queried table differs.
        final String[] PROJECTION = isImages ? IMAGE_PROJECTION : VIDEO_PROJECTION;

        final Uri contentUri = isImages ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        try {
            // No selection and no sort order are given; ordering happens later in sortResults.
            Cursor cursor = resolver.query(contentUri, PROJECTION, null, null, null);
            if (cursor != null) {
                try {
                    // An empty cursor leaves both lists empty, and they are still delivered with
                    // permissionDenied false.
                    if (cursor.moveToFirst()) {
                        int columnMediaId;
                        int columnPath;
                        int columnDateAdded;
                        int columnBucketId;
                        int columnBucketDisplay;
                        int columnMimeType;
                        if (isImages) {
                            columnMediaId = cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
                            columnPath = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                            columnDateAdded = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED);
                            columnBucketId = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID);
                            columnBucketDisplay = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
                            columnMimeType = cursor.getColumnIndex(MediaStore.Images.ImageColumns.MIME_TYPE);
                        } else {
                            columnMediaId = cursor.getColumnIndex(MediaStore.Video.VideoColumns._ID);
                            columnPath = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA);
                            columnDateAdded = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATE_ADDED);
                            columnBucketId = cursor.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_ID);
                            columnBucketDisplay = cursor.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME);
                            columnMimeType = cursor.getColumnIndex(MediaStore.Video.VideoColumns.MIME_TYPE);
                        }

                        // A do-while is used because moveToFirst already positioned the cursor on
                        // the first row.
                        do {
                            int bucketId = cursor.getInt(columnBucketId);
                            Picture picture = new Picture();
                            picture.setMediaID(cursor.getInt(columnMediaId));
                            picture.setBucketID(bucketId);
                            picture.setPath(cursor.getString(columnPath));
                            picture.setMimeType(cursor.getString(columnMimeType));
                            // Rows with an empty path or a missing file are dropped; continue in a
                            // do-while jumps to the loop condition, so the cursor still advances.
                            if (!TextUtils.isEmpty(picture.getPath())) {
                                if (!new File(picture.getPath()).exists()) {
                                    continue;
                                }
                            } else {
                                continue;
                            }

                            picture.setDateAdded(cursor.getLong(columnDateAdded));
                            pictures.add(picture);

                            // Example: three kept rows in bucket 7. The first creates the Bucket
                            // with count 1, and the next two raise it to 3. The last media id and
                            // path are overwritten on each row, so they end on the last row in
                            // cursor order, which sorting never revisits.
                            Bucket bucket = (Bucket) bucketMap.get(bucketId);
                            if (bucket == null) {
                                bucket = new Bucket();
                                bucket.setBucketId(bucketId);
                                bucket.setDisplay(cursor.getString(columnBucketDisplay));

                                bucketMap.put(bucketId, bucket);
                                buckets.add(bucket);
                            }

                            bucket.setPictureCount(bucket.getPictureCount() + 1);
                            bucket.setLastMediaId(picture.getMediaID());
                            bucket.setLastMediaPath(picture.getPath());
                        } while (!cancelled && cursor.moveToNext());
                    }
                } finally {
                    // Runs even if reading a row throws, so the cursor is always closed.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        } catch (SecurityException e) {
            // A SecurityException from the query empties both lists and sets the flag, so the
            // listener still runs, with empty lists and true.
            permissionDenied = true;
            pictures.clear();
            buckets.clear();
        }

        // A cancelled scan leaves partial, unsorted lists, which onMainThread then withholds.
        if (!cancelled && !permissionDenied) {
            sortResults();
        }
    }

    @Override
    protected void onMainThread() {
        // After cancel the listener is never called.
        if (cancelled) {
            return;
        }
        listener.onLoadPictureFinish(pictures, buckets, permissionDenied);
    }

    /**
     * Larger dateAdded sorts first; for example, 100, 300, 200 become 300, 200, 100. Equal dates
     * keep their scan order because Collections.sort is stable.
     */
    private void sortResults() {
        // Newest first
        Collections.sort((ArrayList<Picture>) pictures, (baseMedia, baseMedia2) -> {
            if (baseMedia.getDateAdded() == baseMedia2.getDateAdded()) {
                return 0;
            } else {
                return baseMedia.getDateAdded() < baseMedia2.getDateAdded() ? 1 : -1;
            }
        });

        // Camera bucket goes to the front
        for (Bucket bucket : (ArrayList<Bucket>) buckets) {
            // The list is changed during the for-each, but the break follows at once, so the
            // iterator never advances again; only the first camera bucket moves.
            if (bucket.isCamera()) {
                buckets.remove(bucket);
                buckets.add(0, bucket);
                break;
            }
        }
    }

    /**
     * Receives the results of one run, or empty lists when permissionDenied is true.
     */
    public interface LoadPictureListener {
        public void onLoadPictureFinish(ArrayList<Picture> pictures, ArrayList<Bucket> buckets
                , boolean permissionDenied);
    }
}
