/*
 * RecyclerView adapter over a photo list owned by the caller, which the sortable grid can reorder.
 * Each InnerPhoto's url is loaded into an item's image view. moveItem changes the list itself and
 * then notifies RecyclerView of the move. Stable ids come from the photo's md5, or its url when
 * md5 is empty, or its object identity, so a row keeps its id while it moves.
 */
package cn.obvalia.picture;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.obvalia.picture.widget.SortableGridView;

import com.obvalia.account.image.InnerPhoto;
import com.obvalia.image.imageloader.ImageLoadUtil;

import java.util.List;

public class PhotosSortAdapter extends RecyclerView.Adapter<PhotosSortAdapter.PhotoViewHolder> implements SortableGridView.SortableAdapter {

    static class PhotoViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;

        PhotoViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_photo);
        }
    }

    private final LayoutInflater inflater;
    /**
     * The reference passed in is stored as is. The elements of this raw List are cast to
     * InnerPhoto when read.
     */
    private final List photos;


    @Override
    public boolean moveItem(int oldPosition, int newPosition) {
        // Moving to the same position changes nothing, and false reports that.
        if (oldPosition == newPosition) {
            return false;
        }
        // If either index is outside the list, the list is left untouched.
        if (oldPosition < 0 || newPosition < 0 || oldPosition >= photos.size() || newPosition >= photos.size()) {
            return false;
        }
        // newPosition counts in the list after the removal. For example, [A,B,C,D] with a move
        // from 0 to 2 becomes [B,C,D] and then [B,C,A,D], so A ends at index 2.
        Object photo = photos.remove(oldPosition);
        photos.add(newPosition, photo);
        notifyItemMoved(oldPosition, newPosition);
        return true;
    }

    public PhotosSortAdapter(Context context, List list) {
        this.inflater = LayoutInflater.from(context);
        this.photos = list;
        // Ids from getItemId must stay fixed for the same photo as it moves.
        this.setHasStableIds(true);
    }

    @NonNull
    @Override
    public PhotoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_sort_photo, parent, false);
        return new PhotoViewHolder(view);
    }

    public InnerPhoto getPhoto(int index) {
        return (InnerPhoto) photos.get(index);
    }

    @Override
    public void onBindViewHolder(@NonNull PhotoViewHolder holder, int position) {
        InnerPhoto item = (InnerPhoto) photos.get(position);
        ImageLoadUtil.INSTANCE.getInstance().displayImage(item.getUrl(), holder.imageView);
    }

    @Override
    public int getItemCount() {
        // A null list shows zero items, but the other methods read photos without this check.
        return photos == null ? 0 : photos.size();
    }

    @Override
    public long getItemId(int position) {
        InnerPhoto photo = null;
        if (position >= 0 && position < photos.size()) {
            photo = (InnerPhoto) photos.get(position);
        }
        if (photo == null) {
            // A position outside the list gets -1, the same value as RecyclerView.NO_ID.
            return -1;
        }
        InnerPhoto photo2 = photo;
        String md5 = photo2.getMd5();
        if (md5 != null && !TextUtils.isEmpty(md5)) {
            // The String hash is widened to a long. Two photos with equal md5 values share one id.
            return md5.hashCode();
        } else {
            String url = photo2.getUrl();
            if (!TextUtils.isEmpty(url)) {
                return url.hashCode();
            } else {
                // Used when both md5 and url are empty. The id then stays stable only for this
                // exact object.
                return System.identityHashCode(photo2);
            }
        }
    }
}
