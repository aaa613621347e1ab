/*
 * Plays back a recorded broadcast lesson from a playlist of one or more video URLs and keeps the
 * chat list, white-board pages and answered questions in step with the playback time. initData
 * reads the room and lesson from the intent, builds the player and the queries, and asks
 * PlaybackManager for the playlist. onPlaybackLoaded then starts segment 0: setVideoSource
 * prepares asynchronously, and onPrepared starts playback. progressUpdater polls the player every
 * 500 ms and writes to the seek bar, whose onProgressChanged turns the position into an absolute
 * millisecond timestamp that drives the chat, the white board and the questions. In a segmented
 * playlist the seek bar spans the summed durations of all segments, and moving to another segment
 * resets the player, restarts it after one second and applies pendingSeekSecond once it is
 * prepared. While a white-board image is shown, the video container shrinks to a draggable mini
 * window; otherwise adjustVideoSize fits it to the screen.
 */
package com.obvalia.livebroadcast;

import android.app.Activity;
import android.content.Intent;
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

import androidx.databinding.ViewDataBinding;

import cn.cydevex.ResourcesUtils;
import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;
import cn.cydevex.ui.widget.LoadingDialogUtil;
import cn.cydevex.ui.widget.XCActionSheet;
import cn.weldalor.im.chat.ChatMessage;
import cn.weldalor.im.chat.data.ChatMessageType;
import cn.weldalor.im.chat.utils.MemberInfoManager;
import cn.weldalor.im.picture.PictureMessageContent;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.live.audience.playback.DirectBroadcastingPlaybackMessageList;
import com.obvalia.live.audience.playback.Playback;
import com.obvalia.live.audience.playback.PlaybackManager;
import com.obvalia.live.audience.playback.WhiteBoardDrawStateList;
import com.obvalia.live.common.model.Question;
import com.obvalia.live.common.model.RoomInfo;
import com.obvalia.live.common.roombase.message.DirectBroadcastingMessageAdapter;
import com.obvalia.live.common.roombase.message.OnAnchorOrAssistantMessageListener;
import com.obvalia.live.common.roombase.model.QuestionList;
import com.obvalia.live.common.roombase.viewmodel.DirectBroadcastingViewModel;
import com.obvalia.live.common.roombase.viewmodel.OnGetPictureUrl;
import com.obvalia.live.common.roombase.widget.DirectBroadcastingQuestionView;
import com.obvalia.live.common.roombase.widget.SlidingMessageView;
import com.obvalia.livebroadcast.widget.SlidingView;
import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.baselogic.constants.RendaVelShareUrlSuffix;
import com.obvalia.baselogic.model.RendaVelLink;
import com.obvalia.baselogic.service.ShareService;
import com.obvalia.baselogic.share.RendaVelShareContent;
import com.obvalia.baselogic.share.ViewModuleShare;
import com.obvalia.baselogic.whiteboard.WhiteBoardImageView;
import com.obvalia.baselogic.whiteboard.model.DrawInfo;
import com.obvalia.baselogic.whiteboard.model.WhiteBoardDrawState;
import com.obvalia.talk.baseui.utils.ImmersionUtil;
import com.obvalia.talk.baseui.utils.voice.VoicePlayer;
import com.obvalia.utils.AndroidVersion;
import com.obvalia.utils.Logger;
import com.obvalia.utils.TimeFormatter;
import com.obvalia.utils.event.EventListener;
import com.obvalia.utils.toast.ToastUtil;

import com.obvalia.image.imageloader.ImageLoadUtil;
import com.rendavel.profile.domain.FollowManager;

import com.obvalia.account.AccountImpl;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.data.UMAnalyticsHelper;

import java.io.IOException;
import java.util.ArrayList;

