/*
 * A draggable video tile for one classroom member that can switch to an expanded state and later
 * go back to its stored bounds. The owner sets the member, original size and position, corner size
 * and a Callback, and setVideoView places a parentless video view inside the rounded cornerLayout.
 * When a drag ends, finishDrag marks the tile expanded and reports its centre through onDragEnd.
 * collapse, or a deselecting updateDragging, restores the stored bounds and reports onCollapsed.
 * Layout params are cast to FrameLayout params, so the parent must be a FrameLayout.
 */
package com.rendavel.classroom.widgets;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.cydevex.ui.widget.CornerFrameLayout;

import com.rendavel.classroom.R;
import com.rendavel.classroom.listener.IUserInfoView;
import com.rendavel.classroom.listener.TouchEventInterceptor;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.utils.AppInstanceHelper;

import me.jessyan.autosize.utils.AutoSizeUtils;

public class ClassRoomDragView extends FrameLayout implements IUserInfoView, TouchEventInterceptor {
    private Callback callback;
    private MemberInfo userInfo;
    private boolean draggable = true;
    private View videoView;
    private ImageView closeView;
    private CornerFrameLayout cornerLayout;
    /**
     * These are the bounds that restoreLayout restores; they stay zero until setOriginalBounds is
     * called.
     */
    private int originalWidth;
    private int originalHeight;
    private int originalLeft;
    private int originalTop;
    private int originCornerSize;

    //是否处于拖拽状态
    private boolean dragging;

    //是否处于展开状态
    private boolean expanded = false;

    private boolean transparent = true;
    /**
     * Opaque black is the default and also the value that setBackgroundState treats as no colour
     * given.
     */
    private int backgroundColor = 0xff000000;

    public ClassRoomDragView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    private void prepareExpand() {
        expanded = true;
        // The close button appears only in the parent build. While expanded, the corner background
        // is cleared and the content is pushed down 15dp.
        if (BaseApp.isParentBuild()) {
            closeView.setVisibility(VISIBLE);
        } else {
            closeView.setVisibility(GONE);
        }

        LayoutParams lp = (LayoutParams) cornerLayout.getLayoutParams();
        cornerLayout.setBackgroundColor(0);
        if (lp != null) {
            lp.topMargin = AutoSizeUtils.dp2px(getContext(), 15);
        }
    }

