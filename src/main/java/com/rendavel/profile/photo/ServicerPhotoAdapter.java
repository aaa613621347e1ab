/*
 * Adapts a BaseList of Photo items to square grid tiles, with two optional modes. In selectable
 * mode, each tile shows a checkbox whose state is kept in selectedIds, and clicks or
 * toggleItemSelected keep the two in step. In the non-selectable, addable mode, used for an
 * owner's wall, position 0 shows the add image and position 1 shows the avatar hint and reports
 * its view to the registered listener. Tile size comes from updateItemSize and must be set before
 * the first view is created.
 */
package com.rendavel.profile.photo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import cn.cydevex.ui.BaseListAdapter2;

import com.rendavel.profile.R;
import com.obvalia.account.image.Photo;
import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.network.data.list.BaseList;
import com.obvalia.utils.AndroidPlatformUtil;

import java.util.ArrayList;

public class ServicerPhotoAdapter extends BaseListAdapter2<ServicerPhotoAdapter.ViewHolder, Photo> {
    private final boolean selectable;
    private final boolean addable;
    /**
     * Photo IDs chosen in selectable mode; each ID appears at most once.
     */
    private final ArrayList<Long> selectedIds = new ArrayList<Long>();


    /**
     * Edge length in pixels of each square tile; it stays 0 until updateItemSize is called.
     */
    private int itemSize = 0;
    private final LayoutInflater inflater;
    private OnAvatarViewCreated avatarViewListener;

    public ServicerPhotoAdapter(Context context, BaseList<Photo> list,
                                boolean selectable, boolean addable) {
        super(context, list);
        inflater = LayoutInflater.from(mContext);
        this.addable = addable;
        this.selectable = selectable;
        selectedIds.clear();
    }

    /**
     * Returns the live list rather than a copy, so changes made by the caller affect what the
     * adapter treats as selected.
     */
    public ArrayList getSelectedIds() {
        return selectedIds;
    }

    @Override
    protected View getItemView(int i, ViewGroup viewGroup) {
        ViewHolder holder = new ViewHolder();
        View view = inflater.inflate(R.layout.E, viewGroup, false);
        holder.image = view.findViewById(R.id.k0);
        holder.checkBox = view.findViewById(R.id.I);
        holder.avatarHint = view.findViewById(R.id.q2);
        holder.avatarView = view;

        // The holder is stored in the view's tag, and the whole inflated view doubles as the
        // avatar view.
        view.setTag(holder);
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
        if (params == null) {
            params = new RecyclerView.LayoutParams(itemSize, itemSize);
        } else {
            params.width = params.height = itemSize;
        }
        view.setLayoutParams(params);
        return view;
    }

    public boolean isAddItem(int index) {
        // Only a non-selectable, addable grid has an add tile, and only at index 0.
        return !selectable && index == 0 && addable;
    }
    @Override
    protected void onBindViewHolder(int position, ViewHolder holder) {
        if (holder != null) {
            // The item is fetched even for the add tile. When not selectable, it is used only for
            // its URL, which the add tile ignores.
            final Photo item = getItem(position);

            if (selectable) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setSelected(selectedIds.contains(item.getId()));
                holder.checkBox.setOnClickListener((View v) -> {
                    holder.checkBox.setSelected(!holder.checkBox.isSelected());
                    // Flips the checkbox first, then brings the ID list into line with the new
                    // state, avoiding duplicate IDs.
                    if (holder.checkBox.isSelected() && !selectedIds.contains(item.getId())) {
                        selectedIds.add(item.getId());
                    } else if (!holder.checkBox.isSelected()) {
                        // Long.valueOf forces remove(Object); a bare long would resolve to
                        // remove(int) and remove by position instead.
                        selectedIds.remove(Long.valueOf(item.getId()));
                    }
                });
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }

            if (isAddItem(position)) {
                holder.image.setImageResource(R.drawable.k);
            } else {
                ImageLoadUtil.INSTANCE.getInstance().displayImage(item.getUrl(), holder.image);
            }

            // The callback fires on every bind of position 1, not only the first. Only the owner's
            // grid (the addable one) has the avatar tile there; on another's wall it is a photo.
            if (!selectable && addable && position == 1) {
                holder.avatarHint.setVisibility(View.VISIBLE);
                if (avatarViewListener != null) {
                    avatarViewListener.onAvatarViewCreated(holder.avatarView);
                }
            } else {
                holder.avatarHint.setVisibility(View.GONE);
            }
        }
    }

    public void updateItemSize(int columns, int spacing) {
        // Subtracts the gaps between columns, not the outer padding, then divides by the column
        // count using integer division.
        this.itemSize = (AndroidPlatformUtil.getScreenWidth(mContext) - spacing * (columns - 1)) / columns;
    }

    public void setAvatarViewListener(OnAvatarViewCreated avatarViewListener) {
        this.avatarViewListener = avatarViewListener;
    }

    /**
     * Does nothing unless selectable. It toggles the ID directly and rebinds the tile so the
     * checkbox reflects the change.
     */
    public void toggleItemSelected(int index) {
        if (selectable) {
            Photo item = getItem(index);
            if (selectedIds.contains(item.getId())) {
                selectedIds.remove(Long.valueOf(item.getId()));
            } else {
                selectedIds.add(item.getId());
            }

            notifyItemChanged(index);
        }
    }

    static class ViewHolder {
        private ImageView image;
        private ImageView checkBox;
        private View avatarHint;
        private View avatarView;
    }
}
