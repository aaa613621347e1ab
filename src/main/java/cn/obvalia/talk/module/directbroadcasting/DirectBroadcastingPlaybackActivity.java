/*
 * Plays back a recorded live lesson: it asks for the lesson's playback info, plays its video
 * segments one after another in a SimpleMediaPlayer drawn on a SurfaceView, and drives the chat
 * replay, whiteboard and question pop-ups from the current play time. After onPrepared starts
 * playback, progressUpdater sets the seek bar every 500 ms, and each change reaches
 * onProgressChanged, which turns the seek bar value in seconds into an absolute time in
 * milliseconds and hands it to the message list, the whiteboard records and the question list. In
 * continuous mode the seek bar spans the summed durations of all segments; otherwise it spans only
 * the current segment and a "segment n of m" label is shown. When a segment completes, the next
 * one is started after a 1 s delay, and after the last one a finished state with a follow button
 * appears. The video container switches between a screen-fitted layout and a small draggable
 * window depending on whether the current whiteboard frame has an image.
 */
package cn.obvalia.talk.module.directbroadcasting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.cydevex.image.ImageLoader;
import cn.cydevex.module.account.UserInfo;
import cn.cydevex.ui.widget.LoadingDialog;
import cn.cydevex.ui.widget.XCActionSheet;
import cn.cydevex.util.DeviceUtil;
import cn.cydevex.util.Logger;
import cn.cydevex.util.SimpleMediaPlayer;
import cn.cydevex.util.ToastUtil;
import cn.cydevex.util.image.DrawableUtil;
import cn.weldalor.im.chat.ChatMessage;
import cn.weldalor.im.chat.ChatMessageType;
import cn.weldalor.im.share.ShareContent;
import cn.obvalia.talk.AppResources;
import cn.obvalia.talk.config.AppInstances;
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.directbroadcasting.api.LiveCastApi;
import cn.obvalia.talk.module.directbroadcasting.message.PlaybackMessageAdapter;
import cn.obvalia.talk.module.directbroadcasting.message.PlaybackMessageList;
import cn.obvalia.talk.module.directbroadcasting.message.PlaybackMessageListener;
import cn.obvalia.talk.module.directbroadcasting.model.LiveCast;
import cn.obvalia.talk.module.directbroadcasting.model.Question;
import cn.obvalia.talk.module.directbroadcasting.model.QuestionList;
import cn.obvalia.talk.module.directbroadcasting.model.WhiteBoardRecordList;
import cn.obvalia.talk.module.directbroadcasting.model.playback.PlaybackInfo;
import cn.obvalia.talk.module.directbroadcasting.model.playback.PlaybackInfoManager;
import cn.obvalia.talk.module.directbroadcasting.widget.DirectBroadcastingQuestionView;
import cn.obvalia.talk.module.directbroadcasting.widget.MemberNoticeView;
import cn.obvalia.talk.module.directbroadcasting.widget.SlidingView;
import cn.obvalia.talk.module.profile.follow.model.FollowManager;
import cn.obvalia.talk.utils.Analytics;
import cn.obvalia.talk.utils.navigation.PriceFormatter;
import cn.obvalia.talk.utils.share.ChatShareContent;
import cn.obvalia.talk.utils.share.LiveCastShareUtil;
import cn.obvalia.talk.utils.share.SharePanel;
import cn.obvalia.talk.utils.share.model.LiveCastShareInfo;
import cn.obvalia.talk.utils.voice.VoicePlayer;
import cn.obvalia.talk.utils.whiteboard.WhiteBoardImageView;
import cn.obvalia.talk.utils.whiteboard.model.WhiteBoardElement;
import cn.obvalia.talk.utils.whiteboard.model.WhiteBoardFrame;

import java.util.ArrayList;

/**
 * The activity is its own listener for the media player, seek bar, chat list scrolling, message
 * replay and playback-info callbacks, so all of these events meet in the shared fields below.
 */