//回放页面
@Route(path = "/livecast/directbroadcasting/playback", group = "audience")
public class DirectBroadcastingPlaybackActivity
        extends BaseBindingActivity<DirectBroadcastingViewModel, ViewDataBinding>
        implements PlaybackManager.OnPlaybackLoadedListener, SeekBar.OnSeekBarChangeListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnErrorListener, AbsListView.OnScrollListener,
        OnAnchorOrAssistantMessageListener, EventListener {

    private ViewGroup statusContainer;
    private TextView statusView;
    private TextView followView;
    private ImageView topMaskView;
    private ImageView bottomMaskView;
    private ImageView closeView;
    private ImageView playPauseView;
    private ImageView backView;
    private ImageView moreView;
    private SeekBar progressBar;
    private SurfaceView surfaceView;
    private ViewGroup videoContainer;
    private TextView titleView;
    private TextView segmentStatusView;
    private TextView totalTimeView;
    private TextView currentTimeView;
    private DirectBroadcastingQuestionView questionView;
    private SlidingView slidingView;
    private ListView messageListView;
    private WhiteBoardImageView whiteBoardView;

    /**
     * Whether the chat list is visible; the action sheet flips it and also reads it to choose
     * between its show and hide labels.
     */
    protected boolean showComment = true;

    /**
     * True while the message list was scrolled to its last item when scrolling last stopped; only
     * then do progress updates jump the list to the newest message.
     */
    private boolean autoScroll = true;

    /**
     * Index into the playlist of the segment now loaded; it stays -1 until startSegment first
     * runs.
     */
    private int segmentIndex = -1;

    private Handler handler = new Handler();
    /**
     * Each run reads the position through updateProgress(0), writes it to the seek bar (which
     * calls onProgressChanged with fromUser false) and reposts itself 500 ms later, so the loop
     * runs until removeCallbacks is called on it.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            progressBar.setProgress(updateProgress(0));
            handler.postDelayed(progressUpdater, 500L);
        }
    };

    private RoomInfo roomInfo;
    private Playback playlist;
    private ImageView videoMaskView;
    private FollowManager followManager;
    private DirectBroadcastingPlaybackMessageList chatQuery;
    private DirectBroadcastingMessageAdapter chatAdapter;
    protected QuestionList questionLoader;
    private WhiteBoardDrawStateList whiteBoardQuery;
    private WhiteBoardDrawState currentWhiteBoard;
    private PictureMessageContent shareItem;
    private ImageView loadingView;

    /**
     * Set only by a user pause in togglePlayPause; play, onCompletion and switchSegment clear it.
     */
    private boolean paused = false;
    /**
     * Set by onStop only when it paused a playing player, so onStart restarts playback only in
     * that case.
     */
    private boolean resumeOnStart = false;
    /**
     * Top-left offset of the mini window in pixels; adjustVideoSize resets both margins to
     * defaults, drags add to them, and setMiniWindowLayout applies them.
     */
    private int marginLeft = 0; //mini window margin
    private int marginTop = 0;  //mini window margin
    /**
     * When true, the touch listener on the video container ignores drags.
     */
    private boolean fullScreen = true;  //current window size
    private SurfaceHolder surfaceHolder;
    private MediaPlayer mediaPlayer;
    /**
     * Seconds into the target segment, computed from the seek bar in onStopTrackingTouch; it is
     * applied at once for the current segment, or by onPrepared after a switch.
     */
    private int pendingSeekSecond = 0;
    /**
     * Tells onPrepared that the segment being prepared was picked by a user seek and needs
     * pendingSeekSecond applied; playNextSegment clears it so a natural advance starts from 0.
     */
    private boolean switchingSegment = false;

    /**
     * The extra keys "RoomInfo" and "lesson_id" must match the ones initData reads.
     */
    public static void open(Activity activity, RoomInfo roomInfo, long lessonId) {
        Intent intent = new Intent(activity, DirectBroadcastingPlaybackActivity.class);
        intent.putExtra("RoomInfo", roomInfo);
        intent.putExtra("lesson_id", lessonId);
        activity.startActivity(intent);
    }

    /**
     * Returns false when the intent carries no RoomInfo, before any player or query is created; a
     * missing lesson id falls back to 0.
     */
    @Override
    protected boolean initData() {
        Intent it = getIntent();
        roomInfo = (RoomInfo) it.getSerializableExtra("RoomInfo");
        long lessonId = it.getLongExtra("lesson_id", 0);

        if (roomInfo == null) {
            return false;
        }

        showComment = true;
        // The player is created before the playlist request, so startSegment has a player to load
        // into once the playlist arrives.
        initPlayer();
        PlaybackManager.getInstance().loadPlayback(this, roomInfo.getOwnerId(), roomInfo.getRoomId(), lessonId, this);

        followManager = FollowManager.getInstance();

        whiteBoardQuery = new WhiteBoardDrawStateList(roomInfo.getRoomId(), lessonId);
        chatQuery = new DirectBroadcastingPlaybackMessageList(roomInfo.getRoomId(), lessonId, roomInfo.getOwnerId(), roomInfo.getAssistants());
        // Places the chat query at time 0 until the first progress update supplies the real
        // playback time.
        chatQuery.setCurrentTime(0);
        chatAdapter = new DirectBroadcastingMessageAdapter(this, chatQuery, roomInfo.getOwnerId(), roomInfo.getAssistants());
        questionLoader = new QuestionList("/ugc/livecast/question/list/answer", roomInfo.getRoomId(), true);
        return true;
    }

    /**
     * Does nothing if a player already exists, which lets setVideoSource call it before every
     * load; only the prepared, completion and error listeners are attached here.
     */
    private void initPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);

            // The surface callback may already have run, so the stored holder is attached here;
            // otherwise surfaceCreated attaches it later.
            if (surfaceHolder != null) {
                mediaPlayer.setDisplay(surfaceHolder);
            }
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.livecast_activity_direct_broadcasting_playback;
    }

    @Override
    protected void getViews() {
        slidingView = findViewById(R.id.svMessage);
        bottomMaskView = findViewById(R.id.imvBottomMask);
        topMaskView = findViewById(R.id.imvTopMask);
        closeView = findViewById(R.id.imvClose);
        playPauseView = findViewById(R.id.imvPlayOrPause);
        moreView = findViewById(R.id.imvMore);
        progressBar = findViewById(R.id.seekBar);
        videoContainer = findViewById(R.id.videoContainer);
        surfaceView = findViewById(R.id.surfaceView);
        videoMaskView = findViewById(R.id.imvVideoMask);
        loadingView = findViewById(R.id.imvLoading);
        titleView = findViewById(R.id.tvTitle);
        segmentStatusView = findViewById(R.id.tvSegmentStatus);
        totalTimeView = findViewById(R.id.tvDurationTotal);
        currentTimeView = findViewById(R.id.tvDurationCurrent);
        followView = findViewById(R.id.tvFollow);
        statusContainer = findViewById(R.id.vgStatus);
        statusView = findViewById(R.id.tvStatus);
        questionView = findViewById(R.id.qvQuestion);
        messageListView = findViewById(R.id.lvMessage);
        whiteBoardView = findViewById(R.id.imvWhiteBoard);
        backView = findViewById(R.id.imvBack);
    }

    @Override
    protected void initViews() {
        backView.setImageDrawable(ResourcesUtils.getDrawable(this, R.drawable.livecast_white_board_bg_v));
        topMaskView.setImageDrawable(ResourcesUtils.getDrawable(this,
                R.mipmap.livecast_direct_broadcast_text_mask_top));
        bottomMaskView.setImageDrawable(ResourcesUtils.getDrawable(this,
                R.mipmap.livecast_direct_broadcast_text_mask_down));
        videoMaskView.setImageDrawable(ResourcesUtils.getDrawable(this,
                R.mipmap.livecast_direct_broadcasting_player_bg));

        showLoadingAnimation();

        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Whichever of the surface and the player appears second makes the link, so the
                // holder is kept in a field.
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
                // The display is detached so the player keeps no reference to a surface that no
                // longer exists.
                surfaceHolder = null;
                if (mediaPlayer != null) {
                    mediaPlayer.setDisplay(null);
                }
            }
        });
        titleView.setText(roomInfo.getTitle());

        segmentStatusView.setVisibility(View.INVISIBLE);

        whiteBoardView.configureDrawing(false, false);
        messageListView.setAdapter(chatAdapter);
        messageListView.setDrawingCacheEnabled(false);
        // setCommentVisible also logs an analytics event, so this initial call reports a show
        // event.
        setCommentVisible(showComment);

        questionLoader.refresh();

        //support exclude the status bar
        if (ImmersionUtil.INSTANCE.supportImmersion()) {
            // Pushes the control bar below the status bar when the window draws behind it.
            findViewById(R.id.vgControls).setPadding(0, AndroidVersion.getStatusBarHeight(this), 0, 0);
        }
    }

    @Override
    protected void registerListeners() {
        closeView.setOnClickListener(v -> finish());

        playPauseView.setOnClickListener(v -> togglePlayPause());

        chatQuery.setMessageListener(this);

        progressBar.setOnSeekBarChangeListener(this);

        messageListView.setOnScrollListener(this);

        // The host's follow state is toggled; on success the text and enabled state are refreshed
        // without changing the button's visibility, and on failure the given reason is shown.
        followView.setOnClickListener(v -> followManager.toggleFollow(this, roomInfo.getOwnerId(), new FollowManager.OnFollowResultListener() {
            @Override
            public void onActionSuccess(long followedId, boolean isFollowed) {
                updateFollowState(false);
            }

            @Override
            public void onActionFailure(long followedId, boolean isFollowed, String reason) {
                ToastUtil.show(reason);
            }
        }));

        moreView.setOnClickListener(v -> {
            // A local copy of the room so the lambdas below read one fixed reference.
            RoomInfo roomInfo = DirectBroadcastingPlaybackActivity.this.roomInfo;

            // Three items in fixed order; the middle label depends on showComment, and the
            // callback compares the chosen string with each resource string again, so the labels
            // must stay distinct.
            ArrayList<String> itemList = new ArrayList<>();
            final String viewDetailText = getString(R.string.direct_broadcasting_view_detail);
            String chatContactText = showComment ? getString(R.string.direct_broadcasting_hide_comment) :
                    getString(R.string.direct_broadcasting_show_comment);
            final String shareText = getString(R.string.direct_broadcasting_share);
            itemList.add(viewDetailText);
            itemList.add(chatContactText);
            itemList.add(shareText);

            // The sheet is 178 dp wide and anchored bottom-right, 50 dp up and 10 dp in from the
            // edge.
            FrameLayout.LayoutParams rlp = new FrameLayout.LayoutParams(AndroidVersion.dpToPx(178, this),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            rlp.gravity = Gravity.BOTTOM | Gravity.END;
            rlp.bottomMargin = AndroidVersion.dpToPx(50.0f, this);
            rlp.rightMargin = AndroidVersion.dpToPx(10.0f, this);
            XCActionSheet.show(this, itemList, true, item -> {
                if (item.equals(shareText)) {
                    UMAnalyticsHelper.onEvent(this,
                            "live_playback",
                            "点击分享");
                    doShare();
                } else if (item.equals(viewDetailText)) {
                    UMAnalyticsHelper.onEvent(this,
                            "live_playback",
                            "查看详情点击");
                    ARouter.getInstance().build("/livecast/directbroadcasting/detail")
                            .withSerializable("broadcasting_info", roomInfo)
                            .withBoolean("hidePanel", true)
                            .navigation(DirectBroadcastingPlaybackActivity.this);
                } else if (item.equals(getString(R.string.direct_broadcasting_hide_comment))) {
                    showComment = false;
                    setCommentVisible(showComment);
                } else if (item.equals(getString(R.string.direct_broadcasting_show_comment))) {
                    showComment = true;
                    setCommentVisible(showComment);
                }
            }, rlp);
        });

        // Drags the mini window; touchStartX and touchStartY hold the last point at which the
        // window was moved.
        videoContainer.setOnTouchListener(new View.OnTouchListener() {
            float touchStartX = 0;
            float touchStartY = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // In full-screen layout the event is not consumed and falls through to other
                // handlers.
                if (fullScreen) {
                    return false;
                }

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchStartX = event.getRawX();
                        touchStartY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        UMAnalyticsHelper.onEvent(DirectBroadcastingPlaybackActivity.this,
                                "live_playback",
                                "拖动老师头像一次");
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float diffX = event.getRawX() - touchStartX;
                        float diffY = event.getRawY() - touchStartY;
                        // A move shifts the window only after it passes 10 raw pixels on either
                        // axis; the start point then moves to the current point, so movement adds
                        // up step by step. Example: down at (100,200) and move to (115,203): diffX
                        // is 15, so marginLeft grows by 15 and marginTop by 3, and the next step
                        // measures from (115,203). The float offsets are cut to int by the
                        // compound assignment.
                        if (Math.abs(diffX) > 10 || Math.abs(diffY) > 10) {
                            marginTop += diffY;
                            marginLeft += diffX;

                            setMiniWindowLayout();

                            touchStartX = event.getRawX();
                            touchStartY = event.getRawY();
                        }
                        break;
                }

                // Consuming ACTION_DOWN is what makes the view receive the following MOVE and UP
                // events.
                return true;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The flag is set before super.onCreate so the screen stays on for the whole playback.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        // Stops any voice clip still playing so it does not overlap the video.
        VoicePlayer.instance().stop();
        UMAnalyticsHelper.onEvent(DirectBroadcastingPlaybackActivity.this,
                "live_playback",
                "页面进入");

        // Guarded because the queries are assigned only in initData, and only after a RoomInfo was
        // found.
        if (chatQuery != null) {
            chatQuery.refresh();
        }

        if (whiteBoardQuery != null) {
            whiteBoardQuery.refresh();
        }
    }

    /**
     * Moves on to the next segment, or to the end screen after the last one; the progress loop
     * stops until play runs again.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        Logger.info("onCompletion:" + segmentIndex);
        paused = false;
        playNextSegment();
        playPauseView.setImageResource(R.drawable.livecast_btn_play_white);
        handler.removeCallbacks(progressUpdater);
    }

    /**
     * After the last segment this shows the end state. Otherwise the player is reset to idle, as
     * setDataSource requires, and the next segment starts one second later. Example: with 3
     * segments, index 2 finishes, while index 0 starts segment 1. With no playlist or no segments
     * it does nothing.
     */
    private void playNextSegment() {
        if (playlist != null && playlist.getSegmentCount() != 0) {
            if (segmentIndex == playlist.getSegmentCount() - 1) {
                doPlayFinish();
            } else {
                mediaPlayer.reset();

                handler.postDelayed(() -> {
                  // Cleared so onPrepared plays the new segment from its start instead of applying
                  // a stale pendingSeekSecond.
                  switchingSegment = false;
                  startSegment(segmentIndex + 1);
              }, 1000L);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Resumes only what onStop paused; a user pause (paused is true) leaves resumeOnStart
        // false, so the video stays paused.
        if (resumeOnStart) {
            resumeOnStart = false;
            play();
        }
    }

    @Override
    protected void onStop() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            // Polling stops while the activity is hidden; play posts it again on resume.
            handler.removeCallbacks(progressUpdater);
            resumeOnStart = true;
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Releasing first and then dropping every queued callback keeps delayed startSegment calls
        // and progress polls from running after release; a queued startSegment would otherwise
        // build a new player.
        releasePlayer();
        handler.removeCallbacksAndMessages(null);

        if (chatQuery != null) {
            // The chat query may still report messages after this point, so its query is cancelled
            // and its listener removed.
            chatQuery.cancelQuery();
            chatQuery.setMessageListener(null);
        }

        super.onDestroy();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.error("onError:" + what);

        // These specific codes show the longer network message, and every other error shows the
        // generic one.
        if (extra == -1004 || what == 100 || extra == -110) {
            ToastUtil.showLong(R.string.playback_error_network);
        } else {
            ToastUtil.show(R.string.playback_error);
        }
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion.
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Logger.info("onPrepared");

        // The video is fitted to the screen before the mask and the spinner are hidden.
        adjustVideoSize();
        videoMaskView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        loadingView.clearAnimation();
        // A non-segmented file sets the seek bar maximum to its own length in seconds. A segmented
        // playlist already set the maximum to the total in onPlaybackLoaded, and here it only
        // applies a pending user seek, clearing the board so it redraws for the new time.
        if (!playlist.isSegmented()) {
            progressBar.setMax(mediaPlayer.getDuration() / 1000);
        } else if (switchingSegment) {
            switchingSegment = false;
            currentWhiteBoard = null;
            mediaPlayer.seekTo(pendingSeekSecond * 1000);
        }
        play();
    }

    /**
     * Converts a seek-bar value into an absolute timestamp in milliseconds and moves the chat,
     * white board and questions to it. Example, segmented with durations 60, 90 and 30 s, user
     * progress 100: the running sums are 60 (not above 100) and then 150, so i is 1; the earlier
     * 60 s are taken off, leaving 40 s into segment 1. The timestamp is startTime(1)·1000 + 40000.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (playlist == null) {
            return;
        }

        // Values from progressUpdater belong to the loaded segment, so i starts at segmentIndex;
        // only a user drag searches for the segment.
        int i = segmentIndex;
        if (i >= playlist.getSegmentCount()) {
            return;
        }

        if (fromUser) {
            // A drag clears the stored board so updateWhiteBoard redraws even an unchanged page,
            // and updateProgress here only refreshes the time labels.
            currentWhiteBoard = null;
            updateProgress(progress);
            if (playlist.isSegmented()) {
                // segmented playlist
                int sum = 0;
                for (i = 0; i < playlist.getSegmentCount(); ++i) {
                    sum += playlist.getSegmentDuration(i);
                    if (sum > progress) {
                        break;
                    }
                }
                // A value at or past the summed durations falls into the last segment.
                if (i >= playlist.getSegmentCount()) {
                    i = playlist.getSegmentCount() - 1;
                }
            }
        }

        // The segment start time is multiplied by 1000, so it is used as seconds and the timestamp
        // comes out in milliseconds.
        long timeStamp = playlist.getSegmentStartTime(i) * 1000L;
        // For polled values, updateProgress added the earlier segments, so taking them off again
        // gives the offset inside segment i; a non-segmented value is already that offset.
        if (playlist.isSegmented()) {
            int sum = 0;
            for (int j = 0; j < i; ++j) {
                sum += playlist.getSegmentDuration(j);
            }
            progress -= sum;
        }
        timeStamp += progress * 1000;

        chatQuery.setCurrentTime(timeStamp);
        updateWhiteBoard(timeStamp);

        // Jumps to the newest message only if the user had left the list at its bottom.
        if (autoScroll) {
            scrollMessageTo(chatAdapter.getCount() - 1, 0);
        }

        // While a question matches the timestamp, each update shows it again and schedules another
        // hide after its span of endTime − startTime seconds.
        Question questionEvent = questionLoader.findQuestion(timeStamp);
        if (questionEvent != null) {
            questionView.setQuestionId(questionEvent.getQuestionId());
            questionView.showQuestion(MemberInfoManager.getInstance().getMemberInfo(questionEvent.getUserID()),
                    questionEvent.getContent(),
                    false);
            questionView.postDelayed(hideQuestionTask,
                    (questionEvent.getEndTime() - questionEvent.getStartTime()) * 1000L);
        }
    }

    /**
     * Chooses the layout from the white-board state for this time. No state means a full-size
     * video and an empty board. A state with an empty image URL also means a full-size video,
     * while an image URL shrinks the video to the mini window and loads the image. The image
     * reloads only when its URL changes, and an unchanged state returns early without redrawing.
     */
    private void updateWhiteBoard(long timeStamp) {
        WhiteBoardDrawState page = whiteBoardQuery.getLastFitItem(timeStamp);
        if (page != null) {
            if (currentWhiteBoard == null) {
                if (TextUtils.isEmpty(page.getImageUrl())) {
                    adjustVideoSize();
                } else {
                    setMiniWindowLayout();
                    ImageLoadUtil.INSTANCE.getInstance().displayImage(page.getImageUrl(), whiteBoardView);
                }
            } else if (!page.equals(currentWhiteBoard)) {
                if (!page.getImageUrl().equals(currentWhiteBoard.getImageUrl())) {
                    if (TextUtils.isEmpty(page.getImageUrl())) {
                        adjustVideoSize();
                    } else {
                        setMiniWindowLayout();
                        ImageLoadUtil.INSTANCE.getInstance().displayImage(page.getImageUrl(), whiteBoardView);
                    }
                }
            } else {
                return;
            }

            // Strokes are redrawn from scratch because a later state holds the full set of strokes
            // for its page rather than only new ones.
            whiteBoardView.clearDrawInfos();
            whiteBoardView.resetControlInfo();
            whiteBoardView.setControlInfo(page.getPageInfo(), true);
            for (DrawInfo stroke : page.getStrokes()) {
                whiteBoardView.addDrawInfo(stroke);
            }
        } else {
            adjustVideoSize();
            whiteBoardView.clearDrawInfos();
            whiteBoardView.resetControlInfo();
        }

        // Remembered so the next half-second tick can skip the redraw when the state has not
        // changed.
        currentWhiteBoard = page;
    }

    /**
     * Hides the question view once the span of the question shown has passed.
     */
    private final Runnable hideQuestionTask = new Runnable() {
        @Override
        public void run() {
            questionView.setVisibility(View.GONE);
        }
    };

    /**
     * Shows the end status, locks the seek bar and stops polling; the follow button is made
     * visible or hidden by follow state only for viewers who are not the host.
     */
    private void doPlayFinish() {
        Logger.info("doPlayFinish");

        statusContainer.setVisibility(View.VISIBLE);
        statusView.setText(R.string.playback_end);

        playPauseView.setImageResource(R.drawable.livecast_btn_play_white);
        progressBar.setEnabled(false);
        handler.removeCallbacks(progressUpdater);

        if (roomInfo.getOwnerId() != AccountImpl.getImpl().getUserId()) {
            updateFollowState(true);
        }
    }

    /**
     * Nulling the field lets initPlayer build a fresh player if a load follows.
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Puts the item at the given position y pixels below the top of the list; the call is skipped
     * before the list view exists.
     */
    private void scrollMessageTo(int position, int y) {
        if (messageListView != null) {
            messageListView.setSelectionFromTop(position, y);
        }
    }

    /**
     * Only when scrolling stops, auto-scroll turns on if the last item is visible. Example: 20
     * items with last visible position 19 gives 19 + 1 == 20, so it turns on.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            autoScroll = messageListView.getLastVisiblePosition() + 1 == messageListView.getCount();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * Every call logs a show or hide analytics event, including the one made during setup.
     */
    private void setCommentVisible(boolean visible) {
        if (visible) {
            UMAnalyticsHelper.onEvent(DirectBroadcastingPlaybackActivity.this,
                    "live_playback",
                    "点击显示聊天");
        } else {
            UMAnalyticsHelper.onEvent(DirectBroadcastingPlaybackActivity.this,
                    "live_playback",
                    "点击隐藏聊天");
        }

        messageListView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Polling stops during a drag so the updater does not pull the thumb back to the playing
     * position.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        handler.removeCallbacks(progressUpdater);
    }

    @AutoClick
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        ClickTracker.trackClick(seekBar);
        UMAnalyticsHelper.onEvent(DirectBroadcastingPlaybackActivity.this,
                "live_playback",
                "进度拖动");
        if (playlist == null) {
            return;
        }
        if (playlist.isSegmented()) {
            int progress = seekBar.getProgress();
            int i;
            int sum = 0;
            // Grows only while the loop continues, so it stops at the total of the segments before
            // the one chosen.
            int before = 0; // duration of the segments before the target one
            for (i = 0; i < playlist.getSegmentCount(); ++i) {
                sum += playlist.getSegmentDuration(i);
                if (sum > progress) {
                    break;
                }
                before += playlist.getSegmentDuration(i);
            }
            if (i >= playlist.getSegmentCount()) {
                i = playlist.getSegmentCount() - 1;
            }

            pendingSeekSecond = progress - before;
            if (i == segmentIndex) {
                mediaPlayer.seekTo(pendingSeekSecond * 1000);
                handler.post(progressUpdater);
                return;
            } else {
                switchingSegment = true;
                switchSegment(i);
            }
        } else {
            mediaPlayer.seekTo(seekBar.getProgress() * 1000);
            handler.post(progressUpdater);
        }
    }

    /**
     * Also re-enables the controls that setVideoSource disabled, and starts polling after half a
     * second.
     */
    private void play() {
        Logger.info("play");
        paused = false;
        statusContainer.setVisibility(View.GONE);
        playPauseView.setEnabled(true);
        progressBar.setEnabled(true);
        mediaPlayer.start();
        playPauseView.setImageResource(R.drawable.livecast_btn_pause_white);
        handler.postDelayed(progressUpdater, 500);
    }

    /**
     * Three cases: after a user pause it resumes; while playing it pauses and leaves the progress
     * loop running; otherwise, such as after the end, it calls start again, which MediaPlayer
     * restarts from the beginning once playback has completed.
     */
    private void togglePlayPause() {
        if (paused) {
            play();
        } else if (mediaPlayer.isPlaying()) {
            Logger.info("pause");
            mediaPlayer.pause();
            paused = true;
            playPauseView.setImageResource(R.drawable.livecast_btn_play_white);
        } else {
            Logger.info("replay");
            playPauseView.setImageResource(R.drawable.livecast_btn_pause_white);
            play();
        }
    }

    /**
     * Shrinks the video to a 94 × 131 dp box at the stored margins with a 1 dp padding border, and
     * marks it as not full screen so drags can move it.
     */
    private void setMiniWindowLayout() {
        if (videoContainer == null) {
            return;
        }

        fullScreen = false;

        int border = AndroidVersion.dpToPx(1.0f, this);
        FrameLayout.LayoutParams rlp = new FrameLayout.LayoutParams(AndroidVersion.dpToPx(94.0f, this),
                AndroidVersion.dpToPx(131.0f, this));
        rlp.setMargins(marginLeft, marginTop, 0, 0);
        videoContainer.setLayoutParams(rlp);
        videoContainer.setPadding(border, border, border, border);
    }

    /**
     * The first share fetches the share picture through the view model and caches it in shareItem,
     * and later shares reuse it. The panel opens only after the image loads; if loading fails,
     * nothing further is shown. The loading dialog is dismissed on both the success and failure
     * paths of the fetch.
     */
    private void doShare() {
        if (shareItem == null) {
            LoadingDialogUtil.show(DirectBroadcastingPlaybackActivity.this);
            mViewModel.getPictureUrl(roomInfo.getRoomId(), new OnGetPictureUrl() {
                @Override
                public void onSuccess(PictureMessageContent shareItem, String roomName, String roomDecs) {
                    LoadingDialogUtil.dismiss(DirectBroadcastingPlaybackActivity.this);

                    DirectBroadcastingPlaybackActivity.this.shareItem = shareItem;
                    if (DirectBroadcastingPlaybackActivity.this.shareItem != null) {
                        ImageLoadUtil.INSTANCE.getInstance().loadImage(DirectBroadcastingPlaybackActivity.this.shareItem.getUrl(), (success, bitmap, loadImgUrl) -> {
                            if (success) {
                                ((ShareService) ARouter.getInstance().build("/app_common/service/share").navigation())
                                        .openSharePanel(DirectBroadcastingPlaybackActivity.this,
                                                ViewModuleShare.WXMediaType.kImage,
                                                DirectBroadcastingPlaybackActivity.this.getString(R.string.my_news_share),
                                                roomInfo.getTitle(),
                                                null,
                                                DirectBroadcastingPlaybackActivity.this.shareItem.getUrl(),
                                                roomShareUrl(roomInfo.getRoomId()),
                                                buildShareInfo(),
                                                null, null, null, true);
                            }
                        });
                    }
                }

                @Override
                public void onFailure(String errorMsg) {
                    LoadingDialogUtil.dismiss(DirectBroadcastingPlaybackActivity.this);
                    ToastUtil.show(errorMsg);
                }
            });
        } else {
            ImageLoadUtil.INSTANCE.getInstance().loadImage(shareItem.getUrl(), (success, bitmap, loadImgUrl) -> {
                if (success) {
                    ((ShareService) ARouter.getInstance().build("/app_common/service/share").navigation())
                            .openSharePanel(DirectBroadcastingPlaybackActivity.this,
                                    ViewModuleShare.WXMediaType.kImage,
                                    DirectBroadcastingPlaybackActivity.this.getString(R.string.my_news_share),
                                    roomInfo.getTitle(),
                                    null,
                                    shareItem.getUrl(),
                                    roomShareUrl(roomInfo.getRoomId()),
                                    buildShareInfo(),
                                    null, null, null, true);
                }
            });
        }
    }

    /**
     * Returns null when there is no room or the room has no linked course, so the share carries no
     * course card.
     */
    private RendaVelShareContent buildShareInfo() {
        if (roomInfo == null) {
            return null;
        }

        RendaVelLink course = roomInfo.getRendaVelLink();
        if (course == null) {
            return null;
        } else {
            return new RendaVelShareContent(ChatMessageType.kDirectBroadcastingShare, course.toJsonShare().toString());
        }
    }

    /** The room's share page, for the room id and the sharing user, as the live room shares it. */
    private static String roomShareUrl(long roomId) {
        // The format string receives the room id first and then the current user id, both as
        // strings.
        return String.format(RendaVelShareUrlSuffix.kShareDirectBroadcasting.value(), "" + roomId,
                "" + AccountImpl.getImpl().getUserId());
    }

    /**
     * animate true also sets visibility, hiding the button if the host is already followed; false
     * leaves visibility as it is. The button is enabled and reads follow only while not followed.
     */
    final void updateFollowState(boolean animate) {
        boolean followStatus = followManager.isFollowed(roomInfo.getOwnerId());
        if (animate) {
            followView.setVisibility(followStatus ? View.INVISIBLE : View.VISIBLE);
        }
        followView.setEnabled(!followStatus);
        if (followStatus) {
            followView.setText(R.string.already_followed);
        } else {
            followView.setText(R.string.follow_host);
        }
    }

    @Override
    public void onAnchorMessage(MemberInfo asker, ChatMessage question) {
        SlidingMessageView command = new SlidingMessageView(DirectBroadcastingPlaybackActivity.this);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.CENTER_VERTICAL);
        rlp.addRule(RelativeLayout.CENTER_VERTICAL);
        command.setLayoutParams(rlp);
        command.setMessage(asker, question.text(), false);
        slidingView.addItem(command, command.getViewWidth());
    }

    @Override
    public void onAssistantMessage(MemberInfo answerer, ChatMessage question) {
        SlidingMessageView command = new SlidingMessageView(DirectBroadcastingPlaybackActivity.this);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.CENTER_VERTICAL);
        command.setLayoutParams(rlp);
        command.setMessage(answerer, question.text(), true);
        slidingView.addItem(command, command.getViewWidth());
    }

    /**
     * Shows the loading error for a long duration and closes the page.
     */
    @Override
    public void onPlaybackLoadFailed(long lessonId, String errorMessage) {
        ToastUtil.showLong(errorMessage);
        finish();
    }

    /**
     * The animation is cleared in onPrepared; the linear interpolator keeps the spin speed
     * constant.
     */
    private void showLoadingAnimation() {
        loadingView.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.livecast_anim_rotate_right_infinite);
        anim.setInterpolator(new LinearInterpolator());
        loadingView.startAnimation(anim);
    }

    /**
     * setDataSource needs an idle player, which is why callers reset before switching. An
     * IOException is rethrown as IllegalArgumentException so that startSegment's one catch handles
     * both a bad URI and an I/O failure. The controls stay disabled until onPrepared calls play.
     */
    private void setVideoSource(Uri uri) {
        initPlayer();
        try {
            mediaPlayer.setDataSource(this, uri);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
        playPauseView.setEnabled(false);
        progressBar.setEnabled(false);

        showLoadingAnimation();
        statusContainer.setVisibility(View.GONE);
    }

    /**
     * A positive value is a user value that is already absolute; 0 means read the player. In a
     * segmented playlist the total duration replaces the file's duration, and earlier segments are
     * added to the read position. Example: durations 60, 90 and 30 s, segmentIndex 1, position 25
     * s gives 85 out of 180. With no playlist it returns 0 and leaves the labels unchanged.
     */
    private int updateProgress(int progress) {
        int current;
        if (progress > 0) {
            current = progress;
        } else {
            current = mediaPlayer.getCurrentPosition() / 1000;
        }
        int duration = mediaPlayer.getDuration() / 1000;
        if (playlist == null) {
            return 0;
        }
        if (playlist.isSegmented()) {
            duration = playlist.getTotalDuration();
            if (progress == 0) {
                // position is inside the current segment, add the segments before it
                for (int i = 0; i < segmentIndex && i < playlist.getSegmentCount(); ++i) {
                    current += playlist.getSegmentDuration(i);
                }
            }
        }
        currentTimeView.setText(TimeFormatter.formatDuration(current));
        totalTimeView.setText(TimeFormatter.formatDuration(duration));
        return current;
    }

    /**
     * A missing or empty playlist closes the page. Otherwise segment 0 starts; a segmented
     * playlist sets the seek-bar maximum to its total, and a non-segmented one with several files
     * shows the part counter.
     */
    @Override
    public void onPlaybackLoaded(Playback playlist) {
        this.playlist = playlist;
        if (playlist == null || playlist.getSegmentCount() == 0) {
            finish();
            return;
        }

        switchingSegment = false;
        startSegment(0);
        if (playlist.isSegmented()) {
            progressBar.setMax(playlist.getTotalDuration());
        } else {
            boolean showStatus = playlist.getSegmentCount() > 1;
            segmentStatusView.setVisibility(showStatus ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Resets at once but starts the new segment one second later; the play icon stays until
     * onPrepared calls play.
     */
    private void switchSegment(final int i) {
        paused = false;
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
        handler.postDelayed(() -> startSegment(i), 1000L);
        playPauseView.setImageResource(R.drawable.livecast_btn_play_white);
    }

    /**
     * An index past the end is ignored. segmentIndex is set before loading so the progress math
     * already uses the new segment. The part label is only for non-segmented playlists, for
     * example index 1 of 3 shows the values 2 and 3.
     */
    private void startSegment(int i) {
        Logger.info("startPlay: " + i);

        if (playlist == null || i >= playlist.getSegmentCount()) {
            return;
        }

        segmentIndex = i;

        if (!playlist.isSegmented()) {
            String text = getString(R.string.playback_segment_status_format, segmentIndex + 1, playlist.getSegmentCount());
            segmentStatusView.setText(text);
        }

        try {
            setVideoSource(Uri.parse(playlist.getUrl(i)));
        } catch (IllegalArgumentException e) {
            // The segment cannot load, so the error is shown instead of starting playback.
            paused = false;
            ToastUtil.show(R.string.playback_error);
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
    }

    /**
     * Fits the container to the screen and resets the mini-window margins to their defaults (20
     * left, 50 top plus the status bar under immersion), so the next shrink starts from there. It
     * returns before resizing if the video height is 0, though the margins and fullScreen are
     * already reset.
     */
    private void adjustVideoSize() {
        if (videoContainer == null) {
            return;
        }

        fullScreen = true;
        marginLeft = (int) ResourcesUtils.getDimension(this, R.dimen.space_20);
        if (ImmersionUtil.INSTANCE.supportImmersion()) {
            marginTop = (int) ResourcesUtils.getDimension(this, R.dimen.space_50) + AndroidVersion.getStatusBarHeight(this);
        } else {
            marginTop = (int) ResourcesUtils.getDimension(this, R.dimen.space_50);
        }

        int w = mediaPlayer.getVideoWidth(),
                h = mediaPlayer.getVideoHeight();
        int windowWidth = AndroidVersion.getScreenWidth(this),
                windowHeight = AndroidVersion.getScreenHeight(this);

        if (h == 0 || windowHeight == 0) {
            return;
        }

        float videoRatio = w / (float) h,
                windowRatio = windowWidth / (float) windowHeight;

        // adjust the video container size
        FrameLayout.LayoutParams rlp = new FrameLayout.LayoutParams(0, 0);
        rlp.gravity = Gravity.CENTER;
        // Landscape and square video always fit the width. Portrait video fits the width when it
        // is relatively narrower than the window and the height otherwise. Example: 720 × 1280 on
        // a 1080 × 1920 screen has equal ratios of 0.5625, so it fits the height at 1080 × 1920;
        // 1280 × 720 fits the width at 1080 × 607.
        if (h > w) {
            if (videoRatio < windowRatio) { // fit width
                rlp.width = windowWidth;
                rlp.height = (int) (windowWidth / videoRatio);
            } else { // fit height
                rlp.width = (int) (videoRatio * windowHeight);
                rlp.height = windowHeight;
            }
        } else { // fit width
            rlp.width = windowWidth;
            rlp.height = (int) (windowWidth / videoRatio);
        }
        videoContainer.setLayoutParams(rlp);
        videoContainer.setPadding(0, 0, 0, 0);
    }
}
