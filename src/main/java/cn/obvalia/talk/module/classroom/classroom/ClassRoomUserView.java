/*
 * Shows one classroom participant as a tile: an avatar, an optional live video view, a name, star
 * count and status badges. The setters store flags such as online, showVideo, inBackground and
 * showChangeLevel and then call refreshState, which works out every visibility from those flags,
 * the user's role and whether the app is the teacher app. Child views are looked up in
 * onFinishInflate, so the view must come from the layout (the create factories do this) before any
 * setter runs. The video view is owned by the tile until floatVideoView hands it to the
 * VideoFloatListener and clears the field.
 */
package cn.obvalia.talk.module.classroom.classroom;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;
import cn.cydevex.ui.widget.CornerFrameLayout;
import cn.obvalia.talk.module.classroom.rtc.event.RtcEventType;

import com.obvalia.utils.ChannelManager;
import com.obvalia.utils.EventMessage;

import lib.base.util.drawable.DrawableUtil;
import lib.base.util.image.ImageLoaderManager;
import lib.base.view.ViewHelper;
import lib.talk.main.DrawableRes2;
import lib.talk.main.IdRes;
import lib.talk.main.LayoutRes;
import lib.talk.main.StringRes;
import lib.talk.main.classroom.core.network.RtcNetworkStatus;
import lib.talk.main.classroom.core.util.ViewParentUtil;
import lib.talk.main.classroom.core.view.VideoUserView;
import lib.talk.main.effect.star.StarAnimator;

import model.user.member.MemberInfo;

public class ClassRoomUserView extends FrameLayout implements View.OnClickListener, VideoUserView {
    private CornerFrameLayout container;
    private ImageView avatarView;
    private TextView userNameView;
    private TextView centerTipView;
    private TextView starCountView;
    private View offlineMaskView;
    private View starGroup;

    private ImageView micSwitchView;
    private ImageView audioCloseView;
    private ImageView paintCloseView;
    private ImageView operateCloseView;
    private ImageView colorCornerView;
    private ImageView starView;
    private ImageView changeLevelView;
    private TextView networkStatusView;
    private TextView autoOpenMsgView;
    private TextView countDownView;
    private ImageView loadingView;
    /**
     * Cleared by cancelAnimator when the view leaves the window; nothing in this class assigns it.
     */
    private ObjectAnimator videoAnimator;

    private View videoView;

    /**
     * These flags hold the tile's state between calls; refreshState reads them on every refresh,
     * so a change only shows after one of the refreshing setters runs.
     */
    private boolean showVideo;
    private boolean showChangeLevel;
    private boolean entered;
    private int starCount;
    private MemberInfo user;
    private VideoFloatListener floatListener;
    private boolean online;
    private boolean inBackground;
    private FrameLayout outerContainer;
    private boolean showStarForStudent = false;

    public ClassRoomUserView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public static ClassRoomUserView create(Context context, ViewGroup parent, View videoView) {
        return ClassRoomUserView.createWithUser(context, null, parent, videoView);
    }

    /**
     * The view is inflated against parent for layout params but not attached (attachToRoot false).
     * findViews has already run in onFinishInflate when setUser and setUpVideoView are called. A
     * null memberInfo leaves the user fields and labels at their layout defaults.
     */
    public static ClassRoomUserView createWithUser(Context context, MemberInfo memberInfo, ViewGroup parent, View videoView) {
        ClassRoomUserView classRoomUserView = (ClassRoomUserView) LayoutInflater.from(context)
                .inflate(LayoutRes.view_course_class_room_user, parent, false);
        classRoomUserView.setUser(memberInfo);
        classRoomUserView.setUpVideoView(videoView);
        return classRoomUserView;
    }

