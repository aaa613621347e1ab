/*
 * Displays InnerPhoto thumbnails in a grid of fixed-size cells, with one special layout for
 * exactly four photos. In that case getCount reports five cells, cell 2 yields a null item so its
 * thumbnail is hidden, and later cells shift back by one. A tap either goes to the supplied
 * OnItemClick, which gets no position, or opens ShowBigPictureActivity with all photos and the
 * tapped cell mapped back to a photo index by adjustPosition.
 */
package cn.obvalia.picture.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.obvalia.picture.ShowBigPictureActivity;

import com.obvalia.account.image.InnerPhoto;
import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.talk.baselogic.R;
import com.obvalia.talk.baseservice.picture.Picture;
import com.obvalia.talk.baseservice.picture.ShowBigPictureOption;
import com.obvalia.talk.baseui.widgets.CornerImageView;
import com.obvalia.utils.AndroidPlatformUtil;

import java.util.ArrayList;

public class InnerPhotoThumbnailDisplayAdapter extends BaseAdapter {
    private final ArrayList photos;
    /**
     * Applied to every thumbnail on each bind, so it should be set before the grid draws.
     */
    private int cornerRadius;
    private final Context context;
    private final int thumbnailSize;
    private final int placeholderResId;
    private final OnItemClick itemClickListener;

    public InnerPhotoThumbnailDisplayAdapter(Context context, ArrayList photos) {
        // 106 is the default cell size in dp.
        this(context, photos, 106);
    }

    public InnerPhotoThumbnailDisplayAdapter(Context context, ArrayList photos, int thumbnailSize) {
        this(context, photos, thumbnailSize, 0, null);
    }

    public InnerPhotoThumbnailDisplayAdapter(Context context, ArrayList photos, int thumbnailSize, int placeholderResId, OnItemClick itemClickListener) {
        this.context = context;
        this.photos = photos;
        // A size of 0 also falls back to the 106 dp default.
        if (thumbnailSize == 0) {
            this.thumbnailSize = 106;
        } else {
            this.thumbnailSize = thumbnailSize;
        }
        this.placeholderResId = placeholderResId;
        this.itemClickListener = itemClickListener;
        cornerRadius = 0;
    }

    /**
     * Undoes the gap of the four-photo layout. Example: with four photos, cells 3 and 4 map to
     * photos 2 and 3, and cells 0 to 2 stay as they are. Cell 2 never reaches here because its
     * thumbnail is hidden and gets no click.
     */
    private int adjustPosition(int position) {
        if (photos != null && photos.size() == 4 && position >= 3) {
            return position - 1;
        }
        return position;
    }

    private void onItemClicked(int position, View view) {
        if (itemClickListener != null) {
            // A supplied listener replaces the viewer entirely.
            itemClickListener.onItemClick();
            return;
        }
        if (photos == null) {
            return;
        }
        ArrayList<Picture> pictures = new ArrayList<>();
        for (InnerPhoto thumbnailInfo : (ArrayList<InnerPhoto>) photos) {
            // The second argument is whether the image loader returns a non-empty cache path for
            // the original.
            pictures.add(new Picture(thumbnailInfo.originPath(), !TextUtils.isEmpty(
                    ImageLoadUtil.INSTANCE.getInstance().getCachePath(thumbnailInfo.originPath()))));
        }
        ShowBigPictureActivity.Companion.open(context, pictures, null,
                new ShowBigPictureOption().setCurrentIndex(adjustPosition(position)), 0);
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    @Override
    public int getCount() {
        if (photos == null) {
            return 0;
        }
        //4张图片显示成 2 * 2 效果
        if (photos.size() == 4) {
            return 5;
        }

        return photos.size();
    }

    @Override
    public Object getItem(int position) {
        // Example with four photos: cells 0 and 1 give photos 0 and 1, cell 2 gives null, and
        // cells 3 and 4 give photos 2 and 3.
        if (photos.size() == 4 && position == 2) {
            return null;
        }

        if (photos.size() == 4 && position > 2) {
            return photos.get(position - 1);
        }

        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.R, null);
            holder.thumbnailView = view.findViewById(R.id.L);
            holder.placeholderView = view.findViewById(R.id.U);
            view.setTag(holder);
            // A single cell uses a fixed 108 dp instead of thumbnailSize; like all sizes here,
            // this is applied only when a view is inflated.
            if (getCount() == 1) {
                view.setLayoutParams(new AbsListView.LayoutParams(
                        AndroidPlatformUtil.dpToPx(108, context),
                        AndroidPlatformUtil.dpToPx(108, context)));
            } else {
                view.setLayoutParams(new AbsListView.LayoutParams(
                        AndroidPlatformUtil.dpToPx(thumbnailSize, context),
                        AndroidPlatformUtil.dpToPx(thumbnailSize, context)));
            }
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        Object object = getItem(position);
        if (object != null) {
            InnerPhoto thumbnailInfo = (InnerPhoto) object;
            holder.thumbnailView.setVisibility(View.VISIBLE);
            holder.thumbnailView.setRadius(cornerRadius, cornerRadius, cornerRadius, cornerRadius);
            ImageLoadUtil.INSTANCE.getInstance()
                    .displayImage(thumbnailInfo.thumbPath(), holder.thumbnailView);
        } else {
            // A null item, the gap cell, hides the thumbnail and leaves only the placeholder
            // visible.
            holder.thumbnailView.setVisibility(View.GONE);
        }

        // The placeholder is set on every cell, including the gap.
        holder.placeholderView.setImageResource(placeholderResId);

        // Rebinding on each call keeps recycled views reporting their current position.
        holder.thumbnailView.setOnClickListener(
                v -> onItemClicked(position, v));
        return view;
    }

    static class ViewHolder {
        public CornerImageView thumbnailView;
        public ImageView placeholderView;
    }

    public interface OnItemClick {
        void onItemClick();
    }
}
