/*
 * Shows a recorded-session participant as a tile with an avatar, an online-count label and a video
 * view. The video is inserted into the rounded container just above the avatar, starts hidden, and
 * is shown or hidden by setVideoViewVisible. Child views are looked up in onFinishInflate, so
 * create (which inflates the layout) must be used before the setters.
 */
package cn.obvalia.talk.module.classroom.classroom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cydevex.ui.widget.CornerFrameLayout;
import cn.obvalia.talk.common.AppInstances;
import cn.obvalia.talk.module.classroom.rtc.event.RtcEventType;

import com.obvalia.utils.EventMessage;

import lib.base.view.ViewHelper;
import lib.talk.main.IdRes;
import lib.talk.main.LayoutRes;
import lib.talk.main.classroom.core.util.ViewParentUtil;
import lib.talk.main.classroom.core.view.VideoUserView;

public class RecordUserView extends FrameLayout implements VideoUserView {
    private CornerFrameLayout container;
    private ImageView avatarView;
    private TextView onlineCountView;

    private View videoView;

    public RecordUserView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Inflates without attaching to parent; findViews has already run when it returns.
     */
    public static RecordUserView create(Context context, ViewGroup parent) {
        RecordUserView textView = (RecordUserView) LayoutInflater.from(context).inflate(LayoutRes.view_course_record_user, parent, false);
        return textView;
    }

    private void findViews() {
        container = findViewById(IdRes.container);
        avatarView = findViewById(IdRes.img_avatar);
        onlineCountView = findViewById(IdRes.tv_online_count);
    }

    /**
     * Only the corner size of the container is applied.
     */
    public void setCornerSize(int cornerSize, Drawable background) {
        if (null != container) {
            container.setCornerSize(cornerSize);
        }
    }

    public void setOnlineCountVisible(boolean visible) {
        ViewHelper.setVisible(visible, onlineCountView);
    }

    public void setAvatarVisible(boolean visible) {
        ViewHelper.setVisible(visible, avatarView);
    }

    public View getVideoView() {
        return videoView;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        j.a.a.c.b().m(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        j.a.a.c.b().p(this);
    }

    public void onEventMainThread(EventMessage event) {
        if (event != null && event.getType() == RtcEventType.ReceiveFirstFrameEvent && event.getData() != null) {
            event.getData().toString();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViews();
    }

    /**
     * Setting any text also makes the label visible, even if setOnlineCountVisible(false) hid it
     * before.
     */
    public void setOnlineCount(String tip) {
        if (onlineCountView != null) {
            onlineCountView.setText(tip);
            ViewHelper.setVisible(true, onlineCountView);
        }
    }

    /**
     * The new view is detached from any old parent, and the previous video is removed from this
     * tile before the swap. It fills the container, and its tag is set to this tile so code
     * holding only the video view can find the tile.
     */
    @Override
    public void setUpVideoView(View view) {
        if (view == null) {
            return;
        }
        ViewParentUtil.removeFromParent(view);
        ViewParentUtil.removeFromParent(videoView);

        videoView = view;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        videoView.setLayoutParams(params);
        // the video sits right above the avatar, hidden until shown
        int index = container.indexOfChild(avatarView);

        videoView.setVisibility(GONE);
        container.addView(videoView, ++index);
        view.setTag(this);
    }

    public void setUserAvatar(String avatar) {
        AppInstances.getImageLoader().loadImage(avatar, avatarView);
    }

    public void setUserId(long userId) {}

    public void setVideoViewVisible(boolean visible) {
        ViewHelper.setVisible(visible, videoView);
    }
}
