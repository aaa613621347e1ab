/*
 * Backs an editable grid of photo or video thumbnails, each with a delete button, plus a trailing
 * add cell while fewer than maxCount items are held. The items list is held by reference and
 * shared with callers through getItems and getPhotos. addItems caps the list at maxCount. getCount
 * adds one extra slot for the add cell, and getItem fills that slot with a fresh InnerPhoto that
 * getView detects through isPlaceholder. The add cell opens the picture or video picker. A
 * thumbnail opens the big-picture viewer or the video player route, and delete removes the item
 * and tells the OnItemClick listener.
 */
package cn.obvalia.picture.utils;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.obvalia.picture.R;
import cn.obvalia.picture.ShowBigPictureActivity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.account.image.InnerPhoto;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.baselogic.utils.LocalPictureSelectUtils;
import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.talk.baseservice.picture.Picture;
import com.obvalia.talk.baseservice.picture.ShowBigPictureOption;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.talk.baseui.widgets.CornerImageView;
import com.obvalia.utils.LogEx;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class InnerPhotoThumbnailEditAdapter extends BaseAdapter {
    /**
     * Upper bound on held items; getCount, addItems and selectPicture all derive their numbers
     * from it.
     */
    private final int maxCount;
    private final Context context;
    private final LayoutInflater inflater;
    private OnItemClick itemClickListener;
    /**
     * Stored exactly as passed to the constructor, so the caller's list and the grid share one
     * object.
     */
    private ArrayList items;
    private boolean videoMode;
    /**
     * Fallback path for the video player, used only when the first built Picture is null; any
     * delete clears it.
     */
    private String videoPath;
    /**
     * Handed unchanged to both picker builders.
     */
    private String permissionMessage = "";

    public InnerPhotoThumbnailEditAdapter(Context context, ArrayList items,
                                          int maxCount) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.maxCount = maxCount;
    }

    public void addItems(ArrayList items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        if (this.items == null) {
            this.items = new ArrayList();
        }

        // Example: maxCount 9, 7 held, 5 offered: available is 2, allowSize is 2, the toast shows,
        // and only the first two offered items are added.
        int available = maxCount - this.items.size();
        int allowSize = Math.min(items.size(), available);
        if (allowSize < items.size()) {
            String msg = context.getString(R.string.picture_select_max_count, maxCount);
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(msg);
        }
        this.items.addAll(items.subList(0, allowSize));
        notifyDataSetChanged();
    }

    public void clearItems() {
        if (items != null) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * A photo whose toJson throws is skipped silently, so the array can be shorter than the list.
     */
    public JSONArray toJsonArray() {
        JSONArray jsonArray = new JSONArray();
        if (items != null) {
            for (InnerPhoto photo : (ArrayList<InnerPhoto>) items) {
                try {
                    jsonArray.put(photo.toJson());
                } catch (JSONException ignored) {
                }
            }
        }
        return jsonArray;
    }

    @Override
    public int getCount() {
        // A null list still yields one cell, the add cell.
        if (this.items == null) {
            return 1;
        }

        // Example with maxCount 9: 3 items give 4 cells (the last is the add cell), 9 items give 9
        // cells and no add cell.
        if (this.items.size() < maxCount) {
            return this.items.size() + 1;
        }

        return this.items.size();
    }

    @Override
    public Object getItem(int i) {
        // With no items, position 0 is the add cell; getView decides this from isPlaceholder on
        // the returned object.
        if (items == null || items.isEmpty()) {
            return new InnerPhoto();
        }

        if (i < this.items.size()) {
            return this.items.get(i);
        }

        // Positions past the list show the add placeholder
        return new InnerPhoto();
    }

    @Override
    public long getItemId(int i) {
        // Every position reports id 0, so ids cannot tell cells apart.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Views are recycled, so a holder is created only on inflate, and every visibility and
        // listener below is set again on each bind because a recycled view may have shown the
        // other kind of cell.
        if (view == null) {
            ViewHolder holder = new ViewHolder();
            view = inflater.inflate(R.layout.item_inner_photo_thumbnail, null);
            holder.deleteButton = view.findViewById(R.id.iv_delete);
            holder.imageView = view.findViewById(R.id.iv_photo);
            holder.playButton = view.findViewById(R.id.iv_play);
            view.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) view.getTag();

        if (BaseApp.isStandardRelease()) {
            holder.deleteButton.setImageResource(R.mipmap.icon_photo_delete);
        } else {
            holder.deleteButton.setImageResource(R.mipmap.icon_photo_delete_alt);
        }

        // The play button is shown here for every cell in video mode; the placeholder branch below
        // hides it again, so this block must run first.
        if (videoMode) {
            holder.playButton.setVisibility(View.VISIBLE);
            holder.playButton.setOnClickListener(view1 -> playVideo(view1));
        } else {
            holder.playButton.setVisibility(View.GONE);
        }
        // Below items.size() this is a real entry; at or beyond it, it is a new InnerPhoto
        // standing for the add cell.
        final InnerPhoto photo = (InnerPhoto) getItem(i);
        if (photo.isPlaceholder()) {
            ImageLoadUtil.INSTANCE.getInstance().displayLocalImage(R.mipmap.icon_photo_add, holder.imageView);
            holder.imageView.setContentDescription(context.getString(videoMode ? R.string.add_video : R.string.add_photo));
            holder.playButton.setVisibility(View.GONE);
            holder.deleteButton.setVisibility(View.GONE);
            // Clears the listener so a recycled view cannot delete the photo it showed before.
            holder.deleteButton.setOnClickListener(null);
            holder.imageView.setOnClickListener(view1 -> onAddButtonClick(view1));
        } else {
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.imageView.setContentDescription(null);
            String path;
            // Local thumbnails are file paths turned into file URIs for the image loader; remote
            // ones pass through unchanged.
            if (photo.isLocal()) {
                path = Uri.fromFile(new File(photo.thumbPath())).toString();
            } else {
                path = photo.thumbPath();
            }

            ImageLoadUtil.INSTANCE.getInstance().displayImage(path, holder.imageView);
            // The lambdas capture this bind's photo and position, which are replaced on the next
            // bind.
            holder.deleteButton.setOnClickListener(view12 -> removeItem(photo, view12));
            holder.imageView.setOnClickListener(view13 -> onPhotoClick(photo, i, view13));
        }

        return view;
    }

    public ArrayList getItems() {
        // When the list is null, the new empty list is not stored, so anything added to it never
        // reaches the grid.
        return items == null ? new ArrayList() : items;
    }

    /** The grid's photos, the live list as getItems gives it. */
    public ArrayList<InnerPhoto> getPhotos() {
        return (ArrayList<InnerPhoto>) getItems();
    }

    public void setOnItemClickListener(OnItemClick itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setPermissionMessage2(String permissionMessage) {
        this.permissionMessage = permissionMessage;
    }

    /**
     * Read only in getView and the click handlers, so cells already shown change only when the
     * grid rebinds.
     */
    public void setVideoMode(boolean videoMode, String videoPath) {
        this.videoMode = videoMode;
        this.videoPath = videoPath;
    }

    /**
     * Builds a Picture for each non-placeholder item, flagged by whether the image loader reports
     * a cache path for its URL, then plays the first entry's path; videoPath is used only when
     * that entry is null.
     */
    private void playVideo(View view1) {
        if (items != null) {
            ArrayList<Picture> pictures = new ArrayList<>();
            for (InnerPhoto photo : (ArrayList<InnerPhoto>) items) {
                if (!photo.isPlaceholder()) {
                    Picture p = new Picture(photo.getUrl(),
                            !TextUtils.isEmpty(ImageLoadUtil.INSTANCE.getInstance().
                                    getCachePath(photo.getUrl())));
                    pictures.add(p);
                }
            }
            Picture picture = pictures.get(0);
            if (picture != null) {
                ARouter.getInstance().build("/media/video/play").
                        withString("video_path", picture.getPath())
                        .navigation();
            } else {
                if (videoPath != null) {
                    ARouter.getInstance().build("/media/video/play")
                            .withString("video_path", videoPath)
                            .navigation();
                }
            }

        }

    }

    private void onAddButtonClick(View view1) {
        if (videoMode) {
            selectVideo();
        } else {
            selectPicture();
        }
    }

    /**
     * Listeners call this with the object captured at bind time, and the delete callback fires
     * before the grid redraws.
     */
    private void removeItem(InnerPhoto photo, View view12) {
        items.remove(photo);
        videoPath = null;
        if (itemClickListener != null) {
            itemClickListener.onItemDelete();
        }
        notifyDataSetChanged();
    }

    /**
     * Position i indexes the pictures list, which skips placeholders; it lines up with the tapped
     * item while items holds only real photos.
     */
    private void onPhotoClick(InnerPhoto photo, int i, View view13) {
        if (items == null) return;
        ArrayList<Picture> pictures = new ArrayList<>();
        for (InnerPhoto itemPhoto : (ArrayList<InnerPhoto>) items) {
            if (!itemPhoto.isPlaceholder()) {
                Picture p = new Picture(itemPhoto.getUrl(),
                        !TextUtils.isEmpty(ImageLoadUtil.INSTANCE.getInstance().
                                getCachePath(itemPhoto.getUrl())));
                pictures.add(p);
            }
        }
        // In video mode the tapped item is ignored, and the first entry is played as in playVideo.
        if (videoMode) {
            Picture picture = pictures.get(0);
            if (picture != null) {
                ARouter.getInstance().build("/media/video/play").
                        withString("video_path", picture.getPath()).navigation();
            } else {
                if (videoPath != null) {
                    ARouter.getInstance().build("/media/video/play").
                            withString("video_path", videoPath).navigation();
                } else {
                    // Logs a marker when there is neither a first entry nor a fallback path.
                    LogEx.log("VideoPlayActivity.getVideoUrl");
                }
            }

        } else {
            ShowBigPictureActivity.Companion.open(context, pictures,
                    null, new ShowBigPictureOption().setCurrentIndex(i), 0);
        }
    }


    /**
     * The inflater's context must be an Activity, or the cast throws. Remaining slots are maxCount
     * minus the held count; for example, 9 and 4 give 5. The request codes 123123 and 123124
     * differ, so results from the picture and video pickers can be told apart.
     */
    private void selectPicture() {
        LocalPictureSelectUtils.INSTANCE.startSelectPicture((Activity) inflater.getContext(),
                new LocalPictureSelectUtils.Builder()
                        .setSelectCount(items == null ? maxCount : maxCount - items.size())
                        .setBusinessType(2)
                        .setRequestCode(123123)
                        .setPermissionMessage(permissionMessage));
        // Only the picture path notifies onClickAdd; selectVideo does not.
        if (itemClickListener != null) {
            itemClickListener.onClickAdd();
        }
    }

    /**
     * Video selection is limited to one item, and setIsImage(false) switches the picker to video.
     */
    private void selectVideo() {
        LocalPictureSelectUtils.INSTANCE.
                startSelectPicture((Activity) inflater.getContext(),
                        new LocalPictureSelectUtils.Builder()
                                .setSelectCount(1)
                                .setIsImage(false)
                                .setRequestCode(123124)
                                .setPermissionMessage(permissionMessage));
    }

    /**
     * Caches the three child views of a cell so that recycled views skip findViewById.
     */
    static class ViewHolder {
        public CornerImageView imageView;
        public ImageView deleteButton;
        public ImageView playButton;
    }

    /**
     * Callbacks for add clicks in picture mode and for each delete.
     */
    public interface OnItemClick {
        public void onClickAdd();

        public void onItemDelete();
    }

}
