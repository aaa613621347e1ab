/*
 * Plays back a recorded lesson, with one audio track as the clock and up to two muted videos and a
 * whiteboard kept in step with it. initData reads the order and builds the ReplayManager, and
 * onCreate then loads the board records and requests the replay media through RatingApi.
 * apiCallback picks one local and one remote video and hands them to setupPlayers, which opens the
 * players and starts progressRunnable. Every 500 ms that runnable reads the audio position, moves
 * the seek bar, starts or re-seeks the videos in syncVideos and redraws the board for that moment
 * in onRecordChanged. The shared state codes are -1 none or failed, 0 opening, 1 prepared, 2
 * started and 3 completed, plus the paused flag.
 */
package cn.obvalia.talk.ui.call;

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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.cydevex.EventMessage;
import cn.cydevex.data.list.DataList.OnDataLoadListener;
import cn.cydevex.util.AudioPlayer;
import cn.cydevex.util.LocaleUtil;
import cn.cydevex.util.Logger;
import cn.cydevex.util.ToastUtil;
import cn.cydevex.util.graphics.DrawableUtil;
import cn.cydevex.ui.widget.DialogUtil;
import cn.obvalia.talk.R;
import cn.obvalia.talk.model.AppConfig;
import cn.obvalia.talk.model.AppContext;
import cn.obvalia.talk.model.cache.CacheHelper;
import cn.obvalia.talk.model.classroom.courseware.CourseWareFile;
import cn.obvalia.talk.model.classroom.courseware.CourseWareItem;
import cn.obvalia.talk.model.order.LessonOrder;
import cn.obvalia.talk.model.replay.ReplayInfo;
import cn.obvalia.talk.model.replay.ReplayManager;
import cn.obvalia.talk.model.replay.VideoInfo;
import cn.obvalia.talk.model.whiteboard.CoursewareStore;
import cn.obvalia.talk.model.whiteboard.DrawItem;
import cn.obvalia.talk.model.whiteboard.ReplayRecord;
import cn.obvalia.talk.ui.base.BaseActivity;
import cn.obvalia.talk.ui.utils.EventTracker;
import cn.obvalia.talk.ui.utils.StringUtils;
import cn.obvalia.talk.ui.utils.api.RatingApi;
import cn.obvalia.talk.ui.web.RendaVelWebView;
import cn.obvalia.talk.ui.widget.video.VideoPlayerView;
import cn.obvalia.talk.ui.widget.voice.VoiceManager;
import cn.obvalia.talk.ui.widget.whiteboard.WhiteBoardImageView;
import cn.obvalia.talk.ui.widget.whiteboard.WhiteBoardWebHelper;

