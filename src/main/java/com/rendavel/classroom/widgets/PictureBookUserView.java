/*
 * A classroom tile for one member in the picture-book room, inflated from a layout and updated
 * from JSON messages. createForUser builds it with a hidden SurfaceView as its video, applies
 * position and border style from the JSON, and adds it to the parent. updateFromJson later applies
 * the state carried by each message. The audio and video icons store their on/off state in the
 * view tag: null means open and Boolean.TRUE means closed. toggleAudio and toggleVideo flip that
 * state and report it to a MediaToggleListener. The position read from JSON is remembered so that
 * restoreLayoutParams can put the tile back.
 */
package com.rendavel.classroom.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;
import cn.cydevex.ui.ViewUtil;
import cn.cydevex.util.listener.SimpleAnimationListener;

import com.rendavel.classroom.R;
import com.rendavel.classroom.base.model.UserViewStyle;
import com.rendavel.classroom.listener.VideoViewManager;
import com.rendavel.classroom.userview.base.ClassRoomUserViewBase;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.utils.AndroidPlatformUtil;

import org.json.JSONObject;

public class PictureBookUserView extends ClassRoomUserViewBase implements VideoViewManager {

    /**
     * Set through setUpClickListener. While it is null, toggleAudio and toggleVideo do nothing at
     * all, not even change the icon.
     */
    private MediaToggleListener toggleListener;

    private MemberInfo user;

    FrameLayout infoContainer;
    TextView centerTipView;
    LinearLayout errorTipContainer;
    TextView errorTipView;
    PictureBookCircleView onlineDot;
    TextView userNameView;
    LinearLayout bottomBarContainer;
    ImageView videoOptionsView;
    ImageView audioOptionsView;
    TextView starCountView;
    ImageView starView;
    View offlineMaskView;
    ImageView sendStarAnimView;

    /**
     * These hold the last location read from JSON. They stay 0 until setLayoutParams(JSONObject)
     * sees a "location" object.
     */
    private int layoutWidth;
    private int layoutHeight;
    private int layoutLeft;
    private int layoutTop;
    /**
     * Created on the first playSendStarAnim call and reused for every later one.
     */
    private Animation sendStarAnimation;
    /**
     * Created lazily in setCrownVisible and added to this tile's parent, not to the tile itself,
     * so it can sit outside the tile's bounds.
     */
    private ImageView crownView;
    // The book the page shows on this tile (written from the picture-book room's calls): the pages
    // turned, whether it turns by itself, whether it is locked, and whether its text line is shown.
    private int bookPage;
    private boolean bookAutoPlay;
    private boolean bookLocked;

    public PictureBookUserView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public interface MediaToggleListener {
        void onMediaToggled(long uid, boolean mute);
    }

    /**
     * attachToRoot is false, so the caller decides where the tile goes. A null videoView is
     * ignored by setUpVideoView.
     */
    public static PictureBookUserView create(Context context, ViewGroup parent, View videoView) {
        LayoutInflater inflater = LayoutInflater.from(context);
        PictureBookUserView classroomUserView = (PictureBookUserView) inflater.inflate(
                R.layout.view_course_picture_book_user, parent, false);

        classroomUserView.setUpVideoView(videoView);
        return classroomUserView;
    }

