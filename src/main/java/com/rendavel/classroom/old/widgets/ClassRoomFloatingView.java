package com.rendavel.classroom.old.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvalia.account.image.MemberInfo;

/**
 * A member's video floating over the white board: the video (or a placeholder picture while it is
 * off) with a close button above it. Closing hands the video back to its card; a drag that ends
 * reports where the view now stands.
 */
public class ClassRoomFloatingView extends FrameLayout {

    /** Told when the floating video goes back to its card. */
    public interface OnCloseFloatingVideo {
        void onVideoViewReady(View videoCard, View surfaceView, long userId);
    }

    /** Told where the floating video was moved to (its top-left corner in the white board). */
    public interface OnFloatingVideoMove {
        void onFloatingMoved(long userId, Point newPosition);
    }

    private final FrameLayout videoContainer;
    private final ImageView placeholder;
    private final TextView closeButton;
    private View videoView;
    private View videoCard;
    private MemberInfo user;
    private OnCloseFloatingVideo closeListener;
    private OnFloatingVideoMove moveListener;

    public ClassRoomFloatingView(Context context) {
        super(context);
        videoContainer = new FrameLayout(context);
        addView(videoContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                Gravity.BOTTOM));
        placeholder = new ImageView(context);
        placeholder.setVisibility(GONE);
        addView(placeholder, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        closeButton = new TextView(context);
        closeButton.setText("×");
        closeButton.setOnClickListener(v -> close());
        addView(closeButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END));
    }

    public void setOnCloseFloatingVideo(OnCloseFloatingVideo listener) {
        this.closeListener = listener;
    }

    public void setOnFloatingVideoMove(OnFloatingVideoMove listener) {
        this.moveListener = listener;
    }

    public void setShowCloseButton(boolean show) {
        closeButton.setVisibility(show ? VISIBLE : GONE);
    }

    /** The picture shown while the video is off, at the given size. */
    public void setPlaceholder(int size, Bitmap bitmap) {
        placeholder.setImageBitmap(bitmap);
        placeholder.setLayoutParams(new LayoutParams(size, size, Gravity.CENTER));
    }

    /**
     * Takes the member's video view out of its card into this view, scaled to the given size
     * (0 for both fills the view).
     */
    public void attachVideoView(View view, MemberInfo user, int width, int height) {
        this.user = user;
        if (view == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null && parent != videoContainer) {
            videoCard = parent;
            parent.removeView(view);
        }
        videoView = view;
        videoContainer.removeAllViews();
        LayoutParams params = width * height == 0
                ? new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
                : new LayoutParams(width, height, Gravity.CENTER);
        videoContainer.addView(view, params);
        setVisibility(VISIBLE);
    }

    public View getVideoView() {
        return videoView;
    }

    public void setVideoOn(boolean on) {
        if (videoView != null) {
            videoView.setVisibility(on ? VISIBLE : INVISIBLE);
        }
        placeholder.setVisibility(on ? GONE : VISIBLE);
    }

    /** Hands the video back to its card and hides this view. */
    public void close() {
        View view = videoView;
        videoView = null;
        setVisibility(GONE);
        if (view == null) {
            return;
        }
        videoContainer.removeView(view);
        if (closeListener != null && user != null) {
            closeListener.onVideoViewReady(videoCard, view, user.getId());
        }
    }

    /** A drag ended: reports where the view stands in the white board. */
    public void snapToEdge() {
        if (moveListener != null && user != null) {
            MarginLayoutParams params = (MarginLayoutParams) getLayoutParams();
            moveListener.onFloatingMoved(user.getId(), new Point(params.leftMargin, params.topMargin));
        }
    }
}
