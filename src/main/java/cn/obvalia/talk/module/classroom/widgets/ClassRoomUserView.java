/*
 * A classroom user tile that shows avatar, name, stars, status tips and an optional video view,
 * driven by JSON user-state messages. applyUserState decides which masks, icons and tips are
 * visible from the online, video and permission flags. It starts a loading spinner for another
 * user's video until the first-frame RTC event arrives, and logs changes in the local user's video
 * visibility. A position in the state either animates an existing ClassRoomDragView to it, pulls
 * the video out through OnVideoFloatListener, or removes a floated video when the position is 0,0.
 * Touches can be redirected to an EventInterceptor, and the tile is registered on the event bus
 * only while attached.
 */
package cn.obvalia.talk.module.classroom.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;
import cn.obvalia.talk.module.classroom.classroom.AnimResources;
import cn.obvalia.talk.module.classroom.classroom.ColorResources;
import cn.obvalia.talk.module.classroom.classroom.DialogIds;
import cn.obvalia.talk.module.classroom.classroom.DialogLayouts;
import cn.obvalia.talk.module.classroom.classroom.DrawableResources;
import cn.obvalia.talk.module.classroom.rtc.event.RtcEventType;

import com.obvalia.utils.AndroidVersion;
import com.obvalia.utils.ChannelManager;
import com.obvalia.utils.EventMessage;

import events.bus.core.EventDispatcher;

import lib.base.image.tint.DrawableTint;
import lib.base.view.ViewHelper;
import lib.edu.classroom.effect.star.StarEffect;
import lib.edu.classroom.online.room.model.BoardLayout;
import lib.edu.classroom.online.room.model.LevelInfo;
import lib.edu.classroom.online.room.model.UserViewStyle;
import lib.edu.classroom.online.room.util.ViewUtils;
import lib.edu.classroom.online.room.widget.EventInterceptor;
import lib.edu.classroom.online.room.widget.VideoUserView;

import core.common.account.AccountManagerProvider;
import core.common.member.MemberInfo;
import core.common.log.ClassRoomLogger;
import core.common.log.JsonResult;

import org.json.JSONObject;