    private void findViews() {
        container = findViewById(IdRes.container);
        outerContainer = findViewById(IdRes.outerContainer);
        avatarView = findViewById(IdRes.imvAvatar);
        countDownView = findViewById(IdRes.tvCountDown);
        userNameView = findViewById(IdRes.tvUserName);
        centerTipView = findViewById(IdRes.tvCenterTip);
        starCountView = findViewById(IdRes.tvStarCount);
        offlineMaskView = findViewById(IdRes.vOfflineMask);
        starGroup = findViewById(IdRes.vgStar);

        micSwitchView = findViewById(IdRes.imvMicSwitch);
        audioCloseView = findViewById(IdRes.imvAudioClose);
        paintCloseView = findViewById(IdRes.imvPaintClose);
        operateCloseView = findViewById(IdRes.imvOperateClose);
        colorCornerView = findViewById(IdRes.imvColorCorner);
        starView = findViewById(IdRes.imvStar);
        changeLevelView = findViewById(IdRes.imvChangeLevel);
        networkStatusView = findViewById(IdRes.tvNetworkStatus);
        autoOpenMsgView = (TextView) ViewHelper.findView(this, IdRes.tvAutoOpenMsg);
        loadingView = findViewById(IdRes.imvLoading);
    }

    /**
     * Only detaches listeners and never cancels the animation itself; any Throwable from the
     * animator is swallowed so detaching from the window can't fail here.
     */
    private void cancelAnimator() {
        try {
            if (null != videoAnimator) {
                videoAnimator.removeAllListeners();
                videoAnimator.removeAllUpdateListeners();
            }
        } catch (Throwable throwable) {}
    }

    /**
     * The teacher-offline text wins over the background text. For example, a teacher tile that has
     * entered, is offline and is not the current user shows the not-on-line tip even while
     * inBackground is true. Before setEntered(true), an absent teacher shows no tip.
     */
    private void updateCenterTip(boolean isTeacher, boolean isSelf) {
        boolean teacherNotOnline = false;
        boolean showInBackground = false;

        if (isTeacher) {
            teacherNotOnline = !online && !isSelf && entered;
        }
        if (ChannelManager.isTeacherApp() && inBackground) {
            showInBackground = true;
        }

        if (!teacherNotOnline && !showInBackground) {
            centerTipView.setVisibility(View.GONE);
        } else {
            centerTipView.setVisibility(View.VISIBLE);
            if (teacherNotOnline) {
                centerTipView.setText(StringRes.class_room_teacher_not_on_line);
            } else {
                centerTipView.setText(StringRes.class_room_switch_background);
            }
        }
    }

    /**
     * The current user's own tile always counts as online, so it is masked only when the teacher
     * app is in the background.
     */
    private void updateOfflineMask(boolean isSelf) {
        boolean theTeacherIsOnline;
        boolean showInBackground;

        theTeacherIsOnline = online || isSelf;
        showInBackground = ChannelManager.isTeacherApp() && inBackground;

        if (!theTeacherIsOnline || showInBackground) {
            offlineMaskView.setVisibility(View.VISIBLE);
        } else {
            offlineMaskView.setVisibility(View.GONE);
        }

    }

    /**
     * Works out every visibility from the stored flags. It needs findViews to have run, because it
     * reads the child views without null checks, except videoView, which is null after floating.
     */
    private void refreshState() {
        // role 2 marks the teacher
        boolean isTeacher = null != user && user.hasRole(2);
        boolean isMySelf = null != user && ChannelManager.getAccount().getUserId() == user.getId();
        updateCenterTip(isTeacher, isMySelf);
        updateOfflineMask(isMySelf);

        userNameView.setVisibility(!isMySelf && !isTeacher ? View.VISIBLE : View.GONE);
        if (null != videoView) {
            videoView.setVisibility(showVideo ? View.VISIBLE : View.GONE);
        }

        // The change-level icon follows showChangeLevel, except that it is forced hidden when this
        // tile is the current user, is a teacher, and shows video all at once.
        changeLevelView.setVisibility(!isMySelf || !showVideo || !isTeacher ? (showChangeLevel ? View.VISIBLE : View.GONE) : View.GONE);
        // The colour corner only marks online non-teacher users, and only in the teacher app.
        boolean showColor = null != user && !user.hasRole(2) && online && ChannelManager.isTeacherApp();
        colorCornerView.setVisibility(showColor ? View.VISIBLE : View.GONE);

        if (!ChannelManager.isTeacherApp()) {
            if (showStarForStudent) {
                findViewById(IdRes.viewDivider).setVisibility(GONE);
                starGroup.setVisibility(VISIBLE);
                // In the student app the star group is given fresh wrap-content params, which
                // replace whatever size and gravity the layout set.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                starGroup.setLayoutParams(params);
            } else {
                starGroup.setVisibility(GONE);
            }

        } else {
            if (showStarForStudent) {
                starView.setVisibility(VISIBLE);
                starCountView.setVisibility(VISIBLE);
            } else {
                starView.setVisibility(GONE);
                starCountView.setVisibility(GONE);
            }
        }
    }

