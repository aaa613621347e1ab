/*
 * Stacks an avatar image, a container for a video view and two text labels into one tile for a
 * user. Which of the avatar and video shows depends on three things: showVideo, cameraMuted and
 * whether a video view is set. setShowVideo, setUpVideoView and setCameraState all end in
 * setVideoViewVisible, which picks the visible layer, while setMicState and setCameraState rebuild
 * the state label. The tile's owner supplies the user id, the avatar url and the video view.
 */
package com.rendavel.classroom.newroom.widgets;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendavel.classroom.listener.VideoViewManager;
import com.obvalia.image.imageloader.ImageLoadUtil;

/**
 * A user's tile in the record room: the avatar until a video is shown, the video view, the
 * online-count text, the microphone and camera marks, and a coloured border.
 */
public class RecordUserView extends FrameLayout implements VideoViewManager {
    private final ImageView avatarView;
    private final FrameLayout videoContainer;
    private final TextView onlineCountView;
    private final TextView stateView;
    private View videoView;
    private long userId;
    /**
     * Starts true, so a video view set before any setShowVideo call is shown unless the camera is
     * muted.
     */
    private boolean showVideo = true;
    private boolean micMuted;
    private boolean cameraMuted;

    public RecordUserView(Context context) {
        super(context);
        // Children added later draw on top: the avatar is the bottom layer, the video container
        // covers it, and the two labels sit above both.
        avatarView = new ImageView(context);
        avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(avatarView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        videoContainer = new FrameLayout(context);
        addView(videoContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        onlineCountView = new TextView(context);
        onlineCountView.setVisibility(GONE);
        addView(onlineCountView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.START));
        stateView = new TextView(context);
        stateView.setVisibility(GONE);
        addView(stateView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END));
    }

    /** A tile for parent (not yet added: the caller places it). */
    public static RecordUserView create(Context context, ViewGroup parent) {
        return new RecordUserView(context);
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getUserId() {
        return userId;
    }

    @Override
    public boolean getShowVideo() {
        return showVideo;
    }

    @Override
    public void setShowVideo(boolean showVideo) {
        this.showVideo = showVideo;
        setVideoViewVisible(showVideo);
    }

    /** The video goes over the avatar; an earlier video view is taken out. */
    @Override
    public void setUpVideoView(View view) {
        // A null view just clears the container and leaves videoView null, which brings the avatar
        // back through setVideoViewVisible.
        videoContainer.removeAllViews();
        videoView = view;
        if (view != null) {
            // Android lets a view have only one parent, so a view still attached elsewhere is
            // detached before it is added here.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            videoContainer.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        setVideoViewVisible(showVideo);
    }

    public View getVideoView() {
        return videoView;
    }

    /** A hidden video, or a muted camera's, shows the avatar in its place. */
    public void setVideoViewVisible(boolean visible) {
        // Example: visible is true, the camera is not muted and no video view is set yet, so the
        // container is visible but empty and the avatar stays visible; once a view is set, the
        // avatar is hidden. A muted camera hides the container whatever visible says.
        boolean shown = visible && !cameraMuted;
        videoContainer.setVisibility(shown ? VISIBLE : GONE);
        avatarView.setVisibility(shown && videoView != null ? GONE : VISIBLE);
    }

    public void setMicState(boolean mute) {
        micMuted = mute;
        showStates();
    }

    public boolean isMicMuted() {
        return micMuted;
    }

    public void setCameraState(boolean mute) {
        cameraMuted = mute;
        // cameraMuted is set first, so this hides the video on mute and restores it on unmute only
        // when showVideo is true.
        setVideoViewVisible(!mute && showVideo);
        showStates();
    }

    private void showStates() {
        // With both muted the label reads "mic off / camera off"; with neither, the text is empty
        // and the label is hidden.
        StringBuilder text = new StringBuilder();
        if (micMuted) {
            text.append("mic off");
        }
        if (cameraMuted) {
            text.append(text.length() > 0 ? " / " : "").append("camera off");
        }
        stateView.setText(text);
        stateView.setVisibility(text.length() > 0 ? VISIBLE : GONE);
    }

    /** Shown only while there is a count. */
    public void setOnlineCount(String count) {
        onlineCountView.setText(count);
        onlineCountView.setVisibility(TextUtils.isEmpty(count) ? GONE : VISIBLE);
    }

    public CharSequence getOnlineCount() {
        return onlineCountView.getText();
    }

    /**
     * An empty or null url leaves whatever image the avatar already shows.
     */
    public void setUserAvatar(String avatar) {
        if (!TextUtils.isEmpty(avatar)) {
            ImageLoadUtil.getInstance().displayImage(avatar, avatarView);
        }
    }

    public void setBorder(int width, int color) {
        // The stroke is drawn as a foreground over the children, and padding of the same width
        // insets them so the border doesn't cover the video; each call replaces the earlier border
        // and padding.
        GradientDrawable border = new GradientDrawable();
        border.setStroke(width, color);
        setForeground(border);
        setPadding(width, width, width, width);
    }
}
