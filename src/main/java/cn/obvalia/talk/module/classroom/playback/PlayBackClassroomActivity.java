/*
 * Replays a recorded class session, with one audio track as the clock, two muted videos (the
 * current user's and the other side's) and a whiteboard that follows the same timeline. launch
 * either hands off to the online-class service or starts this screen with the order id as room id;
 * initData builds the PlaybackQuery, and onCreate refreshes it and asks ReplyApi for the
 * recordings. When the reply arrives, setupVideos creates the players, loads the audio and starts
 * progressUpdater. Every 500 ms that runnable copies the audio position into the seek bar, calls
 * syncPlayback to start, seek or cover each video, and redraws the whiteboard page for that
 * moment. All players and callbacks share the state codes in audioState, teacherVideoState and
 * studentVideoState and the isPaused flag, all on the main thread.
 */
package cn.obvalia.talk.module.classroom.playback;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;
import cn.cydevex.ui.widget.LoadingDialogUtil;
import cn.obvalia.talk.common.AppInstances;
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.classroom.classroom.whiteboard.courseware.WebCourseWareLoader;
import cn.obvalia.talk.module.classroom.service.OnlineClassService;
import cn.obvalia.talk.module.order.replay.ReplyApi;
import cn.obvalia.talk.module.web.RendaVelWebView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;
import com.obvalia.talk.baseui.base.BaseApp;
import com.obvalia.talk.baseui.utils.voice.VoicePlayer;
import com.obvalia.talk.baseui.utils.whiteboard.WhiteBoardImageView;
import com.obvalia.talk.baseui.utils.whiteboard.model.Stroke;
import com.obvalia.talk.baseui.utils.whiteboard.model.WhiteBoardElement;
import com.obvalia.talk.baseui.utils.whiteboard.model.WhiteBoardItem;
import com.obvalia.talk.baseui.utils.whiteboard.model.WhiteBoardPage;
import com.obvalia.utils.AndroidVersion;
import com.obvalia.utils.EventMessage;
import com.obvalia.utils.TimeFormatter;
import com.obvalia.utils.toast.ToastUtil;

import core.lib.data.query.QueryListeners;
import core.lib.utils.AudioPlayer;
import core.lib.utils.res.ResourceUtil;
import core.lib.video.PlaybackVideoView;
import core.lib.video.VideoPlayerHelper;
import core.talk.app.R;
import core.talk.app.module.classroom.WhiteBoardController;
import core.talk.app.module.classroom.playback.PlaybackInfo;
import core.talk.app.module.classroom.playback.PlaybackQuery;
import core.talk.app.module.classroom.playback.PlaybackRecord;
import core.talk.app.stats.event.EventTracker;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * Acts as its own seek-bar listener, as the video cache listener, as the whiteboard controller's
 * listener (onShowElement) and as the page query's finish listener (onQueryFinished).
 */
