/*
 * Shows one classroom member as a tile with avatar, name, optional video, countdown, star count
 * and status badges, and recomputes most visibility in refreshViews from the user, the
 * entered/online/showVideo flags, the change-level switch and the app type. Callers build it with
 * create, which inflates the layout and then inserts the supplied video view above the avatar
 * inside the corner container. onFinishInflate has already looked up the child views by that
 * point. The flag setters store a value and call refreshViews, while the audio, paint, color,
 * countdown and network setters change their own badges directly. floatVideoView detaches the
 * video and hands it, with a screen center point, to the registered VideoFloatListener.
 */
package cn.obvalia.talk.ui.course.classroom;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cydevex.account.model.MemberInfo;
import cn.cydevex.ui.widget.CornerFrameLayout;
import cn.cydevex.util.LocaleUtil;
import cn.cydevex.util.image.DrawableUtil;
import cn.obvalia.talk.R;
import cn.obvalia.talk.model.AppConfig;
import cn.obvalia.talk.model.AppContext;
import cn.obvalia.talk.model.course.classroom.ClassRoomEngine;
import cn.obvalia.talk.ui.utils.AnimationUtil;

public class ClassRoomUserView extends FrameLayout implements View.OnClickListener {

    /**
     * Set by setUser and read by refreshViews, the badge setters and the change-level click
     * callback; refreshViews reads its role for the paint-corner rule.
     */
    private MemberInfo user;

    private CornerFrameLayout container;
    private FrameLayout outerContainer;
    private ImageView avatarView;
    private TextView userNameView;
    private TextView countDownView;
    private TextView centerTipView;
    private TextView starCountView;
    private View videoView;
    private View offlineMaskView;
    private View starLayout;
    private ImageView micSwitchView;
    private ImageView audioCloseView;
    private ImageView paintCloseView;
    private ImageView colorCornerView;
    private ImageView starView;
    private ImageView changeLevelView;
    private TextView networkStatusView;

    /**
     * entered affects only the center tip, online drives the offline mask and the paint badges,
     * and showVideo toggles the attached video view and the change-level badge.
     */
    private boolean entered;
    private boolean online;
    private boolean showVideo;

    private VideoFloatListener videoFloatListener;

    /**
     * Both offsets are set in initViews and subtracted in floatVideoView. For example, at 2 px per
     * dp with a 48 px status bar, videoOffsetY is 96 - 48 = 48 and videoOffsetX is 20.
     */
    private int videoOffsetY = 0;
    private int videoOffsetX = 0;
    /**
     * Read only by refreshViews, so a new value shows only after the next call that refreshes.
     */
    private boolean showStarViewForStudent = false;
    /**
     * Kept alongside the text in starCountView so getStarCount needs no parsing.
     */
    private int starCount;
    private boolean changeLevelEnabled;

