/*
 * Shows one bucket as a row: an inflated layout with a thumbnail, the bucket's display name and
 * its picture count, plus a background marking whether it is the selected bucket. bind starts an
 * asynchronous thumbnail load with this row as listener. onThumbnailLoadFinish applies a result
 * only when its object is still the bucket this row shows, because rows are reused for other
 * buckets.
 */
package cn.obvalia.picture.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obvalia.picture.model.Bucket;
import cn.obvalia.picture.utils.AsyncThumbnailLoader;

import com.obvalia.talk.baselogic.R;
import com.obvalia.utils.AndroidPlatformUtil;
import com.obvalia.utils.bitmap.BitmapUtil;

import java.util.Locale;

@SuppressLint("ViewConstructor")
public class PictureCatalogItem extends LinearLayout implements
        AsyncThumbnailLoader.AsyncThumbnailLoaderListener {
    private Bucket bucket;

    private ImageView thumbnail;

    private TextView nameView;

    private TextView countView;

    private AsyncThumbnailLoader thumbnailLoader;

    /**
     * Inflates the layout into this LinearLayout itself and keeps the three child views so
     * repeated binds skip the lookups.
     */
    public PictureCatalogItem(Context context, AsyncThumbnailLoader thumbnailLoader) {
        super(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_picture_catalog_item, this, true);

        thumbnail = findViewById(R.id.iv_thumbnail);
        nameView = findViewById(R.id.tv_catalog_name);
        countView = findViewById(R.id.tv_picture_count);

        this.thumbnailLoader = thumbnailLoader;
    }

    public void bind(Bucket bucket, int selectedId, boolean useCache) {
        this.bucket = bucket;

        // Clearing first stops a reused row from showing the previous bucket's thumbnail while the
        // new one loads.
        thumbnail.setImageBitmap(null);
        // The bucket goes along with its last media id and path; onThumbnailLoadFinish compares
        // its first argument against this bucket by identity.
        thumbnailLoader.loadThumbnail(this.bucket, useCache, bucket.getLastMediaId(),
                bucket.getLastMediaPath(), this);

        nameView.setText(this.bucket.getDisplay());
        // Formats the count with the default locale, so a count of 12 shows as (12).
        countView.setText(String.format(Locale.getDefault(), "(%d)", this.bucket.getPictureCount()));

        if (selectedId == this.bucket.getBucketId()) {
            setBackgroundResource(R.color.catalog_item_selected);
        } else {
            setBackgroundResource(R.drawable.bg_catalog_item);
        }
    }

    @Override
    public void onThumbnailLoadFinish(Object object, Bitmap bitmap) {
        // If the row was rebound to another bucket before this load finished, the late bitmap is
        // dropped; a null bitmap leaves the cleared image in place.
        if (bitmap != null && this.bucket == object) {
            // Rounds the corners with a radius of 3 dp, converted to pixels for this screen.
            float cornerRadius = AndroidPlatformUtil.dpToPx(3.f, getContext());
            bitmap = BitmapUtil.getRoundedCornerBitmap(bitmap, cornerRadius, false);
            thumbnail.setImageBitmap(bitmap);
        }
    }
}