public class PlayBackClassroomActivity extends BaseActivity
        implements SeekBar.OnSeekBarChangeListener, CacheListener, WhiteBoardController.Listener,
        QueryListeners.DownloadListener {

    /**
     * Order id passed in by launch; 0 means none was given, and initData then refuses to set up.
     */
    private long roomId;
    private String courseName;
    private String otherSideAvatar;

    private ImageView playPauseButton;
    private View loadingView;
    private SeekBar seekBar;
    private TextView currentDurationView;
    private TextView totalDurationView;

    private AudioPlayer audioPlayer;
    private PlaybackVideoView teacherVideoView;
    private PlaybackVideoView studentVideoView;
    /**
     * Holds the record whose user id matches the signed-in account; studentRecord holds the first
     * record from any other user. Either may be null.
     */
    private PlaybackRecord teacherRecord;
    private PlaybackRecord studentRecord;
    /**
     * Its start time is the zero point of the timeline: seek bar progress is milliseconds after
     * it, and each record's relative start is measured from it.
     */
    private PlaybackInfo playbackInfo;

    private FrameLayout studentContainer;
    private FrameLayout teacherContainer;
    private WhiteBoardImageView whiteBoardView;
    private WhiteBoardController whiteBoardController;
    private PlaybackQuery playbackQuery;
    private TextView titleView;
    private ImageView backButton;
    /**
     * Avatar images laid over each video container; they are shown whenever that side has no video
     * running at the current moment.
     */
    private ImageView teacherCover;
    private ImageView studentCover;

    /**
     * True only between a user pause and the next resume; audio completion also clears it.
     */
    private boolean isPaused = false;
    // -1: idle, 0: preparing, 1: prepared, 2: playing, 3: completed
    private int audioState = -1;
    /**
     * Same codes as audioState for the two videos. A side with no video URL stays at -1, so it is
     * never started.
     */
    private int teacherVideoState = -1;
    private int studentVideoState = -1;
    /**
     * Courseware element now shown, compared by identity so the same element is not reloaded on
     * every tick.
     */
    private WhiteBoardElement currentElement = null;

    /**
     * Bound to the main looper, so progressUpdater touches views and players on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Self-rescheduling tick. updateDisplayedTime(0) reads the audio position (0 until a player
     * exists), which becomes the seek bar progress; sync and the whiteboard then use that same
     * value. Removing its callbacks is the only way it stops.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            seekBar.setProgress(updateDisplayedTime(0));
            syncPlayback(seekBar.getProgress());
            updateProgress(playbackInfo.getStartTime() + seekBar.getProgress());
            handler.postDelayed(this, 500);
        }
    };
    /**
     * Built once by showLoading and then only started or cancelled.
     */
    private ObjectAnimator rotateAnimator;
    private ImageView loadingIcon;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_classroom_playback;
    }

    @Override
    protected void getViews() {
        seekBar = findViewById(R.id.seekBar);
        playPauseButton = findViewById(R.id.imvPlayOrPause);
        totalDurationView = findViewById(R.id.tvDurationTotal);
        currentDurationView = findViewById(R.id.tvDurationCurrent);
        titleView = findViewById(R.id.tvTitle);
        backButton = findViewById(R.id.imvBack);
        loadingIcon = findViewById(R.id.imvLoading);
        loadingView = findViewById(R.id.vgLoading);

        studentContainer = findViewById(R.id.studentVideoContainer);
        teacherContainer = findViewById(R.id.teacherVideoContainer);
        whiteBoardView = findViewById(R.id.imvWhiteBoard);
        RendaVelWebView webView = findViewById(R.id.wvWhiteBoard);
        View refreshButton = findViewById(R.id.refresh);
        whiteBoardController = new WhiteBoardController();
        // The web view shows web courseware, and the refresh button is given to the controller as
        // well; the activity is registered as its listener.
        whiteBoardController.init(webView, refreshButton, this, true);
    }

    @Override
    protected boolean initData() {
        roomId = getIntent().getLongExtra("room_id", 0);
        courseName = getIntent().getStringExtra("course_name");
        otherSideAvatar = getIntent().getStringExtra("other_side_avatar");
        // Stopping here leaves playbackQuery null, which onCreate checks before loading anything.
        if (roomId == 0) {
            return false;
        }
        playbackQuery = new PlaybackQuery(roomId);
        // The query's result arrives later in onQueryFinished.
        playbackQuery.registerOnQueryFinishListener(this);
        return true;
    }

    @Override
    protected void initViews() {
        titleView.setText(courseName);
        whiteBoardView.setEditable(false, false);
        // Both containers get the same square size from createVideoLayoutParams.
        teacherContainer.setLayoutParams(createVideoLayoutParams());
        studentContainer.setLayoutParams(createVideoLayoutParams());

        teacherCover = new ImageView(this);
        studentCover = new ImageView(this);
        teacherCover.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        studentCover.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        teacherCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        studentCover.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // The user's own record always goes into teacherCover and teacherVideoView. Only where
        // they are placed depends on the role, and setupVideos swaps the videos the same way, so
        // each cover stays in the container of its own video.
        if (BaseApp.isServicer()) {
            teacherContainer.addView(teacherCover);
            studentContainer.addView(studentCover);
        } else {
            teacherContainer.addView(studentCover);
            studentContainer.addView(teacherCover);
        }

        // teacherCover gets the signed-in account's avatar and studentCover gets the other side's
        // avatar passed in the intent.
        AppInstances.getImageLoader().loadImage(AppInstances.getAccount().getAvatarUrl(), teacherCover);
        AppInstances.getImageLoader().loadImage(otherSideAvatar, studentCover);
        ((ImageView) findViewById(R.id.pvBackground)).setImageDrawable(ResourceUtil.getDrawable(this, R.color.class_room_bg));
    }

    /**
     * Opens the replay for an order. Only orderId, courseName and studentFace reach this screen;
     * productId, finished and servicerId are used only by the service route.
     */
    public static void launch(Context context, long productId, boolean finished, long orderId,
                              long servicerId, int serviceMode, int productType,
                              String courseName, String studentFace) {
        EventTracker.onEvent(context, "Call_Replay_Page", "页面进入");

        // Product types 2 and above, or service mode 1, are replayed by the online-class service
        // instead. It needs an Activity context, so with any other context nothing opens.
        if (productType >= 2 || serviceMode == 1) {
            if (context instanceof Activity) {
                OnlineClassService service = (OnlineClassService) ARouter.getInstance()
                        .build("/service/onlineclass/classroom")
                        .navigation();
                service.enterClassroom((Activity) context, servicerId, orderId, serviceMode,
                        true, productId, finished, false, "");
            }
        } else {
            Intent intent = new Intent(context, PlayBackClassroomActivity.class);
            // The order id is what initData later reads back as the room id.
            intent.putExtra("room_id", orderId);
            intent.putExtra("course_name", courseName);
            intent.putExtra("other_side_avatar", studentFace);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stops any voice clip still playing before the replay audio can start.
        VoicePlayer.getInstance().stop();
        // Null only when initData found no room id.
        if (playbackQuery == null) {
            return;
        }
        // Loads the whiteboard pages; completion comes back through onQueryFinished, independently
        // of the ReplyApi call below.
        playbackQuery.refresh();
        LoadingDialogUtil.show(this);
        ReplyApi.query(roomId, new ReplyApi.Callback() {
            @Override
            public void onFailure(String msg) {
                LoadingDialogUtil.dismiss(PlayBackClassroomActivity.this);
                ToastUtil.showText(msg);
            }

            @Override
            public void onSuccess(ArrayList<PlaybackRecord> records, PlaybackInfo info) {
                LoadingDialogUtil.dismiss(PlayBackClassroomActivity.this);
                // A reply after the screen is destroyed sets up nothing: onDestroy has already
                // released the players.
                if (PlayBackClassroomActivity.this.isDestroyed()) {
                    return;
                }
                playbackInfo = info;
                // The audio is the clock for everything else, so without its URL nothing is set
                // up.
                if (playbackInfo == null || TextUtils.isEmpty(playbackInfo.getAudioUrl())) {
                    ToastUtil.showTextRes(R.string.order_replay_error);
                    return;
                }
                PlaybackRecord myRecord = null;
                PlaybackRecord otherRecord = null;
                // Keeps the first record per side and stops as soon as both are found; extra
                // records are ignored.
                for (PlaybackRecord record : records) {
                    if (record.getUserId() == AppInstances.getAccount().getId()) {
                        if (myRecord == null) {
                            myRecord = record;
                        }
                    } else if (otherRecord == null) {
                        otherRecord = record;
                    }
                    if (myRecord != null && otherRecord != null) {
                        break;
                    }
                }
                setupVideos(myRecord, otherRecord);
            }
        });
    }

    @Override
    protected void registerListeners() {
        seekBar.setOnSeekBarChangeListener(this);
        // Taps before the reply has created the audio player do nothing.
        playPauseButton.setOnClickListener(v -> {
            if (audioPlayer != null) {
                togglePlayback();
            }
        });
        backButton.setOnClickListener(v -> onBackPressed());
    }

    /**
     * Creates the player and its listeners once; the listeners change shared state only.
     */
    private void prepareAudioPlayer() {
        if (audioPlayer == null) {
            audioPlayer = new AudioPlayer();
            audioPlayer.setOnPreparedListener(mp -> {
                audioState = 1;
                // The seek bar then spans the audio duration in milliseconds, so its progress is a
                // time on the shared timeline.
                seekBar.setMax(audioPlayer.getDuration());
            });
            audioPlayer.setOnCompletionListener(mp -> {
                isPaused = false;
                playPauseButton.setImageResource(R.drawable.btn_play_yellow);
                seekBar.setEnabled(false);
                // The tick is removed only if audio had actually been playing. Completion then
                // disables seeking, clears the whiteboard and shows both covers until the next
                // play tap.
                if (audioState == 2) {
                    handler.removeCallbacks(progressUpdater);
                }
                audioState = 3;
                resetWhiteBoard();
                teacherCover.setVisibility(View.VISIBLE);
                studentCover.setVisibility(View.VISIBLE);
            });
        }
        audioState = 0;
        // State 0 makes syncPlayback keep showing the loading view until the prepared listener
        // sets 1.
        audioPlayer.load(this, Uri.parse(playbackInfo.getAudioUrl()));
    }

    /**
     * Always returns a fresh view, so the container has a child even when there is no video. With
     * no URL the state stays -1 and no listener is set.
     */
    private PlaybackVideoView prepareTeacherVideo(PlaybackRecord record) {
        teacherVideoView = new PlaybackVideoView(this);
        if (record == null || TextUtils.isEmpty(record.getVideoUrl())) {
            return teacherVideoView;
        }
        FrameLayout.LayoutParams params = createVideoLayoutParams();
        teacherVideoView.setLayoutParams(params);
        // Muted because the separate audio track carries the sound.
        teacherVideoView.setVolume(0f, 0f);
        teacherVideoView.setOnCompletionListener(mp -> {
            teacherVideoState = 3;
            teacherCover.setVisibility(View.VISIBLE);
        });
        teacherVideoView.setOnPreparedListener(mp -> {
            // Size is saved before the layout fix so adjustTeacherVideoLayout can keep the aspect
            // ratio.
            teacherVideoHeight = mp.getVideoHeight();
            teacherVideoWidth = mp.getVideoWidth();
            teacherVideoState = 1;
            adjustTeacherVideoLayout(mp);
        });
        teacherVideoState = 0;
        // The player reads through the local cache proxy URL; the listener registered here is
        // removed in releaseTeacherVideo.
        HttpProxyCacheServer proxy = BaseApp.getProxy(this);
        proxy.registerCacheListener(this, record.getVideoUrl());
        String path = proxy.getProxyUrl(record.getVideoUrl());
        teacherVideoView.setVideoPath(path);
        return teacherVideoView;
    }

    /**
     * Frame sizes reported by each video once prepared; 0 until then, which makes the layout
     * adjustments do nothing.
     */
    private int studentVideoHeight = 0;
    private int studentVideoWidth = 0;

    private int teacherVideoHeight = 0;
    private int teacherVideoWidth = 0;

    private PlaybackVideoView prepareStudentVideo(PlaybackRecord record) {
        studentVideoView = new PlaybackVideoView(this);
        if (record == null || TextUtils.isEmpty(record.getVideoUrl())) {
            return studentVideoView;
        }
        studentVideoView.setVolume(0f, 0f);
        studentVideoView.setOnPreparedListener(mp -> {
            studentVideoHeight = mp.getVideoHeight();
            studentVideoWidth = mp.getVideoWidth();
            studentVideoState = 1;
            adjustStudentVideoLayout(mp);
        });
        studentVideoView.setOnCompletionListener(mp -> {
            studentVideoState = 3;
            studentCover.setVisibility(View.VISIBLE);
        });
        studentVideoState = 0;
        FrameLayout.LayoutParams params = createVideoLayoutParams();
        studentVideoView.setLayoutParams(params);
        HttpProxyCacheServer proxy = BaseApp.getProxy(this);
        proxy.registerCacheListener(this, record.getVideoUrl());
        String path = proxy.getProxyUrl(record.getVideoUrl());
        studentVideoView.setVideoPath(path);
        return studentVideoView;
    }

    /**
     * Needs playbackInfo already set, since relative start times are taken from its start time.
     */
    private void setupVideos(PlaybackRecord myRecord, PlaybackRecord otherRecord) {
        this.teacherRecord = myRecord;
        this.studentRecord = otherRecord;
        if (myRecord != null) {
            // For example, a session starting at 1,000,000 ms and a record starting at 1,020,000
            // ms gives 20,000, so that video should begin when the seek bar reaches 20 s.
            myRecord.setRelativeStartTime(myRecord.getStartTime() - playbackInfo.getStartTime());
        }
        if (studentRecord != null) {
            studentRecord.setRelativeStartTime(studentRecord.getStartTime() - playbackInfo.getStartTime());
        }
        teacherVideoView = prepareTeacherVideo(myRecord);
        studentVideoView = prepareStudentVideo(otherRecord);
        if (BaseApp.isServicer()) {
            // Index 0 puts the video under the cover image already in the container, because a
            // FrameLayout draws later children on top.
            teacherContainer.addView(teacherVideoView, 0);
            studentContainer.addView(studentVideoView, 0);
        } else {
            teacherContainer.addView(studentVideoView, 0);
            studentContainer.addView(teacherVideoView, 0);
        }
        prepareAudioPlayer();
        // Both controls are enabled by resumePlayback once the audio has actually started.
        playPauseButton.setEnabled(false);
        seekBar.setEnabled(false);
        // The tick runs before anything is prepared; while any player is in state 0, syncPlayback
        // only shows the loading view and both covers.
        handler.post(progressUpdater);
        showLoading();
    }

    /**
     * Starts whatever is ready at progress ms on the timeline: audio that has just been prepared
     * or was paused, and each video that is prepared and whose relative start has been reached, or
     * that was paused while playing.
     */
    private void resumePlayback(long progress) {
        if (audioState == 1) {
            hideLoading();
        }
        if (audioState == 1 || (audioState == 2 && isPaused)) {
            audioState = 2;
            audioPlayer.start();
        }
        // With a relative start of 20,000 and progress 15,000 the video stays in state 1; a later
        // tick at 20,000 or more starts it.
        if ((teacherVideoState == 1 && teacherRecord != null && teacherRecord.getRelativeStartTime() <= progress) ||
                (teacherVideoState == 2 && isPaused)) {
            teacherVideoState = 2;
            teacherVideoView.startVideo();
        }
        if ((studentVideoState == 1 && studentRecord != null && studentRecord.getRelativeStartTime() <= progress) ||
                (studentVideoState == 2 && isPaused)) {
            studentVideoState = 2;
            studentVideoView.startVideo();
        }
        // Cleared only after the checks above, because they use it to tell a resume from a first
        // start.
        isPaused = false;
        playPauseButton.setEnabled(true);
        seekBar.setEnabled(true);
        playPauseButton.setImageResource(R.drawable.btn_pause_yellow);
    }

    /**
     * Three cases: resume from the seek bar position after a pause, pause everything while audio
     * plays, or otherwise (after completion) restart from zero.
     */
    private void togglePlayback() {
        if (isPaused) {
            resumePlayback(seekBar.getProgress());
            handler.post(progressUpdater);
            EventTracker.onEvent(this, "Call_Replay_Page", "播放按钮点击");
            return;
        }
        if (audioPlayer.isPlaying()) {
            audioPlayer.pause();
            isPaused = true;
            playPauseButton.setImageResource(R.drawable.btn_play_yellow);
            handler.removeCallbacks(progressUpdater);
            if (teacherVideoState == 2) {
                teacherVideoView.pauseVideo();
            }
            if (studentVideoState == 2) {
                studentVideoView.pauseVideo();
            }
            EventTracker.onEvent(this, "Call_Replay_Page", "暂停按钮点击");
            return;
        }
        // Marks every player as prepared again so resumePlayback(0) starts audio, and each video
        // once its start time comes up. The first tick is delayed by 500 ms.
        playPauseButton.setImageResource(R.drawable.btn_pause_yellow);
        audioState = 1;
        teacherVideoState = 1;
        studentVideoState = 1;
        resumePlayback(0);
        handler.postDelayed(progressUpdater, 500);
    }

    /**
     * progress is an absolute time in ms; the page is looked up by it, and the courseware time is
     * passed in whole seconds.
     */
    private void updateProgress(long progress) {
        WhiteBoardPage page = playbackQuery.getPageAt(progress);
        renderWhiteBoardAt(page, progress / 1000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The screen may sleep only while the activity is not in the foreground.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        whiteBoardController.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        whiteBoardController.onResume();
    }

    @Override
    protected void onDestroy() {
        // The controller is released before the base teardown, the players after it. Removing all
        // handler callbacks then stops any tick that would still touch the released players.
        whiteBoardController.release();
        super.onDestroy();
        releaseTeacherVideo();
        releaseStudentVideo();
        releaseAudioPlayer();
        handler.removeCallbacksAndMessages(null);
        try {
            VideoPlayerHelper.release(this);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEventMainThread(@NotNull EventMessage event) {
        super.onEventMainThread(event);
        // Answer to a courseware download started by showWhiteBoardElement: it closes that loading
        // dialog and lets the controller show the element it was holding.
        if (event.getEventType() == WebCourseWareLoader.EventType.kFinishDownloadTask) {
            LoadingDialogUtil.dismiss(this);
            WhiteBoardElement element = (WhiteBoardElement) event.getData();
            whiteBoardController.onDownloadFinished(element);
        }
    }

    /**
     * Nulling the field is what lets updateDisplayedTime and the play button see that there is no
     * player.
     */
    private void releaseAudioPlayer() {
        if (audioPlayer != null) {
            audioPlayer.pause();
            audioPlayer.release();
            audioPlayer = null;
        }
    }

    private void releaseTeacherVideo() {
        if (teacherVideoView != null) {
            teacherVideoView.releaseVideo();
        }
        // Removes the cache listener registered in prepareTeacherVideo for the same URL.
        if (teacherRecord != null) {
            HttpProxyCacheServer proxy = BaseApp.getProxy(this);
            proxy.unregisterCacheListener(this, teacherRecord.getVideoUrl());
        }
    }

    private void releaseStudentVideo() {
        if (studentVideoView != null) {
            studentVideoView.releaseVideo();
        }
        if (studentRecord != null) {
            HttpProxyCacheServer proxy = BaseApp.getProxy(this);
            proxy.unregisterCacheListener(this, studentRecord.getVideoUrl());
        }
    }

    /**
     * Draws an image page from scratch: clears old strokes and image, hides the courseware view,
     * then loads the image and replays all of the page's strokes. renderWhiteBoardAt calls this on
     * every tick while an image page is current.
     */
    private void showWhiteBoardPage(String url, WhiteBoardPage page) {
        whiteBoardView.clearStrokes();
        whiteBoardView.clearImage();
        whiteBoardView.setVisibility(View.VISIBLE);
        whiteBoardController.hide();
        LoadingDialogUtil.dismiss(this);
        if (page == null) {
            AppInstances.getImageLoader().loadImage("", whiteBoardView);
            return;
        }
        AppInstances.getImageLoader().loadImage(url, whiteBoardView);
        whiteBoardView.setImageInfo(page.getImageInfo(), true);
        for (Stroke stroke : page.getStrokes()) {
            whiteBoardView.addStroke(stroke);
        }
    }

    /**
     * Used on audio completion to leave an empty, transparent board.
     */
    private void resetWhiteBoard() {
        whiteBoardView.setVisibility(View.VISIBLE);
        whiteBoardController.hide();
        whiteBoardView.setImageResource(R.color.transparent);
        whiteBoardView.clearStrokes();
        whiteBoardView.clearImage();
    }

    /**
     * Courseware is shown at once if already downloaded. Otherwise the controller keeps it
     * pending, and onEventMainThread shows it when the download finishes.
     */
    private void showWhiteBoardElement(WhiteBoardElement element) {
        whiteBoardView.setVisibility(View.GONE);
        if (WebCourseWareLoader.isDownloaded(element)) {
            whiteBoardController.show(element);
            return;
        }
        whiteBoardController.hide();
        LoadingDialogUtil.show(this);
        whiteBoardController.setPendingElement(element);
        WebCourseWareLoader.getInstance("").download(element);
    }

    @Override
    public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {
    }

    /**
     * Prefetches every web courseware element among the loaded pages, so later page changes find
     * them downloaded.
     */
    @Override
    public void onQueryFinished(boolean success, boolean isInterrupted, String url) {
        if (success) {
            ArrayList<WhiteBoardElement> elements = new ArrayList<>();
            for (int i = 0; i < playbackQuery.itemCount(); i++) {
                WhiteBoardPage page = playbackQuery.itemAt(i);
                WhiteBoardItem content = page.getItem();
                if (content.getElement() != null) {
                    elements.add(content.getElement());
                }
            }
            WebCourseWareLoader.getInstance("").downloadAll(elements);
        }
    }

    /**
     * Safe to call on every tick: the animator is created once and restarted only if it is not
     * running.
     */
    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        if (rotateAnimator == null) {
            rotateAnimator = ObjectAnimator.ofFloat(loadingIcon, "rotation", 0f, 360f);
            rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            rotateAnimator.setDuration(2000);
            rotateAnimator.setInterpolator(new LinearInterpolator());
            rotateAnimator.start();
        }
        if (!rotateAnimator.isRunning()) {
            rotateAnimator.start();
        }
    }

    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
    }

    /**
     * A positive argument is a time to show, such as a dragged seek bar position; 0 means read the
     * audio player. It returns the time shown, in ms.
     */
    private int updateDisplayedTime(int currentPosition) {
        if (audioPlayer == null) {
            return 0;
        }
        // A drag to exactly 0 therefore shows the player's position instead.
        int position = currentPosition > 0 ? currentPosition : audioPlayer.getCurrentPosition();
        int total = audioPlayer.getDuration();
        currentDurationView.setText(TimeFormatter.formatSeconds(position / 1000));
        totalDurationView.setText(TimeFormatter.formatSeconds(total / 1000));
        return position;
    }

    /**
     * A 48 dp bar plus the status bar.
     */
    private int getTopBarHeight() {
        return AndroidVersion.dpToPx(48.0f, this) + AndroidVersion.getStatusBarHeight(this);
    }

    private int getAvailableHeight() {
        return AndroidVersion.getScreenHeight(this) - AndroidVersion.dpToPx(10.0f, this) - getTopBarHeight();
    }

    private FrameLayout.LayoutParams createVideoLayoutParams() {
        int side = getVideoSideLength();
        return new FrameLayout.LayoutParams(side, side);
    }

    /**
     * Two squares stacked in the space left, with 3 dp between them. For example, at density 3
     * with a 2000 px screen and a 75 px status bar: 2000 - 30 - (144 + 75) = 1751, and (1751 - 9)
     * / 2 = 871 px per side.
     */
    private int getVideoSideLength() {
        return (getAvailableHeight() - AndroidVersion.dpToPx(3.0f, this)) / 2;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        updateDisplayedTime(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the tick so it does not move the thumb back while the user is dragging.
        handler.removeCallbacks(progressUpdater);
        EventTracker.onEvent(this, "Call_Replay_Page", "进度条滑动");
    }

    @Override
    @AutoClick
    public void onStopTrackingTouch(SeekBar seekBar) {
        ClickTracker.track(seekBar);
        int position = seekBar.getProgress();
        if (audioPlayer != null) {
            // Only the audio seeks right away; the tick posted at the end syncs the videos and the
            // whiteboard to the new position.
            audioPlayer.seekTo(position);
        }
        // Only videos already playing are seeked here. Others are started by the next sync once
        // progress passes their start; a completed one counts as prepared again, so it replays.
        if (teacherVideoState == 3) {
            teacherVideoState = 1;
        }
        if (studentVideoState == 3) {
            studentVideoState = 1;
        }
        if (teacherVideoState == 2 && teacherVideoView != null) {
            teacherVideoView.seekVideo((int) (position - teacherRecord.getRelativeStartTime()));
        }
        if (studentVideoState == 2 && studentVideoView != null) {
            studentVideoView.seekVideo((int) (position - studentRecord.getRelativeStartTime()));
        }
        handler.post(progressUpdater);
    }

    /**
     * time is in seconds and reaches only the courseware, which gets every update even when its
     * element is unchanged.
     */
    public void renderWhiteBoardAt(WhiteBoardPage page, long time) {
        if (page == null) {
            return;
        }
        WhiteBoardItem item = page.getItem();
        if (item == null) {
            return;
        }
        // 0: image page, 1: web courseware
        if (item.getType() == 0) {
            currentElement = null;
            showWhiteBoardPage(item.getImageUrl(), page);
        } else if (item.getType() == 1) {
            whiteBoardController.updateTime(time);
            // Same element as last tick: only its time is updated, and it is not reloaded.
            if (currentElement != null && currentElement == item.getElement()) {
                return;
            }
            currentElement = item.getElement();
            showWhiteBoardElement(item.getElement());
        }
    }

    /**
     * Enlarges one side so the video fills its square while keeping its aspect ratio, centred in
     * the container. A 640x480 video in an 871x871 view: 871*480 < 871*640, so the width becomes
     * 640*871/480 = 1161 and the height stays 871.
     */
    private void adjustTeacherVideoLayout(MediaPlayer mp) {
        if (mp == null || (teacherVideoHeight * teacherVideoWidth == 0)) {
            return;
        }
        int width = teacherVideoView.getWidth();
        int height = teacherVideoView.getHeight();
        // The view may not be laid out yet when the prepared callback runs; then the size is left
        // as set.
        if (width * height == 0) {
            return;
        }
        if (width * teacherVideoHeight > height * teacherVideoWidth) {
            height = teacherVideoHeight * width / teacherVideoWidth;
        } else {
            width = teacherVideoWidth * height / teacherVideoHeight;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.gravity = Gravity.CENTER;
        teacherVideoView.setLayoutParams(params);
    }

    private void adjustStudentVideoLayout(MediaPlayer mp) {
        if (mp == null || (studentVideoHeight * studentVideoWidth == 0)) {
            return;
        }
        int width = studentVideoView.getWidth();
        int height = studentVideoView.getHeight();
        if (width * height == 0) {
            return;
        }
        if (width * studentVideoHeight > height * studentVideoWidth) {
            height = studentVideoHeight * width / studentVideoWidth;
        } else {
            width = studentVideoWidth * height / studentVideoHeight;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.gravity = Gravity.CENTER;
        studentVideoView.setLayoutParams(params);
    }

    /**
     * 根据当前播放进度同步音视频
     *
     * @param relativeTime 相对于回放开始的时间（ms）
     */
    private void syncPlayback(int relativeTime) {
        if (playbackInfo == null) {
            return;
        }
        // Nothing is started or synced while any player is still preparing; the loading view and
        // both covers stay up.
        if (teacherVideoState == 0 || studentVideoState == 0 || audioState == 0) {
            showLoading();
            teacherCover.setVisibility(View.VISIBLE);
            studentCover.setVisibility(View.VISIBLE);
            return;
        }
        // Each tick calls resume, which is how the first start and the later start of each video
        // happen.
        if (!isPaused) {
            resumePlayback(relativeTime);
        }

        // Drift is measured in absolute time, because record positions are offsets from the
        // record's own start.
        long absolutePlayback = playbackInfo.getStartTime() + relativeTime;

        if (teacherVideoState == 2 && teacherVideoView != null) {
            long teacherAbsolute = teacherRecord.getStartTime() + teacherVideoView.getCurrentPosition();
            // Correction happens only past 500 ms of drift. For example, with the session at
            // 1,000,000, relativeTime 60,000, record start 1,020,000 and video position 39,200,
            // the drift is 800 ms, so the video seeks to 60,000 - 20,000 = 40,000.
            if (Math.abs(absolutePlayback - teacherAbsolute) > 500) {
                teacherVideoView.seekVideo((int) (relativeTime - teacherRecord.getRelativeStartTime()));
            }
        }
        if (studentVideoState == 2 && studentVideoView != null) {
            long studentAbsolute = studentRecord.getStartTime() + studentVideoView.getCurrentPosition();
            if (Math.abs(absolutePlayback - studentAbsolute) > 500) {
                studentVideoView.seekVideo((int) (relativeTime - studentRecord.getRelativeStartTime()));
            }
        }

        // A cover is hidden only while its video plays and the current moment lies inside that
        // record.
        boolean teacherHasValidRecord = (teacherVideoState == 2) && teacherRecord.containsTime(playbackInfo.getStartTime() + relativeTime);
        boolean studentHasValidRecord = (studentVideoState == 2) && studentRecord.containsTime(playbackInfo.getStartTime() + relativeTime);

        if (teacherHasValidRecord && teacherVideoState != 3) {
            teacherCover.setVisibility(View.GONE);
        } else {
            teacherCover.setVisibility(View.VISIBLE);
        }

        if (studentHasValidRecord && studentVideoState != 3) {
            studentCover.setVisibility(View.GONE);
        } else {
            studentCover.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called by the whiteboard controller; it uses the same path as page rendering, including the
     * download when needed.
     */
    @Override
    public void onShowElement(WhiteBoardElement element) {
        showWhiteBoardElement(element);
    }
}
