/*
 * Base frame for a classroom participant tile: it pads itself by the border width, clips its
 * children to a rounded rectangle and draws a coloured border over them. The style starts as a
 * blue 2dp border with 10dp corners. setUserViewStyle can replace it and keeps paint, padding and
 * corner radii in step before relayout. Subclasses supply the avatar, info and video child views
 * and wire the video in setUpVideoView. The setters here only toggle visibility, load the avatar
 * image and record the user, avatar URL and video flag.
 */
package com.rendavel.classroom.userview.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import cn.cydevex.ui.ViewUtil;

import com.rendavel.classroom.base.model.UserViewStyle;
import com.rendavel.classroom.router.ClassRoomRouterConstant;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.utils.AndroidPlatformUtil;

public abstract class ClassRoomUserViewBase extends FrameLayout {
    public ImageView avatarView;
    public FrameLayout mInfoView;
    public String mAvatarUrl;
    protected Paint mPaint;
    protected boolean mShowVideo;
    public View videoView;
    private UserViewStyle mStyle;
    private float cornerRadiusX;
    private float cornerRadiusY;
    private MemberInfo mUserInfo;

    public ClassRoomUserViewBase(Context context) {
        this(context, null);
    }

    public ClassRoomUserViewBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClassRoomUserViewBase(Context context, AttributeSet attrs,
                                 int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ClassRoomUserViewBase(Context context, AttributeSet attrs,
                                 int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initStyle();
    }

    private void initStyle() {
        int borderRadius = AndroidPlatformUtil.dpToPx(10.0F, getContext());
        int borderWidth = AndroidPlatformUtil.dpToPx(2.0F, getContext());
        int borderColor = Color.parseColor("#2C9EEC");
        mStyle = new UserViewStyle(borderColor, borderWidth, borderRadius);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        // The stroke is twice the border width and is centred half a border in from the edge. With
        // a 4px border it spans -2px to 6px, and the clip in dispatchDraw trims the part outside
        // the view.
        mPaint.setStrokeWidth(borderWidth * 2);
        mPaint.setColor(borderColor);

        cornerRadiusX = borderRadius;
        cornerRadiusY = borderRadius;

        setPadding(borderWidth, borderWidth, borderWidth, borderWidth);
    }

    private void applyVideoVisibility(boolean isVisible) {
        ViewUtil.setVisible(isVisible, videoView);
    }

    @Override
    protected void dispatchDraw(@NonNull Canvas canvas) {

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        float halfTheLineWidth = mStyle.borderWidth * 1f / 2;
        RectF rectF = new RectF(0, 0, width, height);
        Path path = new Path();
        path.addRoundRect(rectF, cornerRadiusX, cornerRadiusY, Path.Direction.CW);

        try {
            // If clipping throws, the exception is swallowed and the children are drawn unclipped
            // instead of the draw being aborted.
            canvas.clipPath(path);
        } catch (Throwable throwable) {
        }
        // Children draw before the border, so the stroke stays on top of video and avatar.
        super.dispatchDraw(canvas);

        RectF roundRect = new RectF(halfTheLineWidth,
                halfTheLineWidth,
                width - halfTheLineWidth,
                height - halfTheLineWidth);
        canvas.drawRoundRect(roundRect, cornerRadiusX, cornerRadiusY, mPaint);
    }

    public abstract void setUpVideoView(View videoView);

    public String getAvatarUrl() {
        return mAvatarUrl;
    }

    public boolean getShowVideo() {
        return mShowVideo;
    }

    public MemberInfo getUserInfo() {
        return mUserInfo;
    }

    public UserViewStyle getUserViewStyle() {
        return mStyle;
    }

    public View getVideoView() {
        return videoView;
    }

    public void setShowAvatarView(boolean isShow) {
        ViewUtil.setVisible(isShow, avatarView);
    }

    public void setShowInfoView(boolean isShow) {
        ViewUtil.setVisible(isShow, mInfoView);
    }

    public void setShowVideo(boolean showVideo) {
        // The call is ignored for the virtual teacher, whose flag keeps its earlier value.
        // setUserInfo must have been called first because the user id is read here.
        if (ClassRoomRouterConstant.INSTANCE.isVirtualTeacher(
                getUserInfo().getId())) {
            return;
        }

        mShowVideo = showVideo;
    }

    public void setUserAvatar(String avatarUrl) {
        // Without an avatar view, the URL is not stored either.
        if (avatarView != null) {
            mAvatarUrl = avatarUrl;
            ImageLoadUtil.INSTANCE.getInstance().displayImage(
                    avatarUrl,
                    avatarView);
        }
    }

    @CallSuper
    public void setUserInfo(MemberInfo userInfo) {
        mUserInfo = userInfo;
    }

    public void setUserViewSquare(boolean isSquare) {
        // Non-square mode uses the view's width and height as radii, which rounds the corners as
        // far as they go; before layout both are zero. Neither branch invalidates, so the change
        // shows on the next draw.
        cornerRadiusX = isSquare ? mStyle.borderRadius : getWidth();
        cornerRadiusY = isSquare ? mStyle.borderRadius : getHeight();
    }

    public void setUserViewStyle(UserViewStyle style) {
        // Passing null keeps the current style.
        if (style != null) {
            mStyle = style;
            mPaint.setColor(mStyle.borderColor);
            mPaint.setStrokeWidth(mStyle.borderWidth * 2);
            setPadding(mStyle.borderWidth,
                    mStyle.borderWidth,
                    mStyle.borderWidth,
                    mStyle.borderWidth);

            cornerRadiusX = mStyle.borderRadius;
            cornerRadiusY = mStyle.borderRadius;

            requestLayout();
            invalidate();
        }
    }

    public void setVideoViewVisible(final boolean isVisible) {
        // Off the main thread, the change is posted to the video view's queue; with no video view
        // there, nothing happens.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ViewUtil.setVisible(isVisible, videoView);
        } else if (videoView != null) {
            videoView.post(() -> applyVideoVisibility(isVisible));
        }
    }
}