import com.c.a.f;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class PlayBackClassroomActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener,
        OnDataLoadListener, WhiteBoardWebHelper.WebWhiteBoardListener, com.c.a.b_2 {

    /**
     * Order passed in by start() under the "order" extra; without it initData fails and no replay
     * is requested.
     */
    private LessonOrder lessonOrder;

    private SeekBar seekBar;
    private ImageView playButton;
    private TextView totalDurationView;
    private TextView currentDurationView;
    private TextView titleView;
    private ImageView backButton;
    private ImageView loadingView;
    private FrameLayout studentVideoContainer;
    private FrameLayout teacherVideoContainer;
    private WhiteBoardImageView whiteBoard;

    private WhiteBoardWebHelper whiteBoardHelper;

    private ReplayManager replayManager;

    /**
     * True only between a pause in togglePlay and the next resume or audio completion; while set,
     * syncVideos leaves the players alone and resumePlayback restarts players still in state 2.
     */
    private boolean paused = false;
    /**
     * Audio state: 0 after open, 1 when prepared, 2 once started, 3 on completion, -1 before
     * opening or after an error.
     */
    private int audioState = -1;
    /**
     * Local video state, using the same codes; it stays -1 when there is no local video URL, and
     * -1 never holds back syncVideos.
     */
    private int localState = -1;
    private int remoteState = -1;
    /**
     * Courseware file now on the web board, compared by reference so a file is loaded only when
     * the record's file changes.
     */
    private CourseWareFile currentFile = null;

    /**
     * Main-looper handler, so the progress tick and its UI updates run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Logs the page event and opens the screen with the order as a serializable extra, which
     * initData reads back.
     */
    public static void start(Context context, LessonOrder order) {
        EventTracker.onEvent(context, "Call_Replay_Page", "页面进入");
        Intent intent = new Intent(context, PlayBackClassroomActivity.class);
        intent.putExtra("order", order);
        context.startActivity(intent);
    }

    /**
     * Progress tick: resolveProgress(0) reads the audio position in milliseconds and updates the
     * time labels, then the videos and the board are synced to it and the tick re-posts itself
     * after 500 ms. It reads replayInfo, so it is only posted after setupPlayers has stored it.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            seekBar.setProgress(resolveProgress(0));
            syncVideos(seekBar.getProgress());
            onTimeChanged(replayInfo.getStartTime() + seekBar.getProgress());
            handler.postDelayed(progressRunnable, 500);
        }
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_classroom_playback;
    }

    /**
     * Releases the board, both videos and the audio, then drops every pending callback so no tick
     * runs against released players, and clears the cache.
     */
    @Override
    protected void onDestroy() {
        whiteBoardHelper.release();
        super.onDestroy();
        releaseLocalVideo();
        releaseRemoteVideo();
        releaseAudio();
        handler.removeCallbacksAndMessages(null);
        try {
            CacheHelper.clear(this);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when the order extra is missing; otherwise creates the ReplayManager for the
     * order id and registers this screen as its listener.
     */
    @Override
    protected boolean initData() {
        lessonOrder = (LessonOrder) getIntent().getSerializableExtra("order");
        if (lessonOrder == null) {
            return false;
        }
        replayManager = new ReplayManager(lessonOrder.getOrderId());
        replayManager.registerListener(this);

        return true;
    }

    @Override
    protected void getViews() {
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        playButton = (ImageView) findViewById(R.id.imvPlayOrPause);
        totalDurationView = (TextView) findViewById(R.id.tvDurationTotal);
        currentDurationView = (TextView) findViewById(R.id.tvDurationCurrent);
        titleView = (TextView) findViewById(R.id.tvTitle);
        backButton = (ImageView) findViewById(R.id.imvBack);
        loadingView = (ImageView) findViewById(R.id.imvLoading);
        studentVideoContainer = (FrameLayout) findViewById(R.id.studentVideoContainer);
        teacherVideoContainer = (FrameLayout) findViewById(R.id.teacherVideoContainer);
        whiteBoard = (WhiteBoardImageView) findViewById(R.id.imvWhiteBoard);
        RendaVelWebView webView = (RendaVelWebView) findViewById(R.id.wvWhiteBoard);
        View refresh = findViewById(R.id.refresh);
        // The web board helper gets the web view, the refresh view and this screen as its
        // WebWhiteBoardListener, which sends file requests to onRequestFile.
        whiteBoardHelper = new WhiteBoardWebHelper();
        whiteBoardHelper.init(webView, refresh, PlayBackClassroomActivity.this, true);
    }

    /**
     * Sizes the two containers and puts a centre-cropped avatar cover into each. The video players
     * are inserted beneath these covers later, and each cover is hidden only while its video is
     * playing.
     */
    @Override
    protected void initViews() {
        titleView.setText(lessonOrder.getTitle());
        whiteBoard.setEditable(false, false);
        teacherVideoContainer.setLayoutParams(fullVideoParams());
        studentVideoContainer.setLayoutParams(halfVideoParams());
        teacherCover = new ImageView(this);
        studentCover = new ImageView(this);
        teacherCover.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        studentCover.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        teacherCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        studentCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // In the teacher app the teacher container shows the account's own cover; otherwise the
        // containers are swapped, so the account's avatar always sits with its own video.
        if (AppConfig.isTeacherApp()){
            teacherVideoContainer.addView(teacherCover);
            studentVideoContainer.addView(studentCover);
        }else{
            teacherVideoContainer.addView(studentCover);
            studentVideoContainer.addView(teacherCover);
        }
        AppContext.getImageLoader().loadImage(AppContext.getAccount().getAvatarUrl(), teacherCover);
        AppContext.getImageLoader().loadImage(lessonOrder.getPeer().getPhotoUrl(), studentCover);
        ((ImageView) findViewById(R.id.pvBackground)).setImageDrawable(DrawableUtil.getDrawable(this, R.color.class_room_bg));
    }

    @Override
    protected void registerListeners() {
        seekBar.setOnSeekBarChangeListener(this);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button does nothing until setupPlayers has created the audio player.
                if (audioPlayer != null) {
                    togglePlay();
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * With progress <= 0 the audio position is used instead, and that value is returned; a
     * positive progress is returned unchanged. For example 65432 ms shows as 65 seconds in the
     * current label, and the total comes from getDuration()/1000. Without an audio player it
     * returns 0 and leaves the labels as they are.
     */
    private int resolveProgress(int progress) {
        int result = progress;
        if (audioPlayer == null) {
            result = 0;
        } else {
            if (progress <= 0) {
                progress = audioPlayer.getCurrentPosition();
                result = progress;
            }
            int duration = audioPlayer.getDuration() / 1000;
            currentDurationView.setText(StringUtils.formatSeconds(progress / 1000));
            totalDurationView.setText(StringUtils.formatSeconds(duration));
        }
        return result;
    }

    private void syncVideos(int progress) {
        // Nothing is synced while any opened player is still preparing, so audio and videos start
        // together once all are ready.
        if (remoteState == 0 || localState == 0 || audioState == 0) {
            return;
        }
        // Not paused: starts prepared audio, and starts each prepared video once progress has
        // reached its offset.
        if (!paused) {
            resumePlayback(progress);
        }
        // Example: at progress 10000, a video with start time 2000 at player position 7300 is at
        // 9300; the 700 ms gap is over 500, so it is sought to 10000 minus its offset.
        long current = progress;
        // re-seek a video that drifted more than 500 ms away from the audio
        if (localState == 2 && localVideoPlayer != null) {
            if (Math.abs(current - (localVideo.getStartTime() + localVideoPlayer.getCurrentPosition())) > 500) {
                localVideoPlayer.seekToPosition((int) (progress - localVideo.getOffset()));
            }
        }
        if (remoteState == 2 && remoteVideoPlayer != null) {
            if (Math.abs(current - (remoteVideo.getStartTime() + remoteVideoPlayer.getCurrentPosition())) > 500) {
                remoteVideoPlayer.seekToPosition((int) (progress - remoteVideo.getOffset()));
            }
        }
        // Each cover is hidden only while its started video plays at this absolute time;
        // otherwise, or after completion, the avatar shows.
        boolean localCompleted = localState == 2 && localVideo.isPlayingAt(replayInfo.getStartTime() + progress);
        boolean remoteCompleted = remoteState == 2 && remoteVideo.isPlayingAt(replayInfo.getStartTime() + progress);
        if (localCompleted && localState != 3) {
            teacherCover.setVisibility(View.GONE);
        } else {
            teacherCover.setVisibility(View.VISIBLE);
        }
        if (remoteCompleted && remoteState != 3) {
            studentCover.setVisibility(View.GONE);
        } else {
            studentCover.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles the replay media response on the main thread, after the loading dialog opened in
     * onCreate.
     */
    private RatingApi.Callback apiCallback = new RatingApi.Callback() {
        @Override
        public void onSuccess(ArrayList<VideoInfo> videoInfos, ReplayInfo replayInfo) {
            DialogUtil.dismissLoading(PlayBackClassroomActivity.this);
            // A reply after the screen is destroyed sets up nothing: onDestroy has already
            // released the players.
            if (PlayBackClassroomActivity.this.isDestroyed()) {
                return;
            }
            PlayBackClassroomActivity.this.replayInfo = replayInfo;
            // With no replay info or no audio URL nothing is set up: the audio clock is required,
            // while videos are optional.
            if (PlayBackClassroomActivity.this.replayInfo == null || TextUtils.isEmpty(replayInfo.getAudioUrl())) {
                ToastUtil.show(R.string.order_replay_error);
            } else {
                // the first video of the current user is the local one, the first of anyone else the remote one
                VideoInfo localVideo = null;
                VideoInfo remoteVideo = null;
                for (VideoInfo info : videoInfos) {
                    if (info.getUserId() == AppContext.getAccount().getUserId()) {
                        if (localVideo == null) {
                            localVideo = info;
                        }
                    } else {
                        if (remoteVideo == null) {
                            remoteVideo = info;
                        }
                    }
                    if (localVideo != null && remoteVideo != null) {
                        break;
                    }
                }
                // Either argument may be null when no matching video was listed.
                setupPlayers(localVideo, remoteVideo);
            }
        }

        @Override
        public void onFailure(String err) {
            DialogUtil.dismissLoading(PlayBackClassroomActivity.this);
            ToastUtil.show(err);
        }
    };

    /**
     * Rebases each video's start time onto the replay timeline, creates both players, opens the
     * audio, and keeps the controls disabled with a spinner until resumePlayback runs.
     */
    private void setupPlayers(VideoInfo localVideo, VideoInfo remoteVideo) {
        this.localVideo = localVideo;
        this.remoteVideo = remoteVideo;
        // Example: replay start 1000000 and video start 1004000 give 4000, so the video begins 4 s
        // into the audio. This changes the VideoInfo itself.
        if (this.localVideo != null) {
            this.localVideo.setStartTime(this.localVideo.getStartTime() - replayInfo.getStartTime());
        }
        if (this.remoteVideo != null) {
            this.remoteVideo.setStartTime(this.remoteVideo.getStartTime() - replayInfo.getStartTime());
        }
        localVideoPlayer = createLocalPlayer(localVideo);
        remoteVideoPlayer = createRemotePlayer(remoteVideo);
        // Players go in at index 0, so they are drawn under the cover added in initViews, and each
        // lands in the same container as its cover.
        if (AppConfig.isTeacherApp()){
            teacherVideoContainer.addView(localVideoPlayer, 0);
            studentVideoContainer.addView(remoteVideoPlayer, 0);
        }else{
            teacherVideoContainer.addView(remoteVideoPlayer, 0);
            studentVideoContainer.addView(localVideoPlayer, 0);
        }
        initAudioPlayer();
        playButton.setEnabled(false);
        seekBar.setEnabled(false);
        handler.post(progressRunnable);
        loadingView.setVisibility(View.VISIBLE);
        startLoadingAnimation();
    }

    /**
     * Players, covers and video infos shared by setup, sync, seek and release; a player view
     * exists even when its video has no URL.
     */
    private VideoPlayerView localVideoPlayer;
    private ImageView teacherCover, studentCover;
    private VideoPlayerView remoteVideoPlayer;
    private VideoInfo localVideo, remoteVideo;

    /**
     * Always returns a new view; only with a URL is it muted, wired and given a path, and then its
     * state moves from -1 to 0.
     */
    private VideoPlayerView createLocalPlayer(VideoInfo videoInfo) {
        localVideoPlayer = new VideoPlayerView(PlayBackClassroomActivity.this);
        if (videoInfo != null && !TextUtils.isEmpty(videoInfo.getUrl())) {
            FrameLayout.LayoutParams layoutParams = AppConfig.isTeacherApp() ? fullVideoParams() : halfVideoParams();
            localVideoPlayer.setLayoutParams(layoutParams);
            // Muted because the sound of the replay comes from the separate audio player.
            localVideoPlayer.setVolume(0, 0);
            localVideoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    localVideoHeight = mp.getVideoHeight();
                    localVideoWidth = mp.getVideoWidth();
                    localState = 1;
                    fitLocalVideo(mp);
                }
            });
            localVideoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    localState = 3;
                    teacherCover.setVisibility(View.VISIBLE);
                }
            });
            localState = 0;
            // The player is given the string returned by proxy.a for the video URL, not the raw
            // URL; releaseLocalVideo calls proxy.b for the same URL.
            f proxy = AppConfig.getProxyServer(PlayBackClassroomActivity.this);
            proxy.a(this, videoInfo.getUrl());
            String proxyUrl = proxy.a(videoInfo.getUrl());
            localVideoPlayer.setVideoPath(proxyUrl);
        }
        return localVideoPlayer;
    }

    /**
     * Same as createLocalPlayer for the other party's video, with the full and half layouts
     * swapped.
     */
    private VideoPlayerView createRemotePlayer(VideoInfo videoInfo) {
        remoteVideoPlayer = new VideoPlayerView(PlayBackClassroomActivity.this);
        if (videoInfo != null && !TextUtils.isEmpty(videoInfo.getUrl())) {
            remoteVideoPlayer.setVolume(0, 0);
            remoteVideoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    remoteVideoHeight = mp.getVideoHeight();
                    remoteVideoWidth = mp.getVideoWidth();
                    remoteState = 1;
                    fitRemoteVideo(mp);
                }
            });
            remoteVideoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    remoteState = 3;
                    studentCover.setVisibility(View.VISIBLE);
                }
            });
            remoteState = 0;
            FrameLayout.LayoutParams layoutParams = AppConfig.isTeacherApp() ? halfVideoParams() : fullVideoParams();
            remoteVideoPlayer.setLayoutParams(layoutParams);
            f proxy = AppConfig.getProxyServer(PlayBackClassroomActivity.this);
            proxy.a(this, videoInfo.getUrl());
            String proxyUrl = proxy.a(videoInfo.getUrl());
            remoteVideoPlayer.setVideoPath(proxyUrl);
        }
        return remoteVideoPlayer;
    }

    /**
     * Audio player that sets the timeline; the seek bar max is its duration in milliseconds.
     */
    private AudioPlayer audioPlayer;

    /**
     * Creates and wires the player once, then sets state 0 and opens the replay audio URL; the
     * prepared listener moves it to 1, and the next tick starts it.
     */
    private void initAudioPlayer() {
        if (audioPlayer == null) {
            audioPlayer = new AudioPlayer();
            audioPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    audioState = 1;
                    seekBar.setMax(audioPlayer.getDuration());
                }
            });
            // On completion the tick stops, the board is cleared and both covers return; the state
            // becomes 3, so a press of play takes the restart branch of togglePlay.
            audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    paused = false;

                    playButton.setImageResource(R.drawable.btn_play_yellow);
                    seekBar.setEnabled(false);
                    // The tick is only removed when audio had been started; in other states it is
                    // left as is.
                    if (audioState == 2) {
                        handler.removeCallbacks(progressRunnable);
                    }
                    audioState = 3;
                    resetBoard();
                    teacherCover.setVisibility(View.VISIBLE);
                    studentCover.setVisibility(View.VISIBLE);
                }
            });
            // Marks the audio as failed, stops the tick and the spinner, and reports a replay
            // error.
            audioPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    audioState = -1;
                    handler.removeCallbacks(progressRunnable);
                    loadingView.setVisibility(View.GONE);
                    loadingView.clearAnimation();
                    ToastUtil.show(R.string.order_replay_error);
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener.
                    return true;
                }
            });
            audioPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    Logger.e("audio onBufferingUpdate percent = " + percent);
                }
            });
            audioPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    Logger.e("audio onInfo : what = " + what);
                    return true;
                }
            });
        }
        audioState = 0;
        audioPlayer.open(this, Uri.parse(replayInfo.getAudioUrl()));
    }

    /**
     * VoiceManager is stopped before playback begins. The record load and the media request only
     * start when initData has set up both the order and the manager.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VoiceManager.getInstance().stop();

        // refresh loads the board records, whose result reaches onLoadFinished through the
        // listener registered in initData; requestReplay answers through apiCallback.
        if (replayManager != null && lessonOrder != null) {
            replayManager.refresh();
            DialogUtil.showLoading(this);
            RatingApi.requestReplay(lessonOrder.getOrderId(), apiCallback);
        }
    }

    /**
     * Only the labels are refreshed here, whether the change came from the user or from the tick;
     * the players are moved in onStopTrackingTouch.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        resolveProgress(progress);
    }

    /**
     * Stops the tick while dragging so it does not move the thumb back to the audio position.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        handler.removeCallbacks(progressRunnable);
        EventTracker.onEvent(this, "Call_Replay_Page", "进度条滑动");
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Audio and every started video are moved to matching positions before ticking resumes. A
        // completed video counts as prepared again, so the next tick starts it once progress passes
        // its offset.
        int progress = seekBar.getProgress();
        audioPlayer.seekTo(progress);
        if (localState == 3) {
            localState = 1;
        }
        if (remoteState == 3) {
            remoteState = 1;
        }
        if (localState == 2) {
            localVideoPlayer.seekToPosition((int) (progress - localVideo.getOffset()));
        }
        if (remoteState == 2) {
            remoteVideoPlayer.seekToPosition((int) (progress - remoteVideo.getOffset()));
        }
        handler.post(progressRunnable);
    }

    /**
     * Pixel sizes read in each player's onPrepared; 0 until then, which makes the fit methods
     * return early.
     */
    private int remoteVideoHeight = 0;
    private int remoteVideoWidth = 0;

    private int localVideoHeight = 0;
    private int localVideoWidth = 0;

    /**
     * Scales the local view to cover its current bounds, keeping the video aspect, and centres it
     * so the overflow is cropped. Example: a 640x480 video in a 400x400 view fails the test
     * 480*400 > 640*400, so the height is 400 and the width is 640*400/480 = 533. It returns early
     * if the video or view size is 0.
     */
    private void fitLocalVideo(MediaPlayer mp) {

        if (mp == null || localVideoHeight * localVideoWidth == 0) {
            return;
        }

        int videoView_width = localVideoPlayer.getWidth();
        int videoView_height = localVideoPlayer.getHeight();

        // The view may not be laid out yet, in which case it is left at its container size.
        if (videoView_width * videoView_height == 0) {
            return;
        }

        int params_width;
        int params_height;

        if (localVideoHeight * videoView_width > localVideoWidth * videoView_height) {
            params_width = videoView_width;
            params_height = localVideoHeight * params_width / localVideoWidth;
        } else {
            params_height = videoView_height;
            params_width = localVideoWidth * params_height / localVideoHeight;
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(params_width, params_height);
        params.gravity = Gravity.CENTER;

        localVideoPlayer.setLayoutParams(params);
    }

    /**
     * Same cover-and-centre fit for the remote view, using the remote video size.
     */
    private void fitRemoteVideo(MediaPlayer mp) {

        if (mp == null || remoteVideoHeight * remoteVideoWidth == 0) {
            return;
        }

        int videoView_width = remoteVideoPlayer.getWidth();
        int videoView_height = remoteVideoPlayer.getHeight();

        if (videoView_width * videoView_height == 0) {
            return;
        }

        int params_width;
        int params_height;

        if (remoteVideoHeight * videoView_width > remoteVideoWidth * videoView_height) {
            params_width = videoView_width;
            params_height = remoteVideoHeight * params_width / remoteVideoWidth;
        } else {
            params_height = videoView_height;
            params_width = remoteVideoWidth * params_height / remoteVideoHeight;
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(params_width, params_height);
        params.gravity = Gravity.CENTER;

        remoteVideoPlayer.setLayoutParams(params);
    }

    /**
     * Releases the player, then calls b on the proxy object for the URL that createLocalPlayer
     * passed to a.
     */
    private void releaseLocalVideo() {
        if (localVideoPlayer != null) {
            localVideoPlayer.release();
        }
        if (localVideo != null) {
            AppConfig.getProxyServer(PlayBackClassroomActivity.this).b(this, localVideo.getUrl());
        }
    }

    private void releaseRemoteVideo() {
        if (remoteVideoPlayer != null) {
            remoteVideoPlayer.release();
        }
        if (remoteVideo != null) {
            AppConfig.getProxyServer(PlayBackClassroomActivity.this).b(this, remoteVideo.getUrl());
        }
    }

    /**
     * Pauses before release and clears the field, so later null checks treat audio as gone.
     */
    private void releaseAudio() {
        if (audioPlayer != null) {
            audioPlayer.pause();
            audioPlayer.release();
            audioPlayer = null;
        }
    }

    /**
     * Starts whatever is ready and puts the controls in playing mode. State 1 means a first start;
     * state 2 with paused set means resuming after a pause.
     */
    private void resumePlayback(long progress) {

        // The first start of prepared audio also ends the loading spinner shown in setupPlayers.
        if (audioState == 1) {
            loadingView.setVisibility(View.GONE);
            loadingView.clearAnimation();
        }

        if (audioState == 1 || (audioState == 2 && paused)) {
            audioState = 2;
            audioPlayer.start();
        }

        // A prepared video starts only once the progress in milliseconds reaches its offset, so a
        // video that joined late stays on its cover until then.
        if (localState == 1 && localVideo.getOffset() <= progress || localState == 2 && paused) {
            localState = 2;
            localVideoPlayer.startPlay();
        }

        if (remoteState == 1 && remoteVideo.getOffset() <= progress || remoteState == 2 && paused) {
            remoteState = 2;
            remoteVideoPlayer.startPlay();
        }

        if (remoteVideoPlayer != null) {
            Logger.e("remote onBufferingUpdate percent = " + remoteVideoPlayer.getBufferPercentage());
        }
        if (localVideoPlayer != null) {
            Logger.e("local onBufferingUpdate percent = " + localVideoPlayer.getBufferPercentage());
        }

        // The flag is cleared after the checks above, which read it to decide whether to restart
        // players paused in state 2.
        paused = false;

        playButton.setEnabled(true);
        seekBar.setEnabled(true);
        playButton.setImageResource(R.drawable.btn_pause_yellow);
    }

    /**
     * Three cases: paused resumes from the seek bar position; playing pauses audio, started videos
     * and the tick; anything else, such as after completion, restarts from the beginning.
     */
    private void togglePlay() {
        if (paused) {
            resumePlayback(seekBar.getProgress());
            handler.post(progressRunnable);
            EventTracker.onEvent(this, "Call_Replay_Page", "播放按钮点击");
        } else if (audioPlayer.isPlaying()) {
            audioPlayer.pause();

            paused = true;

            playButton.setImageResource(R.drawable.btn_play_yellow);
            handler.removeCallbacks(progressRunnable);
            if (localState == 2) {
                localVideoPlayer.pausePlay();
            }
            if (remoteState == 2) {
                remoteVideoPlayer.pausePlay();
            }

            EventTracker.onEvent(this, "Call_Replay_Page", "暂停按钮点击");
        } else {
            // Sets the audio back to prepared and each existing video to 1, so resumePlayback
            // starts them again; a MediaPlayer started after completion plays from the start.
            playButton.setImageResource(R.drawable.btn_pause_yellow);
            audioState = 1;
            localState = localState == -1 ? -1 : 1;
            remoteState = remoteState == -1 ? -1 : 1;
            resumePlayback(0);
            handler.postDelayed(progressRunnable, 500);
        }
    }

    /**
     * Shows the loading image spinning endlessly at a steady speed until audio starts or fails.
     */
    private void startLoadingAnimation() {
        loadingView.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_rotate_infinite);
        animation.setInterpolator(new LinearInterpolator());
        loadingView.startAnimation(animation);
    }


    /**
     * Replay times from the server; its start time is the origin for video start times and board
     * timestamps.
     */
    private ReplayInfo replayInfo;

    /**
     * Size for the smaller slot; with score 1 it has the same width as slotWidth(1) and a 3:4
     * height.
     */
    private FrameLayout.LayoutParams halfVideoParams() {
        int width = halfSlotWidth(1);
        int height = halfSlotHeight(width, 1);
        FrameLayout.LayoutParams exlpLayoutParams = new FrameLayout.LayoutParams(width, height);
        return exlpLayoutParams;
    }

    private FrameLayout.LayoutParams fullVideoParams() {
        int width = slotWidth(1);
        int height = slotHeight(width, 1);
        FrameLayout.LayoutParams exlpLayoutParams = new FrameLayout.LayoutParams(width,
                height);
        return exlpLayoutParams;
    }

    /**
     * Width is based on the screen width minus 58 dp and the status bar height. Example: with 1600
     * px left and 6 px of spacing, score 1 gives (1594)*2/3 = 1062 px.
     */
    private int slotWidth(int score) {
        int widthMax = LocaleUtil.getScreenWidth(this) - LocaleUtil.dpToPx(58.0f, this)
                - LocaleUtil.getStatusBarHeight(this);
        int spaces = LocaleUtil.dpToPx(3.0f, this);
        int width;
        if (score == 1 || score == 0) {
            width = (widthMax - spaces) * 2 / 3;
        } else if (score == 2) {
            width = (widthMax * 2 - spaces) * 2 / 5;
        } else if (score == 4 || score == 3) {
            width = (widthMax - spaces) / 2;
        } else {
            width = (widthMax * 8 - spaces * 5) / 10;
        }
        return width;
    }

    /**
     * Heights follow the width: 3:4 for scores 0 to 2, square for 3 and 4, 9:16 otherwise; 1062 px
     * wide gives 796 px at score 1.
     */
    private int slotHeight(int slotWidth, int score) {
        int height;
        if (score == 1 || score == 0 || score == 2) {
            height = slotWidth * 3 / 4;
        } else if (score == 4 || score == 3) {
            height = slotWidth;
        } else {
            height = slotWidth * 9 / 16;
        }
        return height;
    }

    /**
     * Scores 0 and 1 keep the full slot width; higher scores split it into two or three slots,
     * less the spacing between them.
     */
    private int halfSlotWidth(int score) {
        int spaces = LocaleUtil.dpToPx(3.0f, this);
        int width;
        if (score == 1 || score == 0) {
            width = slotWidth(score);
        } else if (score == 2 || score == 3 || score == 4) {
            width = (slotWidth(score) - spaces) / 2;
        } else {
            width = (slotWidth(score) - spaces * 2) / 3;
        }
        return width;
    }

    private int halfSlotHeight(int slotWidth, int score) {
        if (score == 0 || score == 1) {
            return slotWidth * 3 / 4;
        } else {
            return slotWidth;
        }
    }

    /**
     * Hides the image board. A downloaded file is shown at once; otherwise the web board is
     * cleared, a loading dialog opens and the download starts, and onEventMainThread finishes the
     * job when the download ends.
     */
    private void showBoardFile(CourseWareFile file) {
        whiteBoard.setVisibility(View.GONE);
        if (CoursewareStore.isDownloaded(file)) {
            whiteBoardHelper.showFile(file);
        } else {
            whiteBoardHelper.clear();
            DialogUtil.showLoading(this);
            whiteBoardHelper.prepareFile(file);
            CoursewareStore.getInstance().download(file);
        }
    }

    /**
     * Turns an absolute replay time in milliseconds into the record in force then, and gives the
     * board the same time in seconds.
     */
    private void onTimeChanged(long timestamp) {
        onRecordChanged(replayManager.recordAt(timestamp), timestamp / 1000);
    }

    /**
     * Clears the image board, the web board, the draw items and any transform, ready for a restart
     * after the audio ends.
     */
    private void resetBoard() {
        whiteBoard.setVisibility(View.VISIBLE);
        whiteBoardHelper.clear();
        whiteBoard.setImageResource(R.color.transparent);
        whiteBoard.clearItems();
        whiteBoard.resetTransform();
    }

    /*
     shows the board content of the given record
    */
    public void onRecordChanged(ReplayRecord record, long position) {
        if (record == null) {
            return;
        }

        CourseWareItem item = record.getCourseWareItem();
        if (item == null) {
            return;
        }

        // Type 0 is an image page redrawn with its draw items on each call; type 1 is a courseware
        // file shown on the web board.
        if (item.getType() == 0) {
            currentFile = null;
            showBoardImage(item.getImageUrl(), record);
        } else if (item.getType() == 1) {
            // The time is sent on every tick, but the file is only reloaded when the record's file
            // object changes.
            whiteBoardHelper.setTime(position);

            if (currentFile == null || currentFile != item.getFile()) {
                currentFile = item.getFile();
                showBoardFile(item.getFile());
            }
        }
    }

    /**
     * Clears previous strokes and transform before loading the image, then applies the record's
     * board state and replays its draw items.
     */
    private void showBoardImage(String url, ReplayRecord record) {
        whiteBoard.clearItems();
        whiteBoard.resetTransform();

        whiteBoard.setVisibility(View.VISIBLE);
        whiteBoardHelper.clear();

        DialogUtil.dismissLoading(PlayBackClassroomActivity.this);
        if (record != null) {
            AppContext.getImageLoader().loadImage(url, whiteBoard);
            whiteBoard.setBoardState(record.getBoardState(), true);
            for (DrawItem item : record.getDrawItems()) {
                whiteBoard.addDrawItem(item);
            }
        } else {
            AppContext.getImageLoader().loadImage("", whiteBoard);
        }
    }

    @Override
    public void onEventMainThread(@NotNull EventMessage event) {
        super.onEventMainThread(event);
        // A finished courseware download closes the loading dialog from showBoardFile and passes
        // the file to the web board helper.
        if (event.getType() == CoursewareStore.EventType.kFinishDownloadTask) {
            DialogUtil.dismissLoading(PlayBackClassroomActivity.this);

            CourseWareFile file = (CourseWareFile) event.getData();
            whiteBoardHelper.onFileDownloaded(file);
        }
    }

    /**
     * Keeps the screen on only while the screen is in the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Called by the web board helper when it needs a file; it goes through the same
     * download-or-show path as the records.
     */
    @Override
    public void onRequestFile(CourseWareFile file) {
        showBoardFile(file);
    }

    @Override
    public void a(File file, String url, int remain) {

    }

    /**
     * After the records load, every record's courseware file is queued for download at once, so
     * files are often stored before playback reaches them.
     */
    @Override
    public void onLoadFinished(boolean success, boolean hasMore, String message) {
        if (success) {
            ArrayList<CourseWareFile> files = new ArrayList<>();
            for (int i = 0; i < replayManager.itemCount(); ++i) {
                ReplayRecord r = (ReplayRecord) replayManager.itemAt(i);
                CourseWareItem item = r.getCourseWareItem();
                if (item != null && item.getFile() != null) {
                    files.add(item.getFile());
                }
            }
            CoursewareStore.getInstance().downloadFiles(files);
        }
    }
}
