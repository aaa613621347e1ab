/*
 * Binds Comment items to list rows for a BaseListAdapter. Each bind first hides the optional parts
 * of a possibly recycled row and then shows only what the comment has: text, a voice player, the
 * first photo's thumbnail and a reply prefix. The avatar and time line are always filled, and the
 * IP region is added to the time only when showRegion is on. Taps on the photo or the avatar open
 * the picture viewer or profile screen through services looked up by ARouter route path.
 */
package com.obvalia.baselogic.comment;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cydevex.ui.BaseListAdapter;

import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.account.image.InnerPhoto;
import com.obvalia.baselogic.arse.IpRegionInfo;
import com.obvalia.baselogic.service.ProfileService;
import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.network.data.list.BaseList;
import com.obvalia.talk.baselogic.R;
import com.obvalia.talk.baseservice.picture.Picture;
import com.obvalia.talk.baseservice.picture.ShowBigPictureOption;
import com.obvalia.talk.baseservice.service.PictureService;
import com.obvalia.talk.baseui.utils.voice.view.VoicePlayView;
import com.obvalia.utils.TimeUtil;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class CommentAdapter extends BaseListAdapter<Comment> {
    /**
     * Off by default; getItemView reads it on every bind, so a change affects only rows bound
     * after it.
     */
    private boolean showRegion = false;

    public CommentAdapter(Context context, BaseList baseList) {
        super(context, baseList);
    }

    @Override
    protected View getItemView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // The row layout is inflated and its views looked up only for a new row; recycled rows
        // reuse the holder stored in the view's tag.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.Q, null);
            holder.avatar = view.findViewById(R.id.P0);
            holder.badge = view.findViewById(R.id.Y);
            holder.voicePlayView = view.findViewById(R.id.E2);
            holder.nameText = view.findViewById(R.id.K1);
            holder.replyText = view.findViewById(R.id.Q1);
            holder.timeText = view.findViewById(R.id.y1);
            holder.contentText = view.findViewById(R.id.w1);
            holder.photoView = view.findViewById(R.id.n0);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final Comment comment = (Comment) getItem(i);

        // Recycled rows may still show the previous comment's content, so every optional part is
        // hidden before this comment's data is applied.
        holder.contentText.setVisibility(View.GONE);
        holder.voicePlayView.setVisibility(View.GONE);
        holder.photoView.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(comment.getText())) {
            holder.contentText.setVisibility(View.VISIBLE);
            holder.contentText.setText(comment.getText());
        }

        if (!TextUtils.isEmpty(comment.getAudioUrl())) {
            holder.voicePlayView.setVisibility(View.VISIBLE);
            holder.voicePlayView.setAudio(comment.getAudioUrl(), comment.getAudioLength());
        }

        if (comment.getPhotos().size() > 0) {
            holder.photoView.setVisibility(View.VISIBLE);
            // Only the first photo's thumbnail appears in the row; the viewer opened on tap shows
            // the rest.
            ImageLoadUtil.INSTANCE.getInstance().displayImage(comment.getPhotos().get(0).thumbPath(), holder.photoView);
            holder.photoView.setOnClickListener(v -> openPictures(comment, v));
        } else {
            // Removes any listener left by an earlier comment, so tapping a recycled row without
            // photos can't open another comment's pictures.
            holder.photoView.setOnClickListener(null);
        }
        // The reply line shows the replied member's nick, put into a string resource with ':'
        // appended; when repliedId is 0 it is hidden.
        if (0 == comment.getRepliedId() || comment.getRepliedMember() == null) {
            holder.replyText.setVisibility(View.GONE);
        } else {
            holder.replyText.setVisibility(View.VISIBLE);
            holder.replyText.setText(String.format(Locale.getDefault(), "%s:", mContext.getString(R.string.f0, comment.getRepliedMember().getNick())));
        }
        holder.avatar.setOnClickListener(v -> openProfile(comment, v));
        String sender = "";
        if (null != comment.getSender()) {
            sender = comment.getSender().getAvatarUrl();
        }
        // An empty URL is passed when there is no sender, and the given mipmap is the placeholder
        // for the circular avatar.
        ImageLoadUtil.INSTANCE.getInstance().displayCircleImage(sender, holder.avatar, R.mipmap.c);
        holder.nameText.setText(comment.getSender() != null ? comment.getSender().getNick() : "");
        holder.timeText.setText(TimeUtil.formatTime(comment.getCreateTimeMillis()));
        JSONObject regionInfo = comment.getRegionInfo();
        // Region text depends on both the stored region JSON and the comment time in milliseconds;
        // it is added after two spaces only when enabled and non-empty.
        String region = IpRegionInfo.Companion.getRegionInfo(regionInfo).getRegion(comment.getCreateTimeMillis());
        if (showRegion && !TextUtils.isEmpty(region)) {
            holder.timeText.append("  " + region);
        }


        return view;
    }

    /**
     * Collects the original-size path of every photo that isn't a video, flagging each one by
     * whether the image loader already has a cached file for it, and opens the viewer at index 0
     * of that filtered list.
     */
    private void openPictures(Comment comment, View view) {
        ArrayList<Picture> pictures = new ArrayList<>();
        for (InnerPhoto photo: comment.getPhotos()) {
            if (!photo.isVideo()) {
                pictures.add(new Picture(photo.originPath(), !TextUtils.isEmpty(ImageLoadUtil.INSTANCE.getInstance().getCachePath(photo.originPath()))));
            }
        }

        // Fetches the picture service by route path through ARouter and casts the result.
        PictureService pictureService = (PictureService) ARouter.getInstance().build("/image_select/service/picture/operation").navigation();
        pictureService.openPicture(mContext, pictures, null, new ShowBigPictureOption().setCurrentIndex(0), 0);
    }

    private void openProfile(Comment comment, View view) {
        // Does nothing when getSender returns null; otherwise passes the sender to the profile
        // service fetched by route.
        if (comment.getSender() != null) {
            ProfileService profileService = (ProfileService) ARouter.getInstance().build("/app_common/service/profile").navigation();
            profileService.openProfile(mContext, comment.getSender());
        }
    }

    public void setShowRegion(boolean showRegion) {
        this.showRegion = showRegion;
    }

    /**
     * Cached child views of one row, filled once when the row is inflated.
     */
    private static class ViewHolder {
        public ImageView avatar;
        public ImageView badge;
        public VoicePlayView voicePlayView;
        public TextView nameText;
        public TextView replyText;
        public TextView timeText;
        public TextView contentText;
        public ImageView photoView;
    }
}