    public void hideCountDown() {
        countDownView.setVisibility(GONE);
    }

    /**
     * Adds this view's left and top to the star icon's layout bounds. For example, a star with
     * left 20 and right 60 in a view at left 100 with xOffset 5 gives x = 40 + 100 + 5 = 145, and
     * y is the star's bottom edge plus top plus yOffset.
     */
    public Point getStarPosition(int xOffset, int yOffset) {
        return new Point((starView.getLeft() + starView.getRight()) / 2 + getLeft() + xOffset,
                starView.getBottom() + getTop() + yOffset);
    }

    /**
     * Returns false when there is no user, even if setOnLine(true) was called.
     */
    public boolean isUserOnline() {
        if (user != null) {
            return online;
        }
        return false;
    }

    public boolean getShowVideo() {
        return showVideo;
    }

    public int getStarCount() {
        return starCount;
    }

    /**
     * Gives the centre of the star icon in window coordinates; >> 1 halves the size, so a width of
     * 41 adds 20.
     */
    public Point getStarPoint() {
        Point getStarFrom = new Point();
        int[] imageStarLocation = new int[2];
        starView.getLocationInWindow(imageStarLocation);
        getStarFrom.x = imageStarLocation[0] + (starView.getWidth() >> 1);
        getStarFrom.y = imageStarLocation[1] + (starView.getHeight() >> 1);
        return getStarFrom;
    }

    public MemberInfo getUser() {
        return user;
    }

    public View getVideoView() {
        return videoView;
    }

    /**
     * Only container is null-checked before outerContainer is used.
     */
    public void setCornerBackground(int cornerSize, Drawable background) {
        if (null != container) {
            container.setCornerSize(cornerSize);
            outerContainer.setBackgroundDrawable(background);
        }
    }

    /**
     * Refreshes visibility first and then picks the red icon when newContent is true.
     */
    public void setChangeLevelVisible(boolean showChangeLevel, boolean newContent) {
        this.showChangeLevel = showChangeLevel;
        refreshState();
        if (newContent) {
            changeLevelView.setImageDrawable(getResources().getDrawable(DrawableRes2.customer_profile_red));
        } else {
            changeLevelView.setImageDrawable(getResources().getDrawable(DrawableRes2.customer_profile));
        }
    }