    /**
     * Inflating with attachToRoot false leaves adding the view to the caller. Inflation runs
     * onFinishInflate, so container and avatarView exist before setUpVideoView inserts the video.
     */
    public static ClassRoomUserView create(Context context, ViewGroup parent, View videoView) {
        ClassRoomUserView userView = (ClassRoomUserView) LayoutInflater.from(context)
                .inflate(R.layout.view_course_class_room_user, parent, false);
        userView.setUpVideoView(videoView);
        return userView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    public View getVideoView() {
        return videoView;
    }

    public MemberInfo getUser() {
        return user;
    }

    /**
     * The refresh is skipped until a user has been set.
     */
    public void setEntered(boolean entered) {
        this.entered = entered;
        if (user != null) {
            refreshViews();
        }
    }

    /**
     * The name is set and the star group is shown only for users without role 2; for role-2 users
     * the name view keeps whatever text it had. The refresh that follows may hide the star group
     * again outside the teacher app.
     */
    public void setUser(MemberInfo user) {
        this.user = user;
        AppContext.imageLoader().load(user.getAvatarUrl(), avatarView);

        if (!user.hasRole(2)) {
            userNameView.setText(user.getName());
            starLayout.setVisibility(VISIBLE);
        }

        refreshViews();
    }

    /**
     * textColorId is a color resource id resolved through the resources, and bgResid is a
     * background resource id.
     */
    public void showCountDown(String count, int textColorId, int bgResid) {
        countDownView.setBackgroundResource(bgResid);
        countDownView.setTextColor(getContext().getResources().getColor(textColorId));
        countDownView.setVisibility(VISIBLE);
        countDownView.setText(count);
    }

    public void hideCountDown() {
        countDownView.setVisibility(GONE);
    }

    public void setOnLine(boolean online) {
        this.online = online;
        refreshViews();
    }

    /**
     * The icon is picked after the refresh, and newTip selects the red variant.
     */
    public void setChangeLevelEnabled(boolean enabled, boolean newTip) {
        this.changeLevelEnabled = enabled;
        refreshViews();
        if (newTip) {
            changeLevelView.setImageDrawable(getResources().getDrawable(R.drawable.customer_profile_red));
        } else {
            changeLevelView.setImageDrawable(getResources().getDrawable(R.drawable.customer_profile));
        }
    }

    public boolean getShowVideo() {
        return showVideo;
    }

    public void setShowVideo(boolean showVideo) {
        this.showVideo = showVideo;
        refreshViews();
    }

    /**
     * For a role-2 user in the teacher app, the mic-switch badge shows only on the local user's
     * own tile and only while closed. Otherwise the audio-closed badge shows for closed users
     * without role 2 in the teacher app. Each branch sets one badge and leaves the other as it
     * was.
     */
    public void setAudioClosed(boolean isClosed) {
        if (user.hasRole(2) && AppConfig.isTeacherApp()) {
            boolean shouldShowMicSwitch = user != null && AppContext.account().getUserId() == user.getId() && isClosed;
            micSwitchView.setVisibility(shouldShowMicSwitch ? VISIBLE : GONE);
        } else {
            boolean shouldShowAudioClose = isClosed && !user.hasRole(2) && AppConfig.isTeacherApp();
            audioCloseView.setVisibility(shouldShowAudioClose ? VISIBLE : GONE);
        }
    }

    /**
     * Visible only in the teacher app for an online user without role 2, with its icon following
     * isClosed even while hidden. online is read from the field, so call setOnLine first to get a
     * current result.
     */
    public void setPaintClosed(boolean isClosed) {
        boolean canPaint = !user.hasRole(2) && AppConfig.isTeacherApp() && online;
        paintCloseView.setVisibility(canPaint ? VISIBLE : GONE);
        if (isClosed) {
            paintCloseView.setImageResource(R.drawable.icon_paint_closed);
        } else {
            paintCloseView.setImageResource(R.drawable.icon_paint_open);
        }
    }

    public void setPaintColor(int color) {
        // mutate() gives this drawable its own state, so tinting it does not change other
        // drawables loaded from the same resource. For example, color 0x00336699 is applied as
        // 0xFF336699.
        Drawable drawable = getResources().getDrawable(R.drawable.color_corner);
        // force a fully opaque alpha channel
        drawable = DrawableUtil.tint(drawable.mutate(), 0xFF000000 | color);
        colorCornerView.setImageDrawable(drawable);
    }

    /**
     * The user is read inside onClick, so the listener gets the user current at click time rather
     * than at registration.
     */
    public void setChangeLevelClick(final OnChangeLevelClickListener listener) {
        changeLevelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onChangeLevel(user);
                }
            }
        });
    }

    /**
     * The video is placed just above the avatar in drawing order and fills the container, and its
     * clicks reach performClick on this tile. A null argument leaves the current video view in
     * place.
     */
    public void setUpVideoView(View videoView) {
        if (null != videoView) {
            this.videoView = videoView;
            int position = container.indexOfChild(avatarView);

            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            videoView.setOnClickListener(this);
            container.addView(videoView, position + 1, layoutParams);
        }
    }

    /**
     * Statuses other than these three, including null, leave the badge as it is.
     */
    public void setNetworkStatus(ClassRoomEngine.NetworkStatus status) {
        if (status == ClassRoomEngine.NetworkStatus.good) {
            networkStatusView.setVisibility(GONE);
        } else if (status == ClassRoomEngine.NetworkStatus.bad) {
            networkStatusView.setVisibility(VISIBLE);
            networkStatusView.setText(R.string.class_room_bad_network);
        } else if (status == ClassRoomEngine.NetworkStatus.lost) {
            networkStatusView.setVisibility(VISIBLE);
            networkStatusView.setText(R.string.class_room_network_lost);
        }
    }

    public interface OnChangeLevelClickListener {
        void onChangeLevel(MemberInfo user);
    }

    private void initViews() {
        // Offsets in pixels used by floatVideoView; see the field comment for a worked value.
        videoOffsetY = LocaleUtil.dpToPx(48.0F, getContext()) - LocaleUtil.getStatusBarHeight(getContext());
        videoOffsetX = LocaleUtil.dpToPx(10.0F, getContext());
        container = (CornerFrameLayout) findViewById(R.id.container);
        outerContainer = (FrameLayout) findViewById(R.id.outerContainer);
        avatarView = (ImageView) findViewById(R.id.imvAvatar);
        countDownView = (TextView) findViewById(R.id.tvCountDown);
        userNameView = (TextView) findViewById(R.id.tvUserName);
        centerTipView = (TextView) findViewById(R.id.tvCenterTip);
        starCountView = (TextView) findViewById(R.id.tvStarCount);
        offlineMaskView = findViewById(R.id.vOfflineMask);
        starLayout = findViewById(R.id.vgStar);
        micSwitchView = (ImageView) findViewById(R.id.imvMicSwitch);
        audioCloseView = (ImageView) findViewById(R.id.imvAudioClose);
        paintCloseView = (ImageView) findViewById(R.id.imvPaintClose);
        colorCornerView = (ImageView) findViewById(R.id.imvColorCorner);
        starView = (ImageView) findViewById(R.id.imvStar);
        changeLevelView = (ImageView) findViewById(R.id.imvChangeLevel);
        networkStatusView = (TextView) findViewById(R.id.tvNetworkStatus);
    }

    /**
     * A tile for the local user never shows the offline mask or the center tip, whatever online
     * says. The center tip also needs role 2, offline and entered.
     */
    private void refreshViews() {
        boolean isTeacher = user != null && user.hasRole(2);
        boolean isSelfUser = user != null && AppContext.account().getUserId() == user.getId();
        centerTipView.setVisibility(isTeacher && !online && !isSelfUser && entered ?
                VISIBLE : GONE);
        offlineMaskView.setVisibility(!online && !isSelfUser ?
                VISIBLE : GONE);
        userNameView.setVisibility(!isSelfUser && !isTeacher ? VISIBLE : GONE);
        if (videoView != null) {
            videoView.setVisibility(showVideo ? VISIBLE : GONE);
        }
        // && binds before ||, so the badge hides when change-level is disabled, or for the local
        // role-2 user while video shows. For example, enabled, local, role 2 and showVideo false
        // gives VISIBLE.
        changeLevelView.setVisibility(isSelfUser && showVideo && isTeacher || !changeLevelEnabled
                ? GONE : VISIBLE);
        boolean shouldShowPaintCorner = !user.hasRole(2) && online && AppConfig.isTeacherApp();
        colorCornerView.setVisibility(shouldShowPaintCorner ? VISIBLE : GONE);
        // Outside the teacher app the whole star group becomes a wrap-content corner badge with
        // the divider hidden, or is hidden entirely. Inside it only the star icon and count
        // toggle, and the group keeps the visibility setUser gave it.
        if (!AppConfig.isTeacherApp()) {
            if (showStarViewForStudent) {
                findViewById(R.id.viewDivider).setVisibility(GONE);
                starLayout.setVisibility(VISIBLE);
                starLayout.setBackgroundResource(R.drawable.bg_corner_rb_black_40);
                starLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            } else {
                starLayout.setVisibility(GONE);
            }
        } else {
            if (showStarViewForStudent) {
                starView.setVisibility(VISIBLE);
                starCountView.setVisibility(VISIBLE);
            } else {
                starView.setVisibility(GONE);
                starCountView.setVisibility(GONE);
            }
        }
    }

    public int getStarCount() {
        return starCount;
    }

    public void setStarCount(int count) {
        starCount = count;
        starCountView.setText(Integer.toString(count));
    }

    /**
     * Adds this view's left/top to the star icon's horizontal center and bottom, which are
     * relative to the icon's own parent. For example, a star spanning 20..60 with bottom 30, this
     * view at (100,200) and zero offsets gives (140,230).
     */
    public Point getStarLocation(int offsetX, int offsetY) {
        return new Point((starView.getLeft() + starView.getRight()) / 2 + getLeft() + offsetX, starView.getBottom() + getTop() + offsetY);
    }

    public ClassRoomUserView(Context context) {
        this(context, null);
    }

    public ClassRoomUserView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClassRoomUserView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ClassRoomUserView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Stores the flag without refreshing; it takes effect on the next refreshViews.
     */
    public void setShowStarViewForStudentView(boolean isLandscape) {
        showStarViewForStudent = isLandscape;
    }

    public void showStarAnimation() {
        AnimationUtil.startStarAnimation(getContext(), starView);
    }

    public interface VideoFloatListener {
        void onVideoFloat(View videoView, MemberInfo user, Point center);
    }

    public void setOnVideoFloatListener(VideoFloatListener videoFloatListener) {
        this.videoFloatListener = videoFloatListener;
    }

    /**
     * Returns false while no user is set.
     */
    public boolean isTeacher() {
        return user != null ? user.hasRole(2) : false;
    }

    /**
     * Role-2 users never float, and nothing happens without both a listener and a video view. The
     * view is removed and the field cleared, so a second call does nothing and refreshViews no
     * longer touches it. For example, the center for a 200x150 tile at screen (300,400) with
     * offsets (20,48) is (300-20+100, 400-48+75) = (380,427).
     */
    public void floatVideoView() {
        if (user != null && user.hasRole(2)) {
            return;
        }

        if (null != videoFloatListener) {
            if (null != videoView) {
                View floatView = videoView;
                container.removeView(videoView);
                videoView = null;
                int[] location = new int[2];
                this.getLocationOnScreen(location);
                videoFloatListener.onVideoFloat(floatView, user, new Point(location[0] - videoOffsetX + getWidth() / 2,
                        location[1] - videoOffsetY + getHeight() / 2));
            }
        }
    }

    /**
     * Takes effect only once inflation has set container. The radius goes on the inner container
     * and the background on the outer one.
     */
    public void setCornerBackground(int radius, Drawable bgDrawable) {
        if (container != null) {
            container.setCornerSize(radius);
            outerContainer.setBackgroundDrawable(bgDrawable);
        }
    }

    /**
     * Clicks on the video view arrive here and are re-dispatched as a click on the whole tile.
     */
    @Override
    public void onClick(View view) {
        performClick();
    }
}