public class ClassRoomUserView extends BaseUserView
        implements View.OnClickListener, VideoUserView {

    private ImageView micSwitch;
    private ImageView audioCloseView;
    private ImageView paintCloseView;
    private ImageView operateCloseView;
    private ImageView starView;
    private ImageView changeLevelView;
    private TextView networkStatusText;
    private TextView autoOpenMsgText;
    private TextView countDownText;
    private TextView centerTipText;
    private TextView starCountText;
    private View offlineMask;
    private View starLayout;
    private TextView userNameText;
    private ImageView loadingView;
    /**
     * Set when applyUserState starts the spinner; nothing here resets it, so applyUserState starts
     * the spinner at most once per tile.
     */
    private boolean loadingAnimating;
    /**
     * Set by the first-frame event and not cleared here; once true, applyUserState no longer
     * starts the spinner.
     */
    private boolean firstFrameReceived;
    /**
     * Last video visibility logged for the local user, so reportVideoViewState logs only when it
     * changes.
     */
    private boolean videoVisibleReported;

    /**
     * Pixel geometry written by createFromConfig or setSavedLayout and reapplied by
     * restoreLayoutParams.
     */
    private int savedWidth;
    private int savedHeight;
    private int savedLeft;
    private int savedTop;

    public static class UserLayoutParams extends FrameLayout.LayoutParams {
        public UserLayoutParams(int width, int height) {
            super(width, height);
        }
    }

    public interface OnVideoFloatListener {
        void onFloatToCenter(ClassRoomUserView userView, View videoView,
                             MemberInfo user, int x, int y);

        void onFloatAt(ClassRoomUserView userView, View videoView,
                       MemberInfo user, double xRatio, double yRatio);
    }

    public interface OnChangeLevelListener {
        void onChangeLevel(MemberInfo user);
    }

    /**
     * Inflates without attaching; parent only supplies the layout params. setUserInfo dereferences
     * user, so it must be non-null, and a null videoView is ignored by setUpVideoView.
     */
    public static ClassRoomUserView create(Context context, MemberInfo user,
                                           ViewGroup parent, View videoView) {

        ClassRoomUserView userView = (ClassRoomUserView) LayoutInflater.from(context)
                .inflate(DialogLayouts.online_class_room_user_view, parent, false);
        userView.setUserInfo(user);
        userView.setUpVideoView(videoView);

        return userView;
    }

    /**
     * Builds a video-only tile from a config object and adds it to parent at childIndex before
     * styling it.
     */
    public static ClassRoomUserView createFromConfig(ViewGroup parent, MemberInfo user,
                                                     int childIndex, JSONObject config) {

        ClassRoomUserView userView = ClassRoomUserView.create(parent.getContext(), user,
                parent, null);
        //仅显示视频
        parent.addView(userView, childIndex);

        userView.setShowAvatarView(false);
        userView.setShowInfoView(false);
        // The SurfaceView starts hidden; applyUserState shows it once the video is open and the
        // user is online.
        SurfaceView surfaceView = new SurfaceView(parent.getContext());
        //default hide video view
        ViewHelper.setVisible(false, surfaceView);
        userView.setUpVideoView(surfaceView);

        // Without "location" the inflated layout params and zero saved geometry stay; a missing
        // key inside it reads as 0.
        JSONObject jsonLayout = config.optJSONObject("location");
        if (jsonLayout != null) {
            int w = jsonLayout.optInt("width");
            int h = jsonLayout.optInt("height");
            int left = jsonLayout.optInt("left");
            int top = jsonLayout.optInt("top");

            // Margins are added to the zero defaults, e.g. width 160, height 120, left 20, top 30
            // give a 160x120 tile at 20,30, which is also saved for restoreLayoutParams.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, h);
            lp.leftMargin += left;
            lp.topMargin += top;
            userView.savedWidth = w;
            userView.savedHeight = h;
            userView.savedLeft = left;
            userView.savedTop = top;
            userView.setLayoutParams(lp);
        }

        // The configured radius is used as pixels; the default is 10dp converted to pixels.
        int cornerRadius = config.optInt("cornerRadius",
                AndroidVersion.dpToPx(10.0F, parent.getContext()));
        int color;

        // The config color is RGB; ORing in 0xff000000 forces full opacity, e.g. 0x2C9EEC becomes
        // 0xFF2C9EEC.
        color = config.has("borderColor") ? (0xff000000 | config.optInt("borderColor")) :
                Color.parseColor("#2C9EEC");

        int borderWidth = config.has("borderWidth") ? config.optInt("borderWidth") :
                AndroidVersion.dpToPx(2.0F, parent.getContext());

        UserViewStyle userViewStyle = new UserViewStyle(color, borderWidth, cornerRadius);
        userView.setUserViewStyle(userViewStyle);

        return userView;
    }

    public ClassRoomUserView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClassRoomUserView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    private ObjectAnimator positionAnimator;

    /**
     * Logs only for the tile of the logged-in account, and only when visibility differs from the
     * last logged value; a null user counts as id 0. videoValid records whether a video view is
     * attached.
     */
    private void reportVideoViewState(boolean available) {
        long userId = getUserInfo() == null ? 0 : getUserInfo().getUserId();
        if (userId == ChannelManager.account().getUserId() && videoVisibleReported != available) {
            videoVisibleReported = available;
            JsonResult result = new JsonResult();
            result.put("userId", userId);
            result.put("videoVisible", available);
            result.put("videoValid", videoView != null);
            ClassRoomLogger.log("videoViewState", result);
        }
    }

    /**
     * Detaches listeners but keeps the animator object; any throwable is swallowed.
     */
    private void clearAnimator() {
        try {
            if (positionAnimator != null) {
                positionAnimator.removeAllListeners();
                positionAnimator.removeAllUpdateListeners();
            }
        } catch (Throwable ignore) {
        }
    }

    @SuppressLint("ObjectAnimatorBinding")
    private void animateToMargin(final ClassRoomDragView view, int x, int y) {
        if (view == null || view.getLayoutParams() == null) {
            return;
        }

        final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();

        if (lp.leftMargin == x && lp.topMargin == y) {
            return;
        }

        cancelPositionAnimation();

        PropertyValuesHolder px = PropertyValuesHolder.ofInt("leftMargin", lp.leftMargin, x);
        PropertyValuesHolder py = PropertyValuesHolder.ofInt("topMargin", lp.topMargin, y);
        positionAnimator = ObjectAnimator.ofPropertyValuesHolder(lp, px, py);
        // Each frame writes the animated values into lp and reapplies it, so the parent lays the
        // drag view out again at the new margins.
        positionAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int x = (int) animation.getAnimatedValue("leftMargin");
                int y = (int) animation.getAnimatedValue("topMargin");
                lp.leftMargin = x;
                lp.topMargin = y;
                view.setLayoutParams(lp);
            }
        });
        positionAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                // Cancel is routed to end so listeners are cleared on both paths.
                onAnimationEnd(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                clearAnimator();
            }
        });
        positionAnimator.setDuration(150);
        positionAnimator.start();
    }

    /**
     * Cancelling fires the end callback, which already clears listeners; calling clearAnimator
     * again is harmless.
     */
    private void cancelPositionAnimation() {
        try {
            if (positionAnimator != null) {
                if (positionAnimator.isStarted() || positionAnimator.isRunning()) {
                    positionAnimator.cancel();
                }
            }
            clearAnimator();
        } catch (Throwable ignore) {
        }
    }

    private boolean showVideo;
    private boolean autoPlayEnabled;
    private boolean draggable = true;
    private OnVideoFloatListener videoFloatListener;
    private EventInterceptor eventInterceptor;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Log.e("===test===userview", MotionEvent.actionToString(ev.getAction()));

        // When the interceptor claims the event, e.g. a drag view that holds a video, it gets the
        // whole event and this tile's children never see it.
        if (eventInterceptor != null && eventInterceptor.shouldInterceptTouch(ev)) {
            eventInterceptor.dispatchTouch(ev);
            return true;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    public boolean getShowVideo() {
        return showVideo;
    }

    /**
     * Center of the star icon in window coordinates; e.g. top-left 300,40 and size 24x24 give
     * 312,52.
     */
    public Point getStarPoint() {
        Point point = new Point();
        int[] starViewPoint = new int[2];
        starView.getLocationInWindow(starViewPoint);
        point.x = starViewPoint[0] + (starView.getWidth() >> 1);
        point.y = starViewPoint[1] + (starView.getHeight() >> 1);

        return point;
    }

    public boolean isDraggable() {
        return draggable;
    }

    /**
     * A null user is never operable. In the teacher app the logged-in user's own tile is operable;
     * otherwise the user must have power 2.
     */
    public boolean isOperable() {
        if (getUserInfo() == null) {
            return false;
        }

        if (ChannelManager.isTeacherApp() &&
                getUserInfo().getUserId() == AccountManagerProvider.instance().getUserId()) {
            return true;
        }

        return getUserInfo().hasPower(2);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with unregister in onDetachedFromWindow, so events arrive only while the tile is
        // attached.
        EventDispatcher.getDefault().register(this);
    }

    /**
     * Builds fresh params from the saved geometry, so gravity or other settings on the current
     * params are dropped.
     */
    public void restoreLayoutParams() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(savedWidth, savedHeight);
        lp.leftMargin += savedLeft;
        lp.topMargin += savedTop;
        setLayoutParams(lp);
    }

    public void setSavedLayout(int w, int h, int left, int top) {
        savedWidth = w;
        savedHeight = h;
        savedLeft = left;
        savedTop = top;
    }

    public void setAutoPlayEnabled(boolean autoPlayEnabled) {
        this.autoPlayEnabled = autoPlayEnabled;
    }

    /**
     * The video view uses this tile as its click listener; the tap is tracked and then re-sent as
     * a click on the tile itself.
     */
    @AutoClick
    @Override
    public void onClick(View v) {
        ClickTracker.track(v);
        this.performClick();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clearAnimator();
        EventDispatcher.getDefault().unregister(this);
    }

    /**
     * Called on the main thread by the event bus; only the message type is checked.
     */
    public void onEventMainThread(EventMessage eventMessage) {
        if (eventMessage == null) {
            return;
        }

        if (eventMessage.getType() == RtcEventType.ReceiveFirstFrameEvent) {
            firstFrameReceived = true;
            if (loadingView.getVisibility() == VISIBLE) {
                stopLoadingAnimation();
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        bindViews();
    }

    public void playStarEffect() {
        StarEffect.play(getContext(), starView);
    }

    /**
     * Runs only when draggable, with a user, listener, attached video and showVideo set. The video
     * is detached and the tile's center is passed in parent coordinates, e.g. leftMargin 100 and
     * width 200 give x = 200.
     */
    public void floatVideoAtCenter() {
        if (!isDraggable()) {
            return;
        }
        if (getUserInfo() != null && videoFloatListener != null && this.videoView != null && getShowVideo()) {
            View videoView = this.videoView;
            ViewUtils.removeFromParent(videoView);
            this.videoView = null;
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
            int x = lp.leftMargin + getWidth() / 2;
            int y = lp.topMargin + getHeight() / 2;
            videoFloatListener.onFloatToCenter(this, videoView, getUserInfo(), x, y);
        }
    }

    /**
     * Same hand-off as floatVideoAtCenter, but the board ratios go through unchanged and draggable
     * is not checked.
     */
    public void floatVideoAt(double x, double y) {
        if (getUserInfo() != null && videoFloatListener != null && this.videoView != null && getShowVideo()) {
            View videoView = this.videoView;
            ViewUtils.removeFromParent(videoView);
            this.videoView = null;
            videoFloatListener.onFloatAt(this, videoView, getUserInfo(), x, y);
        }
    }

    public void startLoadingAnimation() {
        ViewHelper.setVisible(true, loadingView);
        // Infinite rotation; the linear interpolator keeps the spin at a constant speed.
        Animation a = AnimationUtils.loadAnimation(getContext(), AnimResources.anim_rotate_left_infinite);
        a.setInterpolator(new LinearInterpolator());
        loadingView.startAnimation(a);
    }

    /**
     * A null listener leaves the icon clickable but doing nothing.
     */
    public void setChangeLevelClick(final OnChangeLevelListener listener) {
        changeLevelView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onChangeLevel(getUserInfo());
            }
        });
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public void setEventInterceptor(EventInterceptor eventInterceptor) {
        this.eventInterceptor = eventInterceptor;
    }

    public void setOnVideoFloatListener(OnVideoFloatListener listener) {
        videoFloatListener = listener;
    }

    public void setShowForbidOperate(boolean showForbidOperate) {
        if (operateCloseView != null) {
            operateCloseView.setVisibility(showForbidOperate ? VISIBLE : GONE);
        }
    }

    public void setShowInfoView(boolean showView) {
        ViewHelper.setVisible(showView, findViewById(DialogIds.info_container));
    }

    public void setShowStarCount(boolean showStar) {
        ViewHelper.setVisibleAll(showStar, starLayout, starView, starCountText);
    }

    public void setShowVideo(boolean showVideo) {
        this.showVideo = showVideo;
    }

    public void setStarCount(int starCount) {
        String count = Integer.toString(starCount);
        starCountText.setText(count);
    }

    /**
     * Null is ignored. The video fills the tile and is inserted just above the avatar. If the
     * avatar is not a child, indexOfChild gives -1, so the video goes to index 0.
     */
    @Override
    public void setUpVideoView(View videoView) {
        if (videoView == null) {
            return;
        }

        ViewUtils.removeFromParent(videoView);
        ViewUtils.removeFromParent(this.videoView);
        this.videoView = videoView;

        int growViewPosition = indexOfChild(avatarView);
        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(-1, -1);
        layoutParams.gravity = Gravity.CENTER;
        this.videoView.setLayoutParams(layoutParams);
        videoView.setOnClickListener(this);
        addView(videoView, growViewPosition + 1);
        videoView.setTag(this);
        ViewHelper.setVisible(true, this);
    }

    /**
     * user must be non-null. Name and star layout are shown only for users without power 2.
     */
    @Override
    public void setUserInfo(MemberInfo user) {
        super.setUserInfo(user);
        setUserAvatar(user.getAvatar());
        if (!user.hasPower(2)) {
            userNameText.setText(user.getName());
            starLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * Needs user info to be set, since the name is read without a null check.
     */
    public void setUserNameVisibility(boolean visibility) {
        userNameText.setText(getUserInfo().getName());
        ViewHelper.setVisible(visibility, userNameText);
    }

    public void setUserNickName(CharSequence charSequence) {
        userNameText.setText(charSequence);
    }

    public void stopLoadingAnimation() {
        loadingView.clearAnimation();
        ViewHelper.setVisible(false, loadingView);
    }

    public void applyUserState(JSONObject userState, ClassRoomDragView dragView,
                               BoardLayout layout, LevelInfo levelInfo,
                               boolean fullCmd) {

        if (userState == null) {
            return;
        }

        int color = userState.optInt("color");
        int starCount = userState.optInt("starcn");
        // Only videoStatus 1 counts as open; a missing or any other value means closed.
        boolean videoOpen = userState.optInt("videoStatus") == 1;
        boolean online = userState.optBoolean("online");
        userState.optBoolean("background");
        boolean closeMic = userState.optBoolean("closeAudio");
        boolean closePaint = userState.optBoolean("closePaintbrush");
        boolean showStar = !userState.optBoolean("hideStar");
        String noAccessMsg = userState.optString("errorMsg");
        String autoOpenMsg = userState.optString("autoOpenMsg");
        String tip = userState.optString("tip");
        String countDownTip = userState.optString("nextLessonTip");
        JSONObject jsonPosition = userState.optJSONObject("position");

        //offline mask..
        ViewHelper.setVisible(!online || !TextUtils.isEmpty(tip), offlineMask);
        ViewHelper.setVisible(videoOpen && online, videoView);
        showVideo = videoOpen && online;

        // True only when a user is set and it differs from the logged-in account.
        boolean isGuestUser = getUserInfo() != null && getUserInfo().getUserId() != ChannelManager
                .account().getUserId();

        // The spinner starts only for another user's visible video with autoplay on, before any
        // frame arrives, and only if it has not started yet.
        if (showVideo && isGuestUser && !loadingAnimating && !firstFrameReceived && autoPlayEnabled) {
            loadingAnimating = true;
            startLoadingAnimation();
        }

        reportVideoViewState(showVideo);

        // In the teacher app an operable tile shows the mic switch when audio is closed. A
        // non-operable tile shows the audio-closed icon and star layout instead. Outside the
        // teacher app all three are hidden.
        ViewHelper.setVisible(ChannelManager.isTeacherApp() && isOperable() && closeMic, micSwitch);

        ViewHelper.setVisible(ChannelManager.isTeacherApp() && !isOperable() && closeMic, audioCloseView);

        ViewHelper.setVisible(ChannelManager.isTeacherApp() && !isOperable() && online, starLayout);

        //屏蔽画画
        boolean closePaintShow = ChannelManager.isTeacherApp() && !isOperable() && online;

        if (closePaintShow) {
            if (closePaint) {
                paintCloseView.setImageResource(DrawableResources.online_class_icon_paint_closed);
            } else {
                paintCloseView.setImageResource(DrawableResources.online_class_icon_paint_open);
            }
            Drawable drawable = paintCloseView.getDrawable();
            paintCloseView.setImageDrawable(DrawableTint.tint(drawable.mutate(),
                    0xff000000 | color));
        }

        ViewHelper.setVisible(closePaintShow, paintCloseView);
        starCountText.setText(String.valueOf(starCount));
        ViewHelper.setVisible(showStar, starCountText);
        ViewHelper.setVisible(showStar, starView);
        autoOpenMsgText.setText(autoOpenMsg);
        ViewHelper.setVisible(!TextUtils.isEmpty(autoOpenMsg), autoOpenMsgText);
        networkStatusText.setText(noAccessMsg);
        ViewHelper.setVisible(!TextUtils.isEmpty(noAccessMsg), networkStatusText);
        countDownText.setText(countDownTip);
        // Fixed countdown colors are applied on every call, whether or not the tip is shown.
        countDownText.setBackgroundColor(getResources().getColor(ColorResources.c_ffefe5));
        countDownText.setTextColor(getResources().getColor(ColorResources.main_yellow));
        ViewHelper.setVisible(!TextUtils.isEmpty(countDownTip), countDownText);
        centerTipText.setText(tip);
        ViewHelper.setVisible(!TextUtils.isEmpty(tip), centerTipText);

        if (jsonPosition != null) {
            double x = jsonPosition.optDouble("x");
            double y = jsonPosition.optDouble("y");
            // x and y are ratios of the board layout. A position lacking x or y yields NaN from
            // optDouble, which never equals 0.0, so only an explicit 0,0 removes the floated
            // video.
            if (0.0 == x && 0.0 == y) {
                if (dragView != null) {
                    dragView.removeVideoView();
                }
            } else if (isOperable() && ChannelManager.isTeacherApp()) {
                // The teacher's own operable tile ignores incoming positions; this return also
                // skips the level update below.
                return;
            } else if (dragView != null && dragView.hasVideoView()) {
                // Inverts the drag view's getPositionX/Y. E.g. board 0,0 1000x600, ratios 0.5,0.5
                // and a drag view 80x120 give offset 40, px 460 and py 300 - 80 = 220.
                int offset = dragView.getWidth() >> 1;
                int px = (int) (layout.left + layout.width * x - offset);
                int py = (int) (layout.top + layout.height * y - (dragView.getHeight() - offset));
                animateToMargin(dragView, px, py);
            } else {
                // With no drag view holding a video, the video is pulled out through onFloatAt
                // using the raw ratios.
                floatVideoAt(x, y);
            }
        }

        // Level icon updates only for partial commands that carry level info. It shows only in the
        // teacher app for a non-operable tile with level above 0, and highlight picks the red
        // icon.
        if (!fullCmd && levelInfo != null) {
            boolean show = ChannelManager.isTeacherApp() && !isOperable() && levelInfo.level > 0;
            if (levelInfo.highlight) {
                changeLevelView.setImageDrawable(getResources().
                        getDrawable(DrawableResources.online_class_customer_profile_red));
            } else {
                changeLevelView.setImageDrawable(getResources().
                        getDrawable(DrawableResources.online_class_customer_profile));
            }

            ViewHelper.setVisible(show, changeLevelView);
        }
    }

    /**
     * avatarView and cartoonView are inherited fields. Runs from onFinishInflate, so create's
     * setUserInfo and setUpVideoView find these views bound.
     */
    private void bindViews() {
        avatarView = findViewById(DialogIds.imvAvatar);
        countDownText = findViewById(DialogIds.tvCountDown);
        userNameText = findViewById(DialogIds.tvUserName);
        centerTipText = findViewById(DialogIds.tvCenterTip);
        starCountText = findViewById(DialogIds.tvStarCount);
        offlineMask = findViewById(DialogIds.vOfflineMask);
        starLayout = findViewById(DialogIds.vgStar);
        micSwitch = findViewById(DialogIds.imvMicSwitch);
        audioCloseView = findViewById(DialogIds.imvAudioClose);
        paintCloseView = findViewById(DialogIds.imvPaintClose);
        operateCloseView = findViewById(DialogIds.imvOperateClose);
        starView = findViewById(DialogIds.imvStar);
        changeLevelView = findViewById(DialogIds.imvChangeLevel);
        networkStatusText = findViewById(DialogIds.tvNetworkStatus);
        autoOpenMsgText = findViewById(DialogIds.tvAutoOpenMsg);
        loadingView = findViewById(DialogIds.imvLoading);
        cartoonView = findViewById(DialogIds.cartoon);
    }

}
