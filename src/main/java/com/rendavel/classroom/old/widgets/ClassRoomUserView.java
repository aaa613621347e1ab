package com.rendavel.classroom.old.widgets;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obvalia.account.image.MemberInfo;
import com.rendavel.classroom.model.NetWorkStatus;

/**
 * One member's card in the older classroom: the member's video (or a placeholder when it is off),
 * name, star count, a count-down line, and the member's room state (entered, online, in the
 * background, microphone, pen and paint colour). Its video can float over the white board.
 */
public class ClassRoomUserView extends FrameLayout {

    /** Told when the card's video is to float over the white board. */
    public interface OnVideoFloatListener {
        void showFloatingVideo(View userContainerView, MemberInfo user, double floatRatioX, double floatRatioY);
    }

    /** Told when the teacher asks to change the member's level. */
    public interface OnChangeLevelClick {
        void onChangeLevelClick(MemberInfo member);
    }

    private final FrameLayout videoContainer;
    private final TextView nameView;
    private final TextView starCountView;
    private final TextView countDownView;
    private final TextView stateView;
    private View videoView;
    private MemberInfo user;
    private OnVideoFloatListener videoFloatListener;
    private OnChangeLevelClick changeLevelClick;
    private int starCount;
    private boolean showVideo = true;
    private boolean entered;
    private boolean online;
    private boolean background;
    private boolean audioClosed;
    private boolean paintClosed;
    private int paintColor;
    private boolean singleTrialClass;
    private boolean showStarView;
    private NetWorkStatus networkStatus = NetWorkStatus.good;

    public ClassRoomUserView(Context context) {
        super(context);
        videoContainer = new FrameLayout(context);
        addView(videoContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        nameView = new TextView(context);
        addView(nameView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.START));
        starCountView = new TextView(context);
        starCountView.setVisibility(GONE);
        addView(starCountView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END));
        countDownView = new TextView(context);
        countDownView.setVisibility(GONE);
        addView(countDownView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
        stateView = new TextView(context);
        addView(stateView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.START));
    }

    /** A card showing the given video view. */
    public static ClassRoomUserView create(Context context, ViewGroup parent, View videoView) {
        ClassRoomUserView view = new ClassRoomUserView(context);
        view.setUpVideoView(videoView);
        return view;
    }

    public void setOnVideoFloatListener(OnVideoFloatListener listener) {
        this.videoFloatListener = listener;
    }

    public void setChangeLevelClick(OnChangeLevelClick click) {
        this.changeLevelClick = click;
    }

    public void setUser(MemberInfo user) {
        this.user = user;
        nameView.setText(user == null ? "" : user.displayName());
    }

    public MemberInfo getUser() {
        return user;
    }

    /** Whether the card is a teacher's (a member of role 2). */
    public boolean isTeacher() {
        return user != null && user.hasRole(2);
    }

    /** Puts the video view (taken from wherever it stood) into the card. */
    public void setUpVideoView(View view) {
        if (view == null) {
            return;
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        videoContainer.removeAllViews();
        videoView = view;
        videoContainer.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                Gravity.CENTER));
        videoView.setVisibility(showVideo ? VISIBLE : INVISIBLE);
    }

    public View getVideoView() {
        return videoView;
    }

    /** Scales the video inside the card to the given size, centred. */
    public void setVideoSize(int width, int height) {
        if (videoView != null && videoView.getParent() == videoContainer) {
            videoView.setLayoutParams(new LayoutParams(width, height, Gravity.CENTER));
        }
    }

    /** Floats the card's video over the white board where the room last put it. */
    public void startFloating() {
        if (videoFloatListener != null && videoView != null) {
            videoFloatListener.showFloatingVideo(videoView, user, 0, 0);
        }
    }

    /** The card was dragged out: its video floats. */
    public void moveToFloating() {
        startFloating();
    }

    /** A count-down is shown only over this device's own card while its video is off. */
    public boolean canShowCountDown() {
        return !showVideo;
    }

    public void showCountDown(String text, int textColorRes, int backgroundColorRes) {
        countDownView.setText(text);
        countDownView.setTextColor(ContextCompat.getColor(getContext(), textColorRes));
        countDownView.setBackgroundColor(ContextCompat.getColor(getContext(), backgroundColorRes));
        countDownView.setVisibility(VISIBLE);
    }

    public void hideCountDown() {
        countDownView.setVisibility(GONE);
    }

    public int getStarCount() {
        return starCount;
    }

    public void setStarCount(int starCount) {
        this.starCount = starCount;
        starCountView.setText(String.valueOf(starCount));
        starCountView.setVisibility(showStarView || starCount > 0 ? VISIBLE : GONE);
    }

    /** Pops the star count. */
    public void animateStarCount() {
        starCountView.setScaleX(1.5f);
        starCountView.setScaleY(1.5f);
        starCountView.animate().scaleX(1f).scaleY(1f).setDuration(300).start();
    }

    /** Where a star flying to this card starts, given the card container's offset. */
    public Point getStarStartPoint(int x, int y) {
        return new Point(x + getLeft() + starCountView.getLeft() + starCountView.getWidth() / 2,
                y + getTop() + starCountView.getTop() + starCountView.getHeight() / 2);
    }

    /** A single class taught by the parent build; a trial lesson. */
    public void setClassMode(boolean singleClass, boolean trial) {
        this.singleTrialClass = singleClass && trial;
        if (changeLevelClick != null && singleClass && !trial && user != null) {
            nameView.setOnLongClickListener(v -> {
                changeLevelClick.onChangeLevelClick(user);
                return true;
            });
        }
    }

    public void setShowStarViewForStudentView(boolean show) {
        showStarView = show;
        starCountView.setVisibility(show ? VISIBLE : GONE);
    }

    public void setCornerStyle(int radius, Drawable background) {
        setBackground(background);
        setClipToOutline(radius > 0);
    }

    public void setEntered(boolean entered) {
        this.entered = entered;
        refreshState();
    }

    public void setOnLine(boolean online) {
        this.online = online;
        refreshState();
    }

    public void setBackground(boolean background) {
        this.background = background;
        refreshState();
    }

    public boolean getShowVideo() {
        return showVideo;
    }

    public void setShowVideo(boolean show) {
        this.showVideo = show;
        if (videoView != null) {
            videoView.setVisibility(show ? VISIBLE : INVISIBLE);
        }
    }

    public void setAudioClosed(boolean closed) {
        this.audioClosed = closed;
        refreshState();
    }

    public void setPaintClosed(boolean closed) {
        this.paintClosed = closed;
        refreshState();
    }

    public void setPaintColor(int color) {
        this.paintColor = color;
        nameView.setTextColor(0xFF000000 | color);
    }

    public void setNetworkStatus(NetWorkStatus status) {
        this.networkStatus = status;
        refreshState();
    }

    /** One line of marks for the state: not entered, offline, away, muted, pen closed, weak network. */
    private void refreshState() {
        StringBuilder state = new StringBuilder();
        if (!entered) {
            state.append("…");
        } else if (!online) {
            state.append("○");
        }
        if (background) {
            state.append("☾");
        }
        if (audioClosed) {
            state.append("✕");
        }
        if (paintClosed) {
            state.append("✎̸");
        }
        if (networkStatus != NetWorkStatus.good) {
            state.append("!");
        }
        stateView.setText(state);
    }
}