    public static PictureBookUserView createForUser(ViewGroup parent,
                                                    MemberInfo member,
                                                    JSONObject data) {
        // Builds the tile in a fixed order. The user and hidden panels come first, then the video.
        // The layout params from "location" are set before the style and before the tile is added
        // to the parent.
        PictureBookUserView myView = create(parent.getContext(), parent, null);
        myView.setUser(member);
        myView.setShowAvatarView(false);
        myView.setShowInfoView(false);
        // The SurfaceView starts hidden and appears only when setVideoViewVisible(true) is called.
        SurfaceView videoView = new SurfaceView(parent.getContext());
        ViewUtil.setVisible(false, videoView);

        myView.setUpVideoView(videoView);
        myView.setLayoutParams(data);
        int cornerRadius = data.optInt("cornerRadius", AndroidPlatformUtil.dpToPx(10, parent.getContext()));
        // ORing with 0xFF000000 forces full opacity. For example, a JSON value of 0x00FF00 becomes
        // 0xFF00FF00. Without the key, a fixed default colour is used.
        int borderColor = data.has("borderColor") ?
                data.optInt("borderColor") | 0xFF000000
                : Color.parseColor("#2C9EEC");
        // A JSON value is used as raw pixels. Only the 2 dp default goes through dpToPx.
        int borderWidth = data.has("borderWidth") ? data.optInt("borderWidth") : AndroidPlatformUtil.dpToPx(2, parent.getContext());
        myView.setUserViewStyle(new UserViewStyle(
                borderColor,
                borderWidth,
                cornerRadius
        ));

        parent.addView(myView);
        return myView;
    }

    private void logDebug(String msg) {
        Log.e("===test===", msg);
    }

    /**
     * Teacher and non-teacher tiles differ only in the border colour resource and in whether the
     * crown shows. Both use a 2 dp width and a 10 dp radius, so this replaces any style
     * createForUser set from JSON.
     */
    private void updateBorder(boolean isTeacher) {
        ViewUtil.setVisible(isTeacher, crownView);
        int borderWidth = AndroidPlatformUtil.dpToPx(2, getContext());
        int cornerRadius = AndroidPlatformUtil.dpToPx(10, getContext());
        if (isTeacher) {
            setUserViewStyle(new UserViewStyle(
                    getResources().getColor(R.color.c_ffde00),
                    borderWidth,
                    cornerRadius
            ));
        } else {
            setUserViewStyle(new UserViewStyle(
                    getResources().getColor(R.color.c_2c9eec),
                    borderWidth,
                    cornerRadius
            ));
        }
    }

    private void updateBottomBar(JSONObject data) {
        // A message without the key shows the bar. It does not keep the bar's previous state.
        if (data.has("showBottomBar")) {
            setShowBottomBar(data.optBoolean("showBottomBar"));
        } else {
            setShowBottomBar(true);
        }
    }

    /**
     * If "location" is absent, nothing changes and the remembered values stay as they were.
     * Missing fields read as 0. For example, {"width":200,"height":150,"left":10,"top":20} gives a
     * 200x150 tile at margins (10, 20).
     */
    private void setLayoutParams(JSONObject data) {
        JSONObject locationJson = data.optJSONObject("location");
        if (locationJson == null) {
            return;
        }
        int width = locationJson.optInt("width");
        int height = locationJson.optInt("height");
        int left = locationJson.optInt("left");
        int top = locationJson.optInt("top");

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        layoutParams.leftMargin = left;
        layoutParams.topMargin = top;

        layoutWidth = width;
        layoutHeight = height;
        layoutLeft = left;
        layoutTop = top;
        setLayoutParams(layoutParams);
    }

    public boolean isVideoOpen() {
        // Video counts as open when its icon exists and carries no closed tag.
        return videoOptionsView != null && videoOptionsView.getTag() == null;
    }

    /**
     * Returns the star icon's centre in window coordinates. For example, a location of (100, 50)
     * and a size of 40x30 give (120, 65), because >> 1 halves the size.
     */
    public Point getStarPoint() {
        Point point = new Point();
        int[] location = new int[2];
        starView.getLocationInWindow(location);
        point.x = location[0] + (starView.getWidth() >> 1);
        point.y = location[1] + (starView.getHeight() >> 1);
        return point;
    }

    public MemberInfo getUser() {
        return user;
    }

    public void toggleAudio() {
        if (null == toggleListener) {
            return;
        }

        if (getUser() == null) {
            return;
        }

        // A null tag means audio is on now, so this tap closes it, reports mute = true, and shows
        // the closed icon. The else branch reverses all three.
        if (audioOptionsView.getTag() == null) {
            audioOptionsView.setTag(Boolean.TRUE);
            //关闭语音
            audioOptionsView.setImageResource(R.drawable.icon_picbook_audio_close);
            if (null != toggleListener) {
                toggleListener.onMediaToggled(getUser().getId(), true);
            }
        } else {
            //开启语音
            audioOptionsView.setImageResource(R.drawable.icon_picbook_audio_open);
            audioOptionsView.setTag(null);
            if (null != toggleListener) {
                toggleListener.onMediaToggled(getUser().getId(), false);
            }
        }
    }

