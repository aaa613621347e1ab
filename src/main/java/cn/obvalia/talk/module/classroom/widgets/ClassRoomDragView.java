/*
 * A movable frame that holds one user's video view inside a rounded container and reports where it
 * sits. create inflates it, sets the user and moves the video in; while a video is present,
 * touches are forwarded straight to that video. The position is reported through DragListener as
 * the horizontal center and the center of the bottom square, both taken from the frame's margins.
 * Ending a drag with reporting on, or tapping the delete button shown in the teacher app, removes
 * the video, hides the frame and hands the video back through onVideoRemoved.
 */
package cn.obvalia.talk.module.classroom.widgets;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.cydevex.ui.widget.CornerFrameLayout;
import cn.obvalia.talk.module.classroom.classroom.DialogIds;
import cn.obvalia.talk.module.classroom.classroom.DialogLayouts;

import com.obvalia.utils.AndroidVersion;
import com.obvalia.utils.ChannelManager;

import lib.base.view.ViewHelper;
import lib.edu.classroom.online.room.util.ViewUtils;
import lib.edu.classroom.online.room.widget.EventInterceptor;

import core.common.member.MemberInfo;

public class ClassRoomDragView extends FrameLayout implements EventInterceptor {

    public interface DragListener {
        /**
         * 位置信息发生变化时的回调
         *
         * @param userId   位置所属的用户id
         * @param position 位置坐标
         */
        void onPositionChanged(long userId, Point position);

        /**
         * 视频被删除时的回调
         *
         * @param dragView  视频容器
         * @param videoView 视频画面
         * @param user      视频所属用户
         */
        void onVideoRemoved(ClassRoomDragView dragView, View videoView, MemberInfo user);
    }

    public static ClassRoomDragView create(ViewGroup parent, View videoView, MemberInfo user) {
        ClassRoomDragView view = (ClassRoomDragView) LayoutInflater.from(parent.getContext()).inflate(DialogLayouts.online_class_room_drag_view, parent, false);
        view.setUser(user);
        view.setVideoView(videoView);
        return view;
    }

    public ClassRoomDragView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    private MemberInfo user;

    private CornerFrameLayout container;
    private View videoView;
    private boolean dragging;
    private DragListener callback;

    @Override
    public void dispatchTouch(MotionEvent ev) {
        // ClassRoomUserView calls this only after shouldInterceptTouch returned true, so videoView
        // is non-null on that path.
        videoView.dispatchTouchEvent(ev);
    }

    @Override
    public boolean shouldInterceptTouch(MotionEvent ev) {
        return hasVideoView();
    }

    /**
     * 删除视频并通知回调
     */
    public void removeVideoView() {
        // The video is copied to a local so the callback still receives it after the field is
        // cleared; a second call does nothing because the field is then null.
        if (videoView != null) {
            View view = videoView;
            ViewUtils.removeFromParent(view);
            videoView = null;

            ViewHelper.setVisible(false, this);
            if (callback != null) {
                callback.onVideoRemoved(this, view, user);
            }

            dragging = false;
        }
    }

    public boolean isDragging() {
        return dragging;
    }

    public boolean hasVideoView() {
        return videoView != null;
    }

    public int getPositionX() {
        // Needs FrameLayout params with a pixel width; e.g. leftMargin 100 and width 80 give 140.
        LayoutParams lp = (LayoutParams) getLayoutParams();
        // horizontal center of the view
        return lp.leftMargin + lp.width / 2;
    }

    public int getPositionY() {
        // center of the square at the bottom of the view
        LayoutParams lp = (LayoutParams) getLayoutParams();
        // The bottom square is width by width; e.g. topMargin 50, height 120 and width 80 give 50
        // + 120 - 40 = 130.
        return lp.topMargin + lp.height - lp.width / 2;
    }

    /**
     * With reportPosition true, starting a drag sends the current position and ending one removes
     * the video altogether; with false only the flag changes.
     */
    public void setDraggingState(boolean dragging, boolean reportPosition) {
        this.dragging = dragging;

        if (reportPosition) {
            if (dragging) {
                reportPosition();
            } else {
                removeVideoView();
            }
        }
    }

    public void reportPosition() {
        if (callback != null) {
            Point point = new Point(getPositionX(), getPositionY());
            // user must already be set, since its id is read without a null check.
            callback.onPositionChanged(user.getUserId(), point);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        container = findViewById(DialogIds.online_class_drag_view_container);

        // The delete button is wired up and shown only in the teacher app; elsewhere it keeps its
        // inflated visibility.
        if (ChannelManager.isTeacherApp()) {
            View del = findViewById(DialogIds.online_class_drag_view_delete);
            del.setOnClickListener(v -> removeVideoView());
            del.setVisibility(VISIBLE);
        }
    }

    public void setBorderColor(int color) {
        container.setBackgroundColor(color);
    }

    public void setBorderWidth(int width) {
        // width is in dp; the same padding on all four sides lets the container background show as
        // a border of that width around the video.
        int d = AndroidVersion.dpToPx(width, getContext());
        container.setPadding(d, d, d, d);
    }

    public void setCallback(DragListener callback) {
        this.callback = callback;
    }

    public void setCornerSize(int w) {
        container.setCornerSize(w);
    }

    public void setUser(MemberInfo user) {
        this.user = user;
    }

    /**
     * Null is ignored. The new video is detached from its old parent and the current one from this
     * frame before the swap. The new video then fills the container and is tagged with this frame
     * so it can be traced back to it.
     */
    public void setVideoView(View videoView) {
        if (videoView == null) {
            return;
        }

        ViewUtils.removeFromParent(videoView);
        ViewUtils.removeFromParent(this.videoView);
        this.videoView = videoView;
        LayoutParams lp = new LayoutParams(-1, -1);
        this.videoView.setLayoutParams(lp);

        container.addView(this.videoView);
        this.videoView.setTag(this);
        ViewHelper.setVisible(true, this);
    }
}