    public static ClassRoomDragView createForUser(ViewGroup parent, MemberInfo userInfo) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ClassRoomDragView view = (ClassRoomDragView) inflater.inflate(R.layout.view_class_room_drag,
                parent, false);
        view.setUser(userInfo);
        return view;
    }

    private void onCloseClicked(View view) {
        collapse();
    }

    private void applyBackground() {
        if (!transparent) {
            cornerLayout.setBackgroundColor(backgroundColor);
        }
    }

    @Override
    public boolean interceptTouch(MotionEvent motionEvent) {
        // Touches are taken only when a video view exists, which forwardTouchEvent relies on
        // because it dispatches straight to that view.
        return hasVideoView();
    }

    @Override
    public void forwardTouchEvent(MotionEvent motionEvent) {
        videoView.dispatchTouchEvent(motionEvent);
    }

    public void collapse() {
        if (!expanded) {
            return;
        }

        // Restoring runs before onCollapsed, so the callback sees the original bounds; a call
        // while already collapsed does nothing.
        restoreLayout();

        if (callback != null) {
            callback.onCollapsed(userInfo);
        }
        dragging = false;
    }

    public boolean isDragging() {
        return dragging;
    }

    public int getPositionX() {
        FrameLayout.LayoutParams layoutParams = (LayoutParams) getLayoutParams();
        // Gives the horizontal centre from the layout params: a leftMargin of 30 and a width of
        // 100 give 80.
        return layoutParams.leftMargin + layoutParams.width / 2;
    }

    public int getPositionY() {
        FrameLayout.LayoutParams layoutParams = (LayoutParams) getLayoutParams();
        // Computes height minus half the width, plus topMargin: a height of 200, width of 100 and
        // topMargin of 50 give 200.
        return (layoutParams.height - layoutParams.width / 2) + layoutParams.topMargin;
    }

    @Override
    public MemberInfo getUserInfo() {
        return userInfo;
    }

    public View getVideoView() {
        return videoView;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public boolean hasVideoView() {
        return videoView != null;
    }

    public void restoreLayout() {
        expanded = false;
        closeView.setVisibility(GONE);
        applyCornerSize(originCornerSize);
        applyBackground();
        LayoutParams lp = (LayoutParams) cornerLayout.getLayoutParams();
        if (lp != null) {
            lp.topMargin = 0;
        }

        // The layout params are replaced wholesale, so gravity or right and bottom margins set
        // earlier are dropped.
        LayoutParams params = new LayoutParams(originalWidth,
                originalHeight);
        params.leftMargin = originalLeft;
        params.topMargin = originalTop;
        setLayoutParams(params);
    }

    public void updateDragging(boolean selected, boolean executed) {
        // The flag is always stored. Only when executed is true does selecting report the position
        // or deselecting collapse.
        dragging = selected;
        if (executed) {
            if (selected) {
                reportPosition();
            } else {
                collapse();
            }
        }
    }

    public void setOriginalBounds(int width, int height, int left, int top) {
        originalWidth = width;
        originalHeight = height;
        originalLeft = left;
        originalTop = top;
    }

    public void fitVideoAspect(int videoWidth, int videoHeight) {
        if (transparent) {
            return;
        }

        if (videoWidth > 0
                && videoHeight > 0
                && videoView != null) {
            // 计算视频与容器的横纵比
            float videoRatio = (float) videoWidth / videoHeight;
            float viewRatio = (float) cornerLayout.getWidth() / cornerLayout.getHeight();

            int adaptedWidth, adaptedHeight;

            // Ratios within 0.01 of each other leave the video's size as it is.
            if (videoRatio - viewRatio > 0.01f) {
                // 横向填充
                adaptedWidth = cornerLayout.getWidth();
                // The video fills the container's width: a 1280x720 video in a 400x300 layout
                // becomes 400 by 720*400/1280 = 225, centred by the gravity below.
                adaptedHeight = videoHeight * adaptedWidth / videoWidth;

            } else if (viewRatio - videoRatio > 0.01f) {
                // 纵向填充
                adaptedHeight = cornerLayout.getHeight();
                adaptedWidth = videoWidth * adaptedHeight / videoHeight;
            } else {
                return;
            }

            LayoutParams adaptParams = (LayoutParams) videoView
                    .getLayoutParams();
            if (adaptParams == null) {
                adaptParams = new LayoutParams(adaptedWidth, adaptedHeight);
            } else {
                adaptParams.width = adaptedWidth;
                adaptParams.height = adaptedHeight;
            }

            adaptParams.gravity = Gravity.CENTER;
            videoView.setLayoutParams(adaptParams);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        cornerLayout = findViewById(R.id.corner_layout);
        closeView = findViewById(R.id.iv_close);
        if (AppInstanceHelper.isCustomerApp()) {
            // Tapping close collapses the tile only in the customer app; elsewhere no click
            // listener is set.
            closeView.setOnClickListener(this::onCloseClicked);
        }
    }

    public void setBackgroundState(boolean transparent, int backgroundColor) {
        this.transparent = transparent;

        // A black colour is ignored and the earlier colour is kept. The transparent flag is stored
        // either way and takes effect on the next applyBackground.
        if (backgroundColor != 0xff000000) {
            this.backgroundColor = backgroundColor;
            applyBackground();
        }
    }

    public void finishDrag() {
        // Expansion needs a draggable tile with a member, a callback and a visible video view;
        // otherwise the drag end is dropped silently.
        if (isDraggable()
                && userInfo != null
                && callback != null
                && videoView != null
                && videoView.getVisibility() == VISIBLE) {
            prepareExpand();

            FrameLayout.LayoutParams layoutParams = (LayoutParams) getLayoutParams();
            // The centre uses the params' margins plus the laid-out size, whereas getPositionX and
            // getPositionY use the params' width and height.
            int centerX = layoutParams.leftMargin + getWidth() / 2;
            int centerY = layoutParams.topMargin + getHeight() / 2;

            callback.onDragEnd(userInfo, centerX, centerY);
        }
    }

    public void applyCornerSize(int cornerSize) {
        cornerLayout.setCornerSize(cornerSize);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public void setOriginCornerSize(int originCornerSize) {
        this.originCornerSize = originCornerSize;
    }

    public void setUser(MemberInfo userInfo) {
        this.userInfo = userInfo;
    }

    public void setVideoView(View videoView) {
        // Null views and views that already have a parent are ignored, leaving any earlier video
        // view in place.
        if (videoView != null
                && videoView.getParent() == null) {
            this.videoView = videoView;
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            this.videoView.setLayoutParams(params);
            // Index 0 puts the video beneath cornerLayout's other children, and the tag lets code
            // holding the video view find this tile.
            cornerLayout.addView(this.videoView, 0);
            this.videoView.setTag(this);
        }
    }

    public void reportPosition() {
        if (callback != null) {
            Point position = new Point(getPositionX(), getPositionY());
            // userInfo must be set whenever a callback is present, because its id is read here.
            callback.onPositionChanged2(userInfo.getId(), position);
        }
    }

    public interface Callback {
        void onPositionChanged2(long userId, Point position);

        void onDragEnd(MemberInfo info, int centerX, int centerY);

        void onCollapsed(MemberInfo info);
    }
}