    /**
     * Reports through the same onMediaToggled callback as toggleAudio: true when the video is
     * closed and false when it is reopened.
     */
    public void toggleVideo() {
        if (null == toggleListener) {
            return;
        }

        if (getUser() == null) {
            return;
        }

        if (videoOptionsView.getTag() == null) {
            videoOptionsView.setTag(Boolean.TRUE);
            videoOptionsView.setImageResource(R.drawable.icon_picbook_video_close);
            if (null != toggleListener) {
                toggleListener.onMediaToggled(getUser().getId(), true);
            }
        } else {
            videoOptionsView.setTag(null);
            videoOptionsView.setImageResource(R.drawable.icon_picbook_video_open);
            if (null != toggleListener) {
                toggleListener.onMediaToggled(getUser().getId(), false);
            }
        }
    }

    public void setOnlineColor(boolean isOnline) {
        // Picks one of two colour resources. It is applied as the dot's background colour.
        int colorId = isOnline ? R.color.c_6CEB61 : R.color.c_FF3332;
        onlineDot.setBackgroundColor(getResources().getColor(colorId));
    }

    /**
     * Reapplies the last JSON location. If none was ever read, the tile becomes 0x0 at (0, 0).
     */
    public void restoreLayoutParams() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(layoutWidth, layoutHeight);
        layoutParams.leftMargin = layoutLeft;
        layoutParams.topMargin = layoutTop;
        setLayoutParams(layoutParams);
    }

    /**
     * Works only once the tile has FrameLayout params, either from setLayoutParams(JSONObject) or
     * from being added to a FrameLayout. The crown is created and positioned only once, from the
     * margins at that moment, so later moves do not shift it.
     */
    public void setCrownVisible(boolean visible) {
        ViewGroup.LayoutParams parentParams = getLayoutParams();
        if (parentParams instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) parentParams;
            if (crownView == null) {
                crownView = new ImageView(getContext());
                FrameLayout.LayoutParams cornerParams =
                        new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                        );
                crownView.setImageResource(R.drawable.icon_picbook_new_crown);
                int dx = (int) getResources().getDimension(R.dimen.space_6);
                int dy = (int) getResources().getDimension(R.dimen.space_7);
                // The crown is offset up and to the left of the tile's top-left corner by the
                // space_6 and space_7 dimensions.
                cornerParams.leftMargin = layoutParams.leftMargin - dx;
                cornerParams.topMargin = layoutParams.topMargin - dy;
                crownView.setLayoutParams(cornerParams);
                ((ViewGroup) getParent()).addView(crownView);
            }
            // Also shows or hides the crown and switches between the teacher and non-teacher
            // border.
            updateBorder(visible);
        } else {
            logDebug("parent params invalid");
        }
    }

    public void setOfflineMaskVisible(boolean visible) {
        ViewUtil.setVisible(visible, offlineMaskView);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // All lookups happen here because the children exist only after inflation. The click
        // handlers below need audioOptionsView and videoOptionsView to be bound.
        infoContainer = findViewById(R.id.info_container);
        // avatarView is an inherited field. It must be bound before
        // setUpVideoView, which inserts the video next to it.
        avatarView = findViewById(R.id.imvAvatar);
        centerTipView = findViewById(R.id.tvCenterTip);
        onlineDot = findViewById(R.id.online_dot);
        userNameView = findViewById(R.id.tvUserName);
        videoOptionsView = findViewById(R.id.video_options);
        audioOptionsView = findViewById(R.id.audio_options);
        starCountView = findViewById(R.id.tvStarCount);
        offlineMaskView = findViewById(R.id.vOfflineMask);
        starView = findViewById(R.id.imvStar);
        sendStarAnimView = findViewById(R.id.send_star_count_anim);
        errorTipView = findViewById(R.id.tvErrorTip);
        errorTipContainer = findViewById(R.id.llErrorTipContainer);
        bottomBarContainer = findViewById(R.id.ll_bottom_bar_container);

        findViewById(R.id.audio_options).setOnClickListener(new View.OnClickListener() {
            @Override
            @AutoClick
            public void onClick(View v) {
                ClickTracker.trackClick(v);
                toggleAudio();
            }
        });

        findViewById(R.id.video_options).setOnClickListener(new View.OnClickListener() {
            @Override
            @AutoClick
            public void onClick(View v) {
                ClickTracker.trackClick(v);
                toggleVideo();
            }
        });

    }

    /**
     * 1 and 2 pick their own drawables. Any other count, such as 0, 3 or 7, shows the "three"
     * image.
     */
    public void playSendStarAnim(int cnt) {
        int id;
        if (cnt == 1) {
            id = R.drawable.picbook_send_star_one;
        } else if (cnt == 2) {
            id = R.drawable.picbook_send_star_two;
        } else {
            id = R.drawable.picbook_send_star_three;
        }
        sendStarAnimView.setImageResource(id);
        ViewUtil.setVisible(true, sendStarAnimView);
        // The end listener hides the image again, so each play leaves the view GONE when it
        // finishes.
        if (sendStarAnimation == null) {
            sendStarAnimation =
                    AnimationUtils.loadAnimation(getContext(), R.anim.picbook_send_star_translate);
            sendStarAnimation.setAnimationListener(new SimpleAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    ViewUtil.setVisible(false, sendStarAnimView);
                }
            });
        }
        sendStarAnimView.startAnimation(sendStarAnimation);
    }

    /**
     * Sets the tag and icon without calling the listener. Remote state can therefore be mirrored
     * without reporting it back.
     */
    public void setAudioState(boolean isOpen) {
        int iconId = isOpen ? R.drawable.icon_picbook_audio_open : R.drawable.icon_picbook_audio_close;
        if (audioOptionsView != null) {
            audioOptionsView.setTag(isOpen ? null : Boolean.TRUE);
            audioOptionsView.setImageResource(iconId);
        }
    }

    /**
     * Missing boolean keys read as false and a missing "starcn" reads as 0. A missing "tip"
     * becomes an empty string, which hides the tip.
     */
    public void updateFromJson(JSONObject data) {
        logDebug(data.toString());
        boolean showMask = data.optBoolean("showMask");
        boolean closeAudio = data.optBoolean("closeAudio");
        boolean showCrown = data.optBoolean("showCrown");
        boolean isOnline = data.optBoolean("online");
        boolean showVideoIcon = data.optBoolean("showVideoIcon");
        boolean showAudioIcon = data.optBoolean("showAudioIcon");
        String centerTips = data.optString("tip");
        int starCn = data.optInt("starcn");
        setVideoIconVisible(showVideoIcon);
        setAudioIconVisible(showAudioIcon);
        setOfflineMaskVisible(showMask);
        setAudioMuted(closeAudio);
        // Also rewrites the border style, overriding any border set from JSON at creation.
        setCrownVisible(showCrown);
        setOnlineColor(isOnline);
        // setCenterTips reads the bottom bar's visibility, so updateBottomBar applies this
        // message's value first.
        updateBottomBar(data);
        setCenterTips(centerTips);
        setStarCount(starCn);
    }

    public void setAudioIconVisible(boolean visible) {
        ViewUtil.setVisible(visible, audioOptionsView);
    }

    public void setCenterTips(String content) {
        boolean isEmpty = TextUtils.isEmpty(content);
        if (!isEmpty) {
            // A bottom margin of space_25 lifts the tip above a visible bottom bar. Otherwise it
            // sits space_5 from the bottom.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) centerTipView.getLayoutParams();
            if (bottomBarContainer.getVisibility() == View.VISIBLE) {
                params.bottomMargin = (int) getResources().getDimension(R.dimen.space_25);
            } else {
                params.bottomMargin = (int) getResources().getDimension(R.dimen.space_5);
            }

            centerTipView.setLayoutParams(params);
        }
        // The text is set even when it is empty, so the stale text is cleared as the tip is
        // hidden.
        centerTipView.setText(content);
        ViewUtil.setVisible(!isEmpty, centerTipView);
    }

    /** A turn back stops at the first page. */
    public void turnPage(boolean isPre) {
        // Turning forward has no upper bound. From page 0 a turn back stays at 0, and from page 3
        // it goes to 2.
        bookPage = isPre ? Math.max(0, bookPage - 1) : bookPage + 1;
    }

    public void setAutoPlay(boolean isAutoPlay) {
        bookAutoPlay = isAutoPlay;
    }

    public void setBookLocked(boolean isLocked) {
        bookLocked = isLocked;
    }

    /** The book's text line (the centre tip) is shown only while the book is, and has text. */
    public void setBookVisible(boolean visible) {
        ViewUtil.setVisible(visible && !TextUtils.isEmpty(centerTipView.getText()), centerTipView);
    }

    public void setErrorMessage(String message) {
        boolean isEmpty = TextUtils.isEmpty(message);
        // The message text is always written, but the container is shown only when the message is
        // not empty.
        errorTipView.setText(message);
        ViewUtil.setVisible(!isEmpty, errorTipContainer);
    }

    public void setShowBottomBar(boolean visible) {
        ViewUtil.setVisible(visible, bottomBarContainer);
    }

    public void setShowInfoView(boolean show) {
        ViewUtil.setVisible(show, infoContainer);
    }

    public void setStarCount(int starCount) {
        starCountView.setText(String.valueOf(starCount));
    }

    public void setUpClickListener(MediaToggleListener clickListener) {
        toggleListener = clickListener;
    }

    @Override
    public void setUpVideoView(View userView) {
        // The new view is detached from any parent and the old video is removed from this tile.
        // The new view is then made MATCH_PARENT and centred, and added just after avatarView so
        // it draws on top of the avatar. If avatarView is not a child, the index is -1 and the
        // video goes in at position 0.
        if (userView == null) {
            return;
        }

        if (userView.getParent() instanceof ViewGroup) {
            ((ViewGroup) userView.getParent()).removeView(userView);
        }
        if (videoView != null && videoView.getParent() instanceof ViewGroup) {
            ((ViewGroup) videoView.getParent()).removeView(videoView);
        }

        videoView = userView;
        FrameLayout.LayoutParams videoLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        videoLayoutParams.gravity = Gravity.CENTER;
        videoView.setLayoutParams(videoLayoutParams);


        int index = this.indexOfChild(avatarView);
        addView(videoView, index + 1);

        // Storing the tile as the video's tag lets code holding only the video view find its tile.
        userView.setTag(this);
    }

    /**
     * user must be non-null, because its avatar and name are read at once. The avatar goes through
     * the inherited setUserAvatar.
     */
    public void setUser(MemberInfo user) {
        this.user = user;
        setUserAvatar(user.getAvatar());
        userNameView.setText(user.getName());
    }

    public void setAudioMuted(boolean mute) {
    }

    public void setUserNameVisibility(boolean visible) {
        ViewUtil.setVisible(visible, userNameView);
    }

    public void setUserNickName(String nickName) {
        // Replaces the name set by setUser without changing the stored MemberInfo.
        userNameView.setText(nickName);
    }

    public void setVideoIconVisible(boolean visible) {
        ViewUtil.setVisible(visible, videoOptionsView);
    }

    @Override
    public void setVideoViewVisible(boolean visible) {
        // Keeps the icon's tag, its image and the video's visibility in step without notifying the
        // listener, so isVideoOpen reflects this state afterwards.
        videoOptionsView.setTag(visible ? null : Boolean.TRUE);
        int iconId = visible ?
                R.drawable.icon_picbook_video_open : R.drawable.icon_picbook_video_close;
        videoOptionsView.setImageResource(iconId);
        ViewUtil.setVisible(visible, videoView);
    }
}