    /**
     * A size of 0 means fill the parent; -1 does the same, since that is MATCH_PARENT. For
     * example, setVideoSize(0, 240) makes the video full width and 240 px high, centred. Nothing
     * happens while the video is floated out (videoView null).
     */
    public void setVideoSize(int width, int height) {
        if (videoView == null) {
            return;
        }

        if (width == 0) {
            width = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        if (height == 0) {
            height = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.gravity = Gravity.CENTER;
        videoView.setLayoutParams(params);
    }

    public void setCountDownTip(String text, int color, int background) {
        countDownView.setBackgroundResource(background);
        countDownView.setTextColor(getContext().getResources().getColor(color));
        countDownView.setVisibility(VISIBLE);
        countDownView.setText(text);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        j.a.a.c.b().m(this);
    }

    /**
     * The video view forwards its clicks here, so a tap on the video is tracked and then fires
     * this tile's own click listener through performClick.
     */
    @AutoClick
    @Override
    public void onClick(View v) {
        ClickTracker.trackClick(v);
        performClick();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelAnimator();
        j.a.a.c.b().p(this);
    }

    /**
     * Hides the loading spinner on the first received video frame; later frame events are ignored
     * once it is gone.
     */
    public void onEventMainThread(EventMessage event) {
        if (event != null && event.getType() == RtcEventType.ReceiveFirstFrameEvent
                && loadingView.getVisibility() == VISIBLE) {
            hideLoading();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViews();
    }

    public void hideLoading() {
        loadingView.clearAnimation();
        ViewHelper.setVisible(false, loadingView);
    }

    public void playStarAnimation() {
        StarAnimator.play(getContext(), starView);
    }

    /**
     * Floats the video with coordinates 0, 0 under the same conditions as floatVideoView.
     */
    public void resetVideoView() {
        if (null != user && null != floatListener && null != videoView && getShowVideo()) {
            floatVideoView(0, 0);
        }
    }

    /**
     * Needs a user, a listener, an attached video and showVideo. The view is detached and the
     * field set to null before the listener runs, so this tile no longer resizes, shows or hides
     * it. setUpVideoView must be called to take it back.
     */
    public void floatVideoView(double currentX, double currentY) {
        if (null != user && null != floatListener && null != videoView && getShowVideo()) {
            View floatView = videoView;
            ViewParentUtil.removeFromParent(floatView);
            videoView = null;
            floatListener.onVideoFloat(floatView, user, currentX, currentY);
        }
    }

    /**
     * On the current user's own teacher tile in the teacher app, the mic-switch icon shows the
     * closed state. Every other tile uses the audio-closed badge, which shows only for non-teacher
     * users in the teacher app. user must be set, because hasRole is called before any null check.
     */
    public void setAudioClosed(boolean closed) {
        boolean isTeacher = user.hasRole(2);
        if (isTeacher && ChannelManager.isTeacherApp()) {
            boolean myTeacher = (null != user && ChannelManager.getAccount().getUserId() == user.getId());
            boolean showAudioCloseImage = myTeacher && closed;
            micSwitchView.setVisibility(showAudioCloseImage ? VISIBLE : GONE);
        } else {
            boolean showAudioClose = closed && !user.hasRole(2) && ChannelManager.isTeacherApp();
            audioCloseView.setVisibility(showAudioClose ? VISIBLE : GONE);
        }
    }

    public void setBackground(boolean inBackground) {
        this.inBackground = inBackground;
        refreshState();
    }

    /**
     * The lambda reads the user field at click time, so a later setUser changes which member is
     * reported.
     */
    public void setChangeLevelClick(final cn.obvalia.talk.module.classroom.widgets.ClassRoomUserView.OnChangeLevelListener onClickListener) {
        changeLevelView.setOnClickListener(view -> {
            if (null != onClickListener) {
                onClickListener.onChangeLevel(user);
            }
        });
    }

    /**
     * Doesn't refresh; the new value only affects the tip on the next refreshState.
     */
    public void setEntered(boolean entered) {
        this.entered = entered;
    }

    /**
     * Any other status value, null included, leaves the label as it was.
     */
    public void setNetworkStatus(RtcNetworkStatus rtcNetworkStatus) {
        if (rtcNetworkStatus == RtcNetworkStatus.good) {
            networkStatusView.setVisibility(GONE);
        } else if (rtcNetworkStatus == RtcNetworkStatus.bad) {
            networkStatusView.setVisibility(VISIBLE);
            networkStatusView.setText(StringRes.class_room_bad_network);
        } else if (rtcNetworkStatus == RtcNetworkStatus.lost) {
            networkStatusView.setVisibility(VISIBLE);
            networkStatusView.setText(StringRes.class_room_network_lost);
        }
    }

    public void setOnLine(boolean online) {
        this.online = online;
        refreshState();
    }

    public void setOnVideoFloatListener(VideoFloatListener listener) {
        this.floatListener = listener;
    }

    /**
     * Visibility depends only on role, online state and the teacher app; closed only picks the
     * icon.
     */
    public void setPaintClosed(boolean closed) {
        boolean showOperate = !user.hasRole(2) && ChannelManager.isTeacherApp() && online;
        paintCloseView.setVisibility(showOperate ? VISIBLE : GONE);
        if (closed) {
            paintCloseView.setImageResource(DrawableRes2.icon_paint_closed);
        } else {
            paintCloseView.setImageResource(DrawableRes2.icon_paint_open);
        }
    }

    /**
     * mutate keeps the tint from changing other drawables that share the resource's state. OR-ing
     * 0xff000000 forces full opacity, so 0x3366CC becomes 0xFF3366CC.
     */
    public void setPaintColor(int color) {
        Drawable drawable = getResources().getDrawable(DrawableRes2.color_corner);
        drawable = DrawableUtil.tint(drawable.mutate(), 0xff000000 | color);
        colorCornerView.setImageDrawable(drawable);
    }

    public void setPoster(String picUrl) {
        ImageLoaderManager.getInstance().getImageLoader().loadImage(picUrl, avatarView);
    }

    public void setShowForbidOperate(boolean show) {
        if(operateCloseView != null) {
            operateCloseView.setVisibility(show ? VISIBLE : GONE);
        }
    }

    public void setShowStarCount(boolean show) {
        ViewHelper.setVisibleAll(show, starGroup, starView, starCountView);
    }

    /**
     * Stored only; it takes effect on the next refreshState.
     */
    public void setShowStarViewForStudentView(boolean show) {
        showStarForStudent = show;
    }

    public void setShowVideo(boolean show) {
        this.showVideo = show;
        refreshState();
    }

    public void setStarCount(int starCount) {
        this.starCount = starCount;
        starCountView.setText(Integer.toString(starCount));
    }

    /**
     * The new view is removed from any old parent and the previous video is detached from this
     * tile before the swap. If avatarView is not in container, indexOfChild gives -1 and the video
     * goes in at index 0. setVideoSize(0, 0) sets centred match-parent params before adding.
     */
    @Override
    public void setUpVideoView(View view) {
        if (view == null) {
            return;
        }
        ViewParentUtil.removeFromParent(view);
        ViewParentUtil.removeFromParent(videoView);

        videoView = view;
        // the video sits right above the avatar
        int index = container.indexOfChild(avatarView);
        setVideoSize(0, 0);
        videoView.setOnClickListener(this);
        container.addView(videoView, ++index);
    }

    /**
     * A null user returns early and leaves the old name, avatar and visibilities on screen. A
     * non-teacher gets the nickname label and a visible star group before the refresh.
     */
    public void setUser(MemberInfo user) {
        this.user = user;
        if (user == null) {
            return;
        }
        setPoster(user.getAvatarUrl());

        if (!user.hasRole(2)) {
            userNameView.setText(user.getNickname());
            starGroup.setVisibility(VISIBLE);
        }
        refreshState();
    }

    public void setUserAvatar(String avatar) {
        ImageLoaderManager.getInstance().getImageLoader().loadImage(avatar, avatarView);
    }

    /**
     * Reloads the nickname from user each time, so user must not be null.
     */
    public void setUserNameVisibility(boolean visibility) {
        userNameView.setText(user.getNickname());
        ViewHelper.setVisible(visibility, userNameView);
    }

    public void setUserNickName(CharSequence nickName) {
        userNameView.setText(nickName);
    }

    public void setVideoViewVisible(boolean visible) {
        ViewHelper.setVisible(visible, videoView);
    }

    public ClassRoomUserView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public interface VideoFloatListener {
        void onVideoFloat(View videoView, MemberInfo user, double currentX, double currentY);
    }
}