public class DirectBroadcastingPlaybackActivity extends BaseActivity implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener,
        AbsListView.OnScrollListener,
        SeekBar.OnSeekBarChangeListener, PlaybackMessageListener, PlaybackInfoManager.OnPlaybackInfoListener {

    private SlidingView slidingView;
    /**
     * Whether the chat list is shown; flipped from the more menu and read there to pick the show
     * or hide label.
     */
    protected boolean showComments = true;
    private WhiteBoardImageView whiteBoardView;
    private ListView messageListView;
    private PlaybackMessageAdapter messageAdapter;
    /**
     * Replays chat messages up to the time passed to setPlayTime; it backs messageAdapter and also
     * reports member enter and leave events to this activity.
     */
    private PlaybackMessageList playbackController;
    /**
     * Looked up by absolute play time in milliseconds in updateWhiteBoard.
     */
    private WhiteBoardRecordList whiteBoardRecords;
    protected QuestionList questionListRequest;
    /**
     * True while the chat list was last left scrolled to its final item; recomputed whenever
     * scrolling stops, and while true every progress change scrolls to the newest message.
     */
    private boolean autoScrollToBottom = true;

    private SeekBar seekBar;
    private ImageView playOrPauseButton;
    private SurfaceView surfaceView;

    private ImageView videoMask;
    private ImageView loadingImage;
    private TextView titleView;
    private TextView segmentStatusView;
    private TextView currentDurationView;
    private TextView totalDurationView;
    private TextView statusView;
    private TextView followButton;
    private ViewGroup statusContainer;
    private ViewGroup videoContainer;
    private ImageView bottomMask;
    private ImageView topMask;
    private ImageView backButton;
    private ImageView moreButton;
    private ImageView closeButton;

    private SharePanel shareHelper;
    /**
     * Null until initPlayer runs and again after releasePlayer, so playUri recreates it on demand.
     */
    private SimpleMediaPlayer mediaPlayer;

    private LiveCast roomInfo;
    /**
     * Defaults to 0 when the launch intent carries no lesson id.
     */
    private long lessonId;

    private PlaybackInfo playbackInfo;
    /**
     * Stays -1 until startPlay records the first segment.
     */
    private int currentSegmentIndex = -1;

    private Handler handler = new Handler();
    /**
     * Each tick writes the elapsed seconds from updateProgress into the seek bar, which fires
     * onProgressChanged with fromUser false, then reschedules itself. It is removed while the user
     * drags, on completion, at the finished state and on destroy.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            seekBar.setProgress(updateProgress(0));
            handler.postDelayed(progressUpdater, 500);
        }
    };

    private PlaybackInfoManager liveDataManager;
    private FollowManager followManager;
    /**
     * True only after the user pauses through togglePlayPause; startPlayback, switchSegment and
     * onCompletion clear it.
     */
    private boolean paused = false;

    /**
     * Top-left margins in pixels of the small video window; fitVideoToScreen resets them to 20 dp
     * and 50 dp, and drags move them.
     */
    private int videoOffsetX = 0;
    private int videoOffsetY = 0;
    private SurfaceHolder surfaceHolder;
    /**
     * While true, the touch listener on the video container ignores drags.
     */
    private boolean fullScreen = true;
    /**
     * Seconds into the target segment chosen by the last drag release; used at once for a seek
     * within the same segment, or later in onPrepared after a segment switch.
     */
    private int dragSeekBase = 0;
    /**
     * Set when a drag lands in another segment so that onPrepared performs the deferred seek once
     * the new source is ready.
     */
    private boolean seekPending = false;
    /**
     * Cached after the first successful fetch so later shares skip the network request.
     */
    private ShareContent shareContent;
    private DirectBroadcastingQuestionView questionView;
    /**
     * Last whiteboard frame drawn; resetting it to null forces the next updateWhiteBoard call to
     * redraw and relayout.
     */
    private WhiteBoardFrame currentFrame;

    /**
     * The extra keys "RoomInfo" and "lesson_id" are read back in initData, so both sides must use
     * the same names.
     */
    public static void start(Activity activity, LiveCast liveCast, long lessonId) {
        Intent intent = new Intent(activity, DirectBroadcastingPlaybackActivity.class);
        intent.putExtra("RoomInfo", liveCast);
        intent.putExtra("lesson_id", lessonId);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return AppResources.LayoutRes.activity_direct_broadcasting_playback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Keeps the display awake while this window is visible, because the video plays without
        // any touch input.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        // Stops any voice clip playing through the shared VoicePlayer so it doesn't overlap the
        // video sound.
        VoicePlayer.getInstance().stop();

        Analytics.EventTracker.onEvent(this, "live_playback", "页面进入");
        // Both lists stay null when initData returned early for a missing room, hence the guards.
        if (playbackController != null) {
            playbackController.load();
        }
        if (whiteBoardRecords != null) {
            whiteBoardRecords.load();
        }
    }

    /**
     * Returns false when no room was passed, before the player or any list is created. Otherwise
     * it creates the player, requests the playback info asynchronously (answered in
     * onPlaybackInfoLoaded or onPlaybackInfoFailed) and builds the message, whiteboard and
     * question sources keyed by room and lesson.
     */
    @Override
    protected boolean initData() {
        Intent intent = getIntent();
        roomInfo = (LiveCast) intent.getSerializableExtra("RoomInfo");
        lessonId = intent.getLongExtra("lesson_id", 0);

        if (roomInfo == null) {
            return false;
        }

        showComments = true;
        initPlayer();

        liveDataManager = AppInstances.getPlaybackInfoManager();
        liveDataManager.requestPlaybackInfo(roomInfo.getOwnerId(), roomInfo.getRoomId(), lessonId, this);
        followManager = AppInstances.getFollowManager();
        whiteBoardRecords = new WhiteBoardRecordList(roomInfo.getRoomId(), lessonId);

        playbackController = new PlaybackMessageList(roomInfo.getRoomId(), lessonId,
                roomInfo.getOwnerId(),
                roomInfo.getOwner());
        // Positions the message replay at time zero before the first progress tick arrives.
        playbackController.setPlayTime(0);
        messageAdapter = new PlaybackMessageAdapter(this, playbackController, roomInfo
                .getOwnerId(), roomInfo.getOwner());

        questionListRequest = new QuestionList("/ugc/livecast/question/list/answer", roomInfo.getRoomId(), true);
        return true;
    }

    @Override
    protected void getViews() {
        slidingView = (SlidingView) findViewById(AppResources.IdRes.svMessage);
        bottomMask = (ImageView) findViewById(AppResources.IdRes.imvBottomMask);
        topMask = (ImageView) findViewById(AppResources.IdRes.imvTopMask);

        closeButton = (ImageView) findViewById(AppResources.IdRes.imvClose);
        playOrPauseButton = (ImageView) findViewById(AppResources.IdRes.imvPlayOrPause);
        moreButton = (ImageView) findViewById(AppResources.IdRes.imvMore);

        seekBar = (SeekBar) findViewById(AppResources.IdRes.seekBar);

        videoContainer = (ViewGroup) findViewById(AppResources.IdRes.videoContainer);
        surfaceView = (SurfaceView) findViewById(AppResources.IdRes.surfaceView);
        videoMask = (ImageView) findViewById(AppResources.IdRes.imvVideoMask);
        loadingImage = (ImageView) findViewById(AppResources.IdRes.imvLoading);

        titleView = (TextView) findViewById(AppResources.IdRes.tvTitle);
        segmentStatusView = (TextView) findViewById(AppResources.IdRes.tvSegmentStatus);
        totalDurationView = (TextView) findViewById(AppResources.IdRes.tvDurationTotal);
        currentDurationView = (TextView) findViewById(AppResources.IdRes.tvDurationCurrent);
        followButton = (TextView) findViewById(AppResources.IdRes.tvFollow);
        statusContainer = (ViewGroup) findViewById(AppResources.IdRes.vgStatus);
        statusView = (TextView) findViewById(AppResources.IdRes.tvStatus);
        shareHelper = new SharePanel(this, SharePanel.ShareType.kImage);

        questionView = (DirectBroadcastingQuestionView) findViewById(AppResources.IdRes.qvQuestion);
        messageListView = (ListView) findViewById(AppResources.IdRes.lvMessage);
        whiteBoardView = (WhiteBoardImageView) findViewById(AppResources.IdRes.imvWhiteBoard);
        backButton = (ImageView) findViewById(AppResources.IdRes.imvBack);
    }

    @Override
    protected void initViews() {
        backButton.setImageDrawable(DrawableUtil.getDrawable(this, AppResources.DrawableRes.white_board_bg_v));
        topMask.setImageDrawable(DrawableUtil.getDrawable(this, AppResources.MipmapRes.direct_broadcast_text_mask_top));
        bottomMask.setImageDrawable(DrawableUtil.getDrawable(this, AppResources.MipmapRes.direct_broadcast_text_mask_down));
        videoMask.setImageDrawable(DrawableUtil.getDrawable(this,
                AppResources.MipmapRes.direct_broadcasting_player_bg));

        // The spinner keeps rotating until onPrepared hides it.
        showLoading();

        // The holder is kept so a player created later in initPlayer can attach to an already
        // existing surface, and the display is detached when the surface is destroyed so the
        // player stops drawing to it.
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceHolder = holder;
                if (mediaPlayer != null) {
                    mediaPlayer.setDisplay(surfaceHolder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceHolder = null;
                if (mediaPlayer != null) {
                    mediaPlayer.setDisplay(null);
                }
            }
        });

        titleView.setText(roomInfo.getTitle());
        segmentStatusView.setVisibility(View.INVISIBLE);
        whiteBoardView.configure(false, false);
        messageListView.setAdapter(messageAdapter);
        messageListView.setDrawingCacheEnabled(false);
        setCommentVisible(showComments);
        // Loads the questions that onProgressChanged later looks up by play time.
        questionListRequest.load();
    }

    /**
     * Logs a show or hide analytics event and toggles the chat list. GONE frees its layout space,
     * and because initViews also calls this, one event is logged at startup as well.
     */
    private void setCommentVisible(boolean isVisible) {
        if (isVisible) {
            Analytics.EventTracker.onEvent(this, "live_playback", "点击显示聊天");
        } else {
            Analytics.EventTracker.onEvent(this, "live_playback", "点击隐藏聊天");
        }
        messageListView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * The player is released first, and all pending handler work is dropped so that no progress
     * tick or delayed segment start runs afterwards.
     */
    @Override
    protected void onDestroy() {
        releasePlayer();
        // Passing null removes every pending runnable on this handler, including the delayed
        // startPlay posted by switchSegment and playNextSegment, which would otherwise call
        // initPlayer and build a new player.
        handler.removeCallbacksAndMessages(null);
        if (playbackController != null) {
            playbackController.release();
            playbackController.setListener(null);
        }
        super.onDestroy();
    }

    /**
     * Builds a vertically centred notice for a joining member and slides it in, passing the
     * notice's own width for the slide; the false flag marks it as an enter, while onMemberLeave
     * passes true.
     */
    @Override
    public void onMemberEnter(UserInfo user, ChatMessage message) {
        MemberNoticeView memberView = new MemberNoticeView(this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        memberView.setLayoutParams(lp);
        memberView.setMember(user, message.getContent(), false);
        slidingView.slideIn(memberView, memberView.getViewWidth());
    }

    /**
     * Same notice as onMemberEnter, but the true flag marks the member as leaving.
     */
    @Override
    public void onMemberLeave(UserInfo user, ChatMessage message) {
        MemberNoticeView memberView = new MemberNoticeView(this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        memberView.setLayoutParams(lp);
        memberView.setMember(user, message.getContent(), true);
        slidingView.slideIn(memberView, memberView.getViewWidth());
    }

    @Override
    protected void registerListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        playOrPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayPause();
            }
        });

        // These registrations use playbackController, which only exists after initData succeeded.
        playbackController.setListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        messageListView.setOnScrollListener(this);

        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On success the button is refreshed without touching its visibility, so it
                // becomes disabled and shows the followed label; on failure the server message is
                // shown.
                followManager.follow(roomInfo.getOwnerId(), new FollowManager.OnFollowListener() {
                    @Override
                    public void onFollowSuccess(long memberId, boolean success) {
                        updateFollowButton(false);
                    }

                    @Override
                    public void onFollowFailed(long memberId, boolean success, String errMsg) {
                        ToastUtil.show(errMsg);
                    }
                });
            }
        });

        // Builds a three-item action sheet (details, show or hide chat, share) that is 178 dp wide
        // and anchored to the bottom right, 50 dp above the bottom edge and 10 dp from the right
        // edge.
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final LiveCast liveCast = roomInfo;
                ArrayList<String> actions = new ArrayList<>();
                final String status = getString(AppResources.StringRes.direct_broadcasting_view_detail);
                // The toggle label reflects the current state: while chat is visible the item
                // offers hiding it.
                String hideComment = showComments ?
                        getString(AppResources.StringRes.direct_broadcasting_hide_comment) :
                        getString(AppResources.StringRes.direct_broadcasting_show_comment);
                final String share = getString(AppResources.StringRes.direct_broadcasting_share);

                actions.add(status);
                actions.add(hideComment);
                actions.add(share);

                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        DeviceUtil.dpToPx(178, DirectBroadcastingPlaybackActivity.this),
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                lp.bottomMargin = DeviceUtil.dpToPx(50, DirectBroadcastingPlaybackActivity.this);
                lp.rightMargin = DeviceUtil.dpToPx(10, DirectBroadcastingPlaybackActivity.this);
                XCActionSheet.show(DirectBroadcastingPlaybackActivity.this, actions,
                        true, new XCActionSheet.OnActionClickListener() {
                            @Override
                            public void onActionClick(String item) {
                                // Items are matched by their label text; the chat toggle is
                                // compared against both possible labels, so whichever one was
                                // shown is handled.
                                if (item.equals(share)) {
                                    Analytics.EventTracker.onEvent(DirectBroadcastingPlaybackActivity.this, "live_playback",
                                            "点击分享");
                                    prepareAndShare();
                                } else if (item.equals(status)) {
                                    Analytics.EventTracker.onEvent(DirectBroadcastingPlaybackActivity.this, "live_playback",
                                            "查看详情点击");
                                    DirectBroadcastingDetailActivity.start(DirectBroadcastingPlaybackActivity.this,
                                            liveCast, true);
                                } else if (item.equals(getString(AppResources.StringRes.direct_broadcasting_hide_comment))) {
                                    showComments = false;
                                    setCommentVisible(showComments);
                                } else if (item.equals(getString(AppResources.StringRes.direct_broadcasting_show_comment))) {
                                    showComments = true;
                                    setCommentVisible(showComments);
                                }
                            }
                        }, lp);

            }
        });

        // Lets the user drag the small video window; in the fitted layout it returns false so
        // touches pass through to other views.
        videoContainer.setOnTouchListener(new View.OnTouchListener() {
            float downX = 0;
            float downY = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (fullScreen) {
                    return false;
                }

                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        float moveX = event.getRawX() - downX;
                        float moveY = event.getRawY() - downY;

                        // Moves only after the finger travels more than 10 px on either axis from
                        // the last anchor, then re-anchors. For example, down at (100, 200) and a
                        // move to (105, 215) shifts the window by (5, 15) and makes (105, 215) the
                        // new anchor. The compound assignments truncate the float deltas into the
                        // int offsets.
                        if (Math.abs(moveX) > 10 || Math.abs(moveY) > 10) {
                            videoOffsetY += moveY;
                            videoOffsetX += moveX;
                            showSmallVideo();
                            downX = event.getRawX();
                            downY = event.getRawY();
                        }
                        break;
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getRawX();
                        downY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        Analytics.EventTracker.onEvent(DirectBroadcastingPlaybackActivity.this, "live_playback",
                                "拖动老师头像一次");
                        break;
                }
                // Consuming every event keeps MOVE and UP events coming to this view for the rest
                // of the gesture.
                return true;
            }
        });
    }

    /**
     * Picks the frame for the given time in milliseconds. With no previous frame, or when the
     * image URL changes, the layout switches: an empty URL fits the video to the screen, while any
     * other URL shrinks the video and loads the image into the whiteboard. If no frame exists for
     * the time, the video is fitted and the board cleared. currentFrame is then updated for the
     * next call.
     */
    private void updateWhiteBoard(long currentTime) {
        WhiteBoardFrame frame = whiteBoardRecords.getFrame(currentTime);

        if (frame != null) {
            if (currentFrame == null) {
                if (TextUtils.isEmpty(frame.getImageUrl())) {
                    // 白板为空,视频全屏显示
                    fitVideoToScreen();
                } else {
                    showSmallVideo();
                    AppInstances.getImageLoader().loadImage(frame.getImageUrl(), whiteBoardView);
                }
            } else {
                // An equal frame needs no redraw, so repeated progress ticks inside the same frame
                // return here.
                if (frame.equals(currentFrame)) {
                    return;
                }

                // Only an image change alters the layout or reloads the image; the same image with
                // other elements skips straight to the element redraw below.
                if (!frame.getImageUrl().equals(currentFrame.getImageUrl())) {
                    if (TextUtils.isEmpty(frame.getImageUrl())) {
                        // 白板为空,视频全屏显示
                        fitVideoToScreen();
                    } else {
                        showSmallVideo();
                        AppInstances.getImageLoader().loadImage(frame.getImageUrl(), whiteBoardView);
                    }
                }
            }

            // Every frame change is redrawn from scratch: the board is cleared and reset, then its
            // page info and all of its elements are applied.
            whiteBoardView.clear();
            whiteBoardView.reset();
            whiteBoardView.setPageInfo(frame.getPageInfo(), true);

            for (WhiteBoardElement element : frame.getElements()) {
                whiteBoardView.addElement(element);
            }
        } else {
            fitVideoToScreen();
            whiteBoardView.clear();
            whiteBoardView.reset();
        }
        currentFrame = frame;
    }

    private void scrollMessageList(int pos, int offset) {
        if (messageListView != null) {
            // Puts item pos at offset pixels from the top of the list.
            messageListView.setSelectionFromTop(pos, offset);
        }
    }

    /**
     * A null info or one without segments closes the screen. Otherwise segment 0 starts; in
     * continuous mode the seek bar maximum becomes the total duration of all segments in seconds,
     * while in segment mode the segment label is shown only when there is more than one segment
     * and the maximum is set per segment in onPrepared.
     */
    @Override
    public void onPlaybackInfoLoaded(PlaybackInfo playbackInfo) {
        this.playbackInfo = playbackInfo;

        if (this.playbackInfo == null || this.playbackInfo.getSegmentCount() == 0) {
            finish();
            return;
        }

        seekPending = false;
        startPlay(0);

        if (this.playbackInfo.isContinuous()) {
            seekBar.setMax(this.playbackInfo.getTotalDuration());
        } else {
            int visibility = playbackInfo.getSegmentCount() > 1 ? View.VISIBLE : View.GONE;
            segmentStatusView.setVisibility(visibility);
        }
    }

    @Override
    public void onPlaybackInfoFailed(long roomId, String msg) {
        ToastUtil.show(msg);
        finish();
    }

    /**
     * Converts a seek bar value in seconds into an absolute play time in milliseconds and pushes
     * it to the messages, the whiteboard and the questions. In segment mode, playTime = segment
     * start × 1000 + progress × 1000. In continuous mode, progress spans all segments, so the time
     * is the segment start plus progress minus the durations of the earlier segments. Ticks from
     * the timer keep the current segment, while user drags search for the segment that holds the
     * progress value.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (playbackInfo == null) {
            return;
        }

        int index = currentSegmentIndex;
        if (index >= playbackInfo.getSegmentCount()) {
            return;
        }

        // For a drag, the whiteboard is forced to redraw and the time labels show the dragged
        // value; the player itself only seeks on release in onStopTrackingTouch.
        if (fromUser) {
            currentFrame = null;
            updateProgress(progress);
            if (playbackInfo.isContinuous()) {
                int totalSeconds = 0;
                // Finds the first segment whose cumulative end passes progress. With durations 60,
                // 90 and 30, a progress of 100 stops at index 1, because 60 is not greater than
                // 100 but 150 is.
                for (index = 0; index < playbackInfo.getSegmentCount(); ++index) {
                    totalSeconds += playbackInfo.getSegmentDuration(index);
                    if (totalSeconds > progress) {
                        break;
                    }
                }
                // A progress value at or beyond the summed durations is clamped to the last
                // segment.
                if (index >= playbackInfo.getSegmentCount()) {
                    index = playbackInfo.getSegmentCount() - 1;
                }
            }
        }

        long playTime = playbackInfo.getSegmentStartTime(index) * 1000L;

        if (playbackInfo.isContinuous()) {
            // Sums the durations before the chosen segment. In the example above that sum is 60,
            // so playTime = start of segment 1 × 1000 + 40000.
            int currentSegStart = 0;
            for (int i = 0; i < index; ++i) {
                currentSegStart += playbackInfo.getSegmentDuration(i);
            }
            playTime += (progress - currentSegStart) * 1000;
        } else {
            playTime += progress * 1000;
        }
        playbackController.setPlayTime(playTime);
        updateWhiteBoard(playTime);

        // Follows the newest message only while the user hasn't scrolled away from the bottom.
        if (autoScrollToBottom) {
            scrollMessageList(messageAdapter.getCount() - 1, 0);
        }

        // Shows the question returned for this time and schedules its hiding after its own length
        // in seconds; a question from 30 to 45 is hidden after 15000 ms.
        Question item = questionListRequest.getQuestionAt(playTime);
        if (item != null) {
            questionView.setQuestionId(item.getId());
            questionView.showQuestion(AppInstances.getProfileManager().getMember(item.getAskerId()), item.getContent(), false);
            questionView.postDelayed(hideQuestionRunnable, (item.getEndTime() - item.getStartTime()) * 1000L);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the ticks during a drag so they don't overwrite the thumb position.
        handler.removeCallbacks(progressUpdater);
    }

    /**
     * In segment mode it seeks within the current segment and resumes ticking. In continuous mode
     * it finds the segment holding the release position and the offset inside it: the same segment
     * is sought directly, while another segment is switched to with the seek deferred to
     * onPrepared, where startPlayback restarts the ticks.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        Analytics.EventTracker.onEvent(this, "live_playback", "进度拖动");
        if (playbackInfo == null) {
            return;
        }

        if (playbackInfo.isContinuous()) {
            int progress = seekBar.getProgress();
            int segEnd = 0;
            int currentSegStart = 0;
            int index = 0;

            // segEnd includes the segment being tested, and currentSegStart only the ones before
            // it. With durations 60, 90 and 30 and a release at 100, the loop stops at index 1
            // with currentSegStart 60, so dragSeekBase is 40.
            for (; index < playbackInfo.getSegmentCount(); ++index) {
                segEnd += playbackInfo.getSegmentDuration(index);
                if (segEnd > progress) {
                    break;
                }
                currentSegStart += playbackInfo.getSegmentDuration(index);
            }

            // Past the end, the loop exits with index equal to the count and currentSegStart
            // covering all segments. Clamping to the last segment and subtracting its duration
            // restores that segment's start: a release at 180 gives index 2, start 150 and
            // dragSeekBase 30.
            if (index >= playbackInfo.getSegmentCount()) {
                index = playbackInfo.getSegmentCount() - 1;
                currentSegStart -= playbackInfo.getSegmentDuration(index);
            }

            dragSeekBase = progress - currentSegStart;
            if (index == currentSegmentIndex) {
                // seekTo takes milliseconds, hence the factor of 1000.
                mediaPlayer.seekTo(dragSeekBase * 1000);
                handler.post(progressUpdater);
            } else {
                seekPending = true;
                switchSegment(index);
            }

        } else {
            mediaPlayer.seekTo(seekBar.getProgress() * 1000);
            handler.post(progressUpdater);
        }
    }

    /**
     * Hides the mask and the spinner and fits the video, since the player reports the video size
     * once prepared; with a zero height, fitVideoToScreen leaves the layout unchanged. In segment
     * mode the seek bar maximum becomes this segment's length in seconds. In continuous mode a
     * pending drag seek is done now, with a forced whiteboard redraw, and then playback starts.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        Logger.debug("onPrepared");
        fitVideoToScreen();
        videoMask.setVisibility(View.GONE);
        loadingImage.setVisibility(View.GONE);
        loadingImage.clearAnimation();

        if (!playbackInfo.isContinuous()) {
            seekBar.setMax(mediaPlayer.getDuration() / 1000);
        } else if (seekPending) {
            seekPending = false;
            currentFrame = null;
            mediaPlayer.seekTo(dragSeekBase * 1000);
        }

        startPlayback();
    }

    /**
     * Clears the user pause, moves to the next segment or the finished state, shows the play icon
     * and stops the ticks.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        Logger.debug("onCompletion:" + currentSegmentIndex);
        paused = false;
        playNextSegment();
        playOrPauseButton.setImageResource(AppResources.DrawableRes.btn_play_white);
        handler.removeCallbacks(progressUpdater);
    }

    /**
     * IO and timeout errors arrive in extra and a dead media server in what; all three get the
     * network message, anything else the generic one. Returning true marks the error handled, so
     * the platform does not follow it with onCompletion and playback does not advance.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.error("onError:" + what);
        if (extra == MediaPlayer.MEDIA_ERROR_IO ||
                what == MediaPlayer.MEDIA_ERROR_SERVER_DIED ||
                extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
            ToastUtil.showRes(AppResources.StringRes.playback_error_network);
        } else {
            ToastUtil.showRes(AppResources.StringRes.playback_error);
        }
        return true;
    }

    /**
     * Three cases: a user pause resumes, a playing video pauses, and otherwise (not started or
     * finished) the play icon is swapped for pause and playback starts.
     */
    private void togglePlayPause() {

        if (paused) {
            Logger.debug("play");
            startPlayback();
        } else if (mediaPlayer.isPlaying()) {
            Logger.debug("pause");
            mediaPlayer.pause();
            paused = true;
            playOrPauseButton.setImageResource(AppResources.DrawableRes.btn_play_white);
        } else {
            Logger.debug("replay");
            playOrPauseButton.setImageResource(AppResources.DrawableRes.btn_pause_white);
            startPlayback();
        }
    }

    /**
     * Resets the player and starts the target segment after 1 s; the play icon remains until
     * onPrepared calls startPlayback.
     */
    private void switchSegment(final int segmentIndex) {
        paused = false;
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startPlay(segmentIndex);
            }
        }, 1000);
        playOrPauseButton.setImageResource(AppResources.DrawableRes.btn_play_white);
    }

    /**
     * Ignores calls before playback info exists or with an index past the last segment. The index
     * is recorded before loading so progress math uses the new segment. In segment mode the label
     * is 1-based, so index 1 of 3 segments formats 2 and 3.
     */
    private void startPlay(int segmentIndex) {
        Logger.debug("startPlay: " + segmentIndex);

        if (playbackInfo == null || segmentIndex >= playbackInfo.getSegmentCount()) {
            return;
        }

        currentSegmentIndex = segmentIndex;

        if (!playbackInfo.isContinuous()) {
            String status = getString(AppResources.StringRes.playback_segment_status_format,
                    currentSegmentIndex + 1, playbackInfo.getSegmentCount());
            segmentStatusView.setText(status);
        }

        try {
            playUri(Uri.parse(playbackInfo.getSegmentUrl(segmentIndex)));
        } catch (IllegalArgumentException e) {
            paused = false;
            togglePlayPause();
        }
    }

    /**
     * Creates the player only once and registers this activity for the prepared, completion and
     * error callbacks, attaching the surface if it already exists.
     */
    private void initPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new SimpleMediaPlayer();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            if (surfaceHolder != null) {
                mediaPlayer.setDisplay(surfaceHolder);
            }
        }
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            // Clearing the reference lets initPlayer build a fresh player later.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Controls stay disabled and the spinner stays visible until onPrepared, and any finished
     * status is hidden.
     */
    private void playUri(Uri uri) {
        initPlayer();
        mediaPlayer.setSourceAndPrepare(this, uri);
        playOrPauseButton.setEnabled(false);
        seekBar.setEnabled(false);
        showLoading();

        statusContainer.setVisibility(View.GONE);
    }

    /**
     * Enables the controls, starts the player and schedules the first progress tick after 500 ms.
     */
    private void startPlayback() {
        Logger.debug("play");
        paused = false;
        statusContainer.setVisibility(View.GONE);
        playOrPauseButton.setEnabled(true);
        seekBar.setEnabled(true);
        mediaPlayer.start();
        playOrPauseButton.setImageResource(AppResources.DrawableRes.btn_pause_white);
        handler.postDelayed(progressUpdater, 500);
    }

    /**
     * Returns the elapsed seconds to show and updates both time labels. A positive progress is a
     * dragged value and is used as is; 0 reads the player position instead, so a drag to 0 behaves
     * like a tick. In continuous mode the total is the overall duration, and a player reading adds
     * the durations of earlier segments: at 12 s into segment index 2 with durations 60, 90 and 30
     * the result is 162.
     */
    private int updateProgress(int progress) {
        int currentDuration = progress > 0 ? progress : mediaPlayer.getCurrentPosition() / 1000;
        int totalDuration = mediaPlayer.getDuration() / 1000;
        if (playbackInfo == null) {
            return 0;
        }

        if (playbackInfo.isContinuous()) {
            totalDuration = playbackInfo.getTotalDuration();
            if (progress == 0) {
                for (int i = 0; i < currentSegmentIndex && i < playbackInfo.getSegmentCount(); ++i) {
                    currentDuration += playbackInfo.getSegmentDuration(i);
                }
            }
        }

        currentDurationView.setText(PriceFormatter.formatSeconds(currentDuration));
        totalDurationView.setText(PriceFormatter.formatSeconds(totalDuration));

        return currentDuration;
    }

    /**
     * After the last segment the finished state is shown. Otherwise the player is reset, and after
     * 1 s the next segment starts with any pending seek cleared, so it plays from its beginning.
     */
    private void playNextSegment() {
        if (playbackInfo == null || playbackInfo.getSegmentCount() == 0) {
            return;
        }

        if (currentSegmentIndex == playbackInfo.getSegmentCount() - 1) {
            showPlayFinished();
        } else {
            mediaPlayer.reset();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    seekPending = false;
                    startPlay(currentSegmentIndex + 1);
                }
            }, 1000);
        }
    }

    /**
     * Shows the end status, disables seeking and stops the ticks; the follow button is offered
     * only when the viewer is not the room owner.
     */
    private void showPlayFinished() {
        Logger.debug("doPlayFinish");
        statusContainer.setVisibility(View.VISIBLE);
        statusView.setText(AppResources.StringRes.playback_end);
        playOrPauseButton.setImageResource(AppResources.DrawableRes.btn_play_white);
        seekBar.setEnabled(false);
        handler.removeCallbacks(progressUpdater);
        if (roomInfo.getOwnerId() != AppInstances.getAccount().getUserId()) {
            updateFollowButton(true);
        }
    }

    /**
     * Visibility changes only when requested, which is the finished screen; enabled state and text
     * always follow the current follow state, and a followed host hides the button when it is
     * shown.
     */
    private void updateFollowButton(boolean showFollowButton) {
        boolean isFollowed = followManager.isFollowed(roomInfo.getOwnerId());
        if (showFollowButton) {
            followButton.setVisibility(isFollowed ? View.INVISIBLE : View.VISIBLE);
        }
        followButton.setEnabled(!isFollowed);

        if (isFollowed) {
            followButton.setText(AppResources.StringRes.already_followed);
        } else {
            followButton.setText(AppResources.StringRes.follow_host);
        }
    }

    /**
     * Resets the small-window offsets to 20 dp and 50 dp, then sizes the container centred on the
     * screen. A tall video narrower than the screen's ratio spans the screen width with its height
     * scaled; any other tall video spans the height. A wide or square video spans the width:
     * 1280x720 on a 1080x1920 screen becomes 1080x607.
     */
    private void fitVideoToScreen() {
        if (videoContainer == null) {
            return;
        }

        fullScreen = true;
        videoOffsetX = DeviceUtil.dpToPx(20, this);
        videoOffsetY = DeviceUtil.dpToPx(50, this);

        int videoWidth = mediaPlayer.getVideoWidth();
        int videoHeight = mediaPlayer.getVideoHeight();

        int viewWidth = DeviceUtil.getScreenWidth(this);
        int viewHeight = DeviceUtil.getScreenHeight(this);

        // Nothing is resized while the video height is still 0.
        if (0 == videoHeight || 0 == viewHeight) {
            return;
        }

        float videoRatio = (float) videoWidth / videoHeight;
        float viewRatio = (float) viewWidth / viewHeight;

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(0, 0);
        lp.gravity = Gravity.CENTER;
        if (videoHeight > videoWidth) {
            if (videoRatio < viewRatio) {
                lp.width = viewWidth;
                lp.height = (int) (viewWidth / videoRatio);
            } else {
                lp.width = (int) (videoRatio * viewHeight);
                lp.height = viewHeight;
            }
        } else {
            lp.width = viewWidth;
            lp.height = (int) (viewWidth / videoRatio);
        }

        videoContainer.setLayoutParams(lp);
        videoContainer.setPadding(0, 0, 0, 0);
    }

    /**
     * Starts an infinite rotation with a linear interpolator so the spinner turns at a constant
     * speed.
     */
    private void showLoading() {
        loadingImage.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(this,
                AppResources.AnimRes.anim_rotate_infinite);
        animation.setInterpolator(new LinearInterpolator());
        loadingImage.startAnimation(animation);
    }

    /**
     * Shrinks the video to a 94 by 131 dp window at the current drag offsets, with 1 dp of padding
     * on each side.
     */
    private void showSmallVideo() {
        if (videoContainer == null) {
            return;
        }

        fullScreen = false;
        int padding = DeviceUtil.dpToPx(1, this);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                DeviceUtil.dpToPx(94, this),
                DeviceUtil.dpToPx(131, this));
        lp.setMargins(videoOffsetX, videoOffsetY, 0, 0);
        videoContainer.setLayoutParams(lp);
        videoContainer.setPadding(padding, padding, padding, padding);
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {

    }

    /**
     * Recomputed only when scrolling stops: with 20 items, a last visible position of 19 turns
     * auto-scroll on, and any earlier position turns it off.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            autoScrollToBottom = (messageListView.getLastVisiblePosition() + 1 == messageListView
                    .getCount());
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {

    }

    /**
     * Attaches an in-app chat share card built from the room's share info JSON; nothing is
     * attached when the room has no share info.
     */
    private void shareRoom() {
        if (roomInfo == null) {
            return;
        }

        LiveCastShareInfo shareInfo = roomInfo.getShareInfo();
        if (shareInfo != null) {
            shareHelper.setChatShareContent(new ChatShareContent(ChatMessageType.kDirectBroadcastingShare,
                    shareInfo.getJson().toString()));
        }
    }

    /**
     * The first call fetches the share content behind a loading dialog and caches it, and later
     * calls reuse the cache. In both paths the share image is loaded as a bitmap, the panel is
     * prepared with it and the room card, and then shown; if the bitmap fails to load, no panel
     * appears.
     */
    private void prepareAndShare() {
        if (shareContent == null) {
            LoadingDialog.show(this);
            LiveCastApi.getShareContent(roomInfo.getRoomId(), new LiveCastApi.OnShareContentListener() {
                @Override
                public void onSuccess(ShareContent content, String appKey, String linkInfo) {
                    LoadingDialog.dismiss(DirectBroadcastingPlaybackActivity.this);
                    shareContent = content;
                    if (shareContent != null) {
                        AppInstances.getImageLoader().loadBitmap(shareContent.getImageUrl(),
                                new ImageLoader.OnLoadCompleteListener() {
                            @Override
                            public void onLoadComplete(boolean success, Bitmap bitmap, String uri) {
                                if (success) {
                                    LiveCastShareUtil.prepare(shareHelper, shareContent, bitmap,
                                            shareContent.getImageUrl(), roomInfo);
                                    shareRoom();
                                    shareHelper.show(getString(AppResources.StringRes.my_news_share), true);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onFailure(String errorMsg) {
                    LoadingDialog.dismiss(DirectBroadcastingPlaybackActivity.this);
                    ToastUtil.showLong(errorMsg);
                }
            });
        } else {
            AppInstances.getImageLoader().loadBitmap(shareContent.getImageUrl(),
                    new ImageLoader.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(boolean success, Bitmap bitmap, String uri) {
                    if (success) {
                        LiveCastShareUtil.prepare(shareHelper, shareContent, bitmap,
                                shareContent.getImageUrl(), roomInfo);
                        shareRoom();
                        shareHelper.show(getString(AppResources.StringRes.my_news_share), true);
                    }
                }
            });
        }
    }

    /**
     * Posted on questionView with the question's length as delay in onProgressChanged.
     */
    private Runnable hideQuestionRunnable = new Runnable() {
        @Override
        public void run() {
            questionView.setVisibility(View.GONE);
        }
    };
}
