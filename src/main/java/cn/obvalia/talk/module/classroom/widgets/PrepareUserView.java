/*
 * A FrameLayout tile that shows one user's avatar image and, once it is given a video view, stacks
 * that video just above the avatar inside a corner container. The child views are looked up only
 * after inflation, so the methods that use postView, cornerContainer or outerContainer depend on
 * onFinishInflate having run. After that the video can be sized and shown or hidden. It can also
 * be given away to an OnVideoFloatListener, which detaches it and clears the field so this tile no
 * longer holds it. A tap on the video is recorded with ClickTracker and then treated as a tap on
 * the tile itself.
 */
package cn.obvalia.talk.module.classroom.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;
import cn.cydevex.ui.widget.CornerFrameLayout;
import cn.obvalia.talk.module.classroom.classroom.DialogIds;

import com.obvalia.utils.AndroidVersion;

import core.base.widget.image.ImageLoaderProvider;
import core.edu.engine.lesson.room.util.ViewUtils;
import core.edu.engine.lesson.room.view.VideoUserView;

public class PrepareUserView extends FrameLayout implements View.OnClickListener, VideoUserView {
    /**
     * Receives a video view already detached from this tile, along with the tile's user id and the
     * coordinates given to releaseVideoView.
     */
    public interface OnVideoFloatListener {
        void onVideoFloat(View videoView, long uid, double x, double y);
    }

    private View videoView;
    private FrameLayout outerContainer;
    private String userAvatar = "";
    private ImageView postView;
    private long userId;
    private CornerFrameLayout cornerContainer;
    private OnVideoFloatListener floatListener;

    public PrepareUserView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PrepareUserView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * If an id is missing from the layout, its field stays null. setBorderWidth and
     * setPostViewVisibility then skip their work, but setUpVideoView does not check
     * cornerContainer.
     */
    private void bindViews() {
        cornerContainer = (CornerFrameLayout) findViewById(DialogIds.container);
        outerContainer = (FrameLayout) findViewById(DialogIds.outerContainer);
        postView = (ImageView) findViewById(DialogIds.imvAvatar);
    }

    /**
     * A zero dimension means "fill the parent". For example, (0, 320) gives a MATCH_PARENT width
     * and a height of 320 px, centred. Nothing happens if no video is attached.
     */
    public void setVideoViewSize(int width, int height) {
        if (videoView == null) {
            return;
        }

        if (width == 0) {
            width = LayoutParams.MATCH_PARENT;
        }
        if (height == 0) {
            height = LayoutParams.MATCH_PARENT;
        }

        FrameLayout.LayoutParams frameLayoutParams =
                new FrameLayout.LayoutParams(width, height);

        frameLayoutParams.gravity = Gravity.CENTER;
        videoView.setLayoutParams(frameLayoutParams);
    }

    /**
     * Hands the video off with coordinates (0, 0), under the same listener and video conditions as
     * releaseVideoView.
     */
    public void returnVideoView() {
        if (floatListener != null && videoView != null) {
            releaseVideoView(0, 0);
        }
    }

    /**
     * When userId is 0 or negative, the view is still detached and forgotten but is passed to no
     * listener.
     */
    public void releaseVideoView(double x, double y) {
        if (floatListener != null && videoView != null) {
            // A local copy is kept because the field is cleared before the callback runs.
            View floatingView = videoView;
            ViewUtils.removeFromParent(floatingView);
            videoView = null;
            // only hand the view over when it belongs to a known user
            if (userId > 0) {
                floatListener.onVideoFloat(floatingView, userId, x, y);
            }
        }
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public long getUserId() {
        return userId;
    }

    public View getVideoView() {
        return videoView;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @AutoClick
    @Override
    public void onClick(View v) {
        ClickTracker.trackClick(v);
        // Runs the tile's own OnClickListener, so a tap on the video counts as a tap on this view.
        performClick();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The children exist only after inflation finishes, so the lookups have to happen here and
        // not in the constructor.
        bindViews();
    }

    public void setBorderWidth(int width) {
        if (outerContainer != null) {
            // The width is given in dp and converted to pixels. The same padding on all four sides
            // insets the children equally.
            int pixelWidth = AndroidVersion.dpToPx(width, getContext());
            outerContainer.setPadding(pixelWidth, pixelWidth, pixelWidth, pixelWidth);
        }
    }

    public void setOnVideoFloatListener(OnVideoFloatListener floatListener) {
        this.floatListener = floatListener;
    }

    public void setPostViewVisibility(boolean visible) {
        if (postView != null) {
            if (visible) {
                postView.setVisibility(View.VISIBLE);
            } else {
                postView.setVisibility(View.GONE);
            }
        }
    }

    public void setPoster(String url) {
        // Unlike setUserAvatar, this neither skips empty URLs nor stores the URL.
        ImageLoaderProvider.getInstance().getImageLoader().load(url, postView);
    }

    @Override
    public void setUpVideoView(View userView) {
        if (userView == null) {
            return;
        }

        // A view can have only one parent, so the incoming view is detached first. Otherwise
        // addView would throw.
        if (userView.getParent() != null) {
            ViewUtils.removeFromParent(userView);
        }

        // Any earlier video is removed from its parent so that only one video child remains.
        if (videoView != null) {
            ViewUtils.removeFromParent(videoView);
            videoView = null;
        }

        videoView = userView;

        // Inserting at the avatar's index + 1 draws the video above the avatar. If postView is not
        // a child, the index is -1 and the video goes in at position 0.
        int index = cornerContainer.indexOfChild(postView);
        setVideoViewSize(0, 0);
        userView.setOnClickListener(this);
        // The video starts hidden. setVideoViewVisibility or setVideoViewVisible reveals it.
        userView.setVisibility(GONE);
        cornerContainer.addView(userView, index + 1);
    }

    public void setUserAvatar(String avatar) {
        // An empty avatar is ignored, so the previous avatar and image stay.
        if (TextUtils.isEmpty(avatar)) {
            return;
        }

        userAvatar = avatar;
        ImageLoaderProvider.getInstance().getImageLoader().load(avatar, postView);
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * Hiding uses GONE, so the hidden video takes no layout space. setVideoViewVisible below
     * behaves the same way.
     */
    public void setVideoViewVisibility(boolean visible) {
        if (videoView != null) {
            if (visible) {
                videoView.setVisibility(View.VISIBLE);
            } else {
                videoView.setVisibility(View.GONE);
            }
        }
    }

    public void setVideoViewVisible(boolean visible) {
        if (videoView != null) {
            if (visible) {
                videoView.setVisibility(View.VISIBLE);
            } else {
                videoView.setVisibility(View.GONE);
            }
        }
    }
}
