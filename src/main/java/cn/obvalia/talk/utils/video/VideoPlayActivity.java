/*
 * Plays one video in a full-screen page with a play/pause button, a seek bar in whole seconds and
 * controls that hide themselves. An http or https address is played through the app's
 * HttpProxyCacheServer, and any other path is read as a local file. initData must run before
 * initViews and registerListeners, because both use the MediaPlayer it creates, and getViews must
 * bind the views before they are touched. A Handler on the main thread shares two timers: a
 * progress tick every 500 ms and a 2 s auto-hide for the controls. On close or back,
 * reportProgress sends an analytics event built from the played seconds, or a completion tag.
 */
package cn.obvalia.talk.utils.video;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.baselogic.popup.dialog.SimpleAlert;
import com.obvalia.talk.baseui.utils.ImmersionUtil;
import com.obvalia.talk.baseui.utils.voice.VoicePlayer;
import com.obvalia.utils.AndroidVersion;
import com.obvalia.utils.Logger;
import com.obvalia.utils.TimeFormatter;
import com.obvalia.utils.toast.ToastUtil;

import com.obvalia.baselogic.activity.RendaVelBaseActivity;

import cn.obvalia.talk.R;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.log.Param;
import com.obvalia.talk.baseservice.route.RouterConstants;
import com.obvalia.utils.bitmap.BitmapUtil;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import me.jessyan.autosize.internal.CustomAdapt;

/**
 * 视频播放
 */
@Route(path = "/media/video/play", name = "播放视频")
public class VideoPlayActivity extends RendaVelBaseActivity implements SeekBar.OnSeekBarChangeListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnErrorListener, CacheListener, CustomAdapt {

    private final static String kVideoPathName = "video_path",
            kVideoHorizontalPlayName = "landscape",
            kTimeProcessKey = "time_process_key",
            kTimeProcessTag = "time_process_tag",
            kTimeCompleteTag = "time_complete_tag";

    private ImageView closeView;
    private ImageView playPauseView;
    private ImageView maskView;
    private ImageView loadingView;
    private SeekBar seekBar;
    private MediaPlayer mediaPlayer;
    private SurfaceView surfaceView;
    private TextView totalTimeView;
    private TextView currentTimeView;
    private View controlsView;
    /**
     * This is required: initData returns false when it is null or empty, and every later step
     * reads it.
     */
    @Autowired(name = kVideoPathName, desc = "视频地址，必填")
    String mVideoPath;
    @Autowired(name = kVideoHorizontalPlayName, desc = "横屏播放(Boolean)，默认否")
    boolean isLandscape = false;
    /**
     * When the extra is absent the injector stores null over this default. reportProgress
     * therefore checks it with TextUtils.isEmpty, which treats null and "" alike, and reports
     * nothing.
     */
    @Autowired(name = kTimeProcessKey, desc = "播放时间上报：ID，不传不上报")
    String mReportProcessId = "";
    @Autowired(name = kTimeProcessTag, desc = "播放时间上报：TAG，不传不上报")
    String mReportProcessTag = "";
    @Autowired(name = kTimeCompleteTag, desc = "播放结束上报：TAG，不传不上报")
    String mReportCompleteTag = "";


    /**
     * The no-argument Handler binds to the looper of the constructing thread, which is the main
     * thread for an activity, so both runnables update views on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * The tick posts itself again after each update. play() starts it, and onCompletion, onError
     * and onDestroy remove it.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            handler.postDelayed(progressRunnable, 500);
        }
    };

    /**
     * Hides the controls once. removeCallbacks then drops any copy of this runnable that is still
     * queued.
     */
    private Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            hideControls();
            handler.removeCallbacks(this);
        }
    };

    private void hideControls() {
        controlsView.setVisibility(View.GONE);
        closeView.setVisibility(View.GONE);
    }

    /**
     * paused is set only by a user pause, so togglePlayPause can tell a resume from a replay.
     * completed is set by onCompletion, and reportProgress uses it to choose the completion event.
     */
    private boolean paused = false;
    private boolean completed = false;

    /**
     * 启动播放页面
     *
     * @param context   上下文
     * @param videoPath 视频地址
     */
    public static void start(Context context, boolean landscape, String videoPath) {
        // Only the path and the orientation are passed, so the report extras stay empty and no
        // analytics event is sent for pages opened this way.
        ARouter.getInstance().build("/media/video/play").withString(kVideoPathName, videoPath)
                .withBoolean(kVideoHorizontalPlayName, landscape).navigation();
    }

    /**
     * Re-enables the controls that prepareVideo disabled, starts playback and schedules the first
     * progress tick 500 ms later.
     */
    private void play() {
        Logger.debug("play");
        paused = false;
        playPauseView.setEnabled(true);
        seekBar.setEnabled(true);
        mediaPlayer.start();
        playPauseView.setImageResource(R.drawable.btn_pause_white);
        handler.postDelayed(progressRunnable, 500);
    }

    /**
     * There are three cases: paused resumes, playing pauses, and neither (after completion)
     * replays. start() on a completed MediaPlayer restarts from the beginning.
     */
    private void togglePlayPause() {
        if (paused) {
            play();
        } else {
            if (mediaPlayer.isPlaying()) {
                Logger.debug("pause");
                mediaPlayer.pause();
                paused = true;
                playPauseView.setImageResource(R.drawable.btn_play_white);
            } else {
                Logger.debug("replay");
                playPauseView.setImageResource(R.drawable.btn_pause_white);
                toggleControls(true);
                play();
            }
        }
    }

    /**
     * On success the controls stay disabled and the spinner runs until onPrepared. If
     * setDataSource or prepareAsync throws, a toast shows the error and the spinner keeps turning.
     */
    private void prepareVideo(Uri uri) {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }

        // The exception message fills the %s, giving the localized error text followed by
        // ":(message)".
        String strErrorFormat = getString(R.string.playback_error) + ":(%s)";
        try {
            mediaPlayer.setDataSource(this, uri);
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtil.showText(String.format(Locale.getDefault(), strErrorFormat, e.getMessage()));
            return;
        }

        try {
            mediaPlayer.prepareAsync();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            ToastUtil.showText(String.format(Locale.getDefault(), strErrorFormat, e.getMessage()));
            return;
        }

        playPauseView.setEnabled(false);
        seekBar.setEnabled(false);

        showLoading();
    }

    /**
     * AutoSize's CustomAdapt callbacks delegate to isBaseOnWidth and getSizeInDp.
     */
    @Override
    public boolean checkIsBaseOnWidth() {
        return isBaseOnWidth();
    }

    @Override
    public float getBaseSizeInDP() {
        return getSizeInDp();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_video_player;
    }

    @Override
    protected void getViews() {
        closeView = findViewById(R.id.imvVideoClose);
        playPauseView = findViewById(R.id.imvPlayOrPause);
        seekBar = findViewById(R.id.seekBar);
        surfaceView = findViewById(R.id.surfaceView);
        maskView = findViewById(R.id.imvVideoMask);
        loadingView = findViewById(R.id.imvLoading);
        totalTimeView = findViewById(R.id.tvDurationTotal);
        currentTimeView = findViewById(R.id.tvDurationCurrent);
        controlsView = findViewById(R.id.vgControls);
    }

    /**
     * Injection has to come first so that mVideoPath is filled before the empty check. Without a
     * path no player is created and false is returned.
     */
    @Override
    protected boolean initData() {
        ARouter.getInstance().inject(this);
        if (TextUtils.isEmpty(mVideoPath)) {
            return false;
        }
        mediaPlayer = new MediaPlayer();
        return true;
    }

    @Override
    protected void initViews() {
        hideControls();

        maskView.setImageDrawable(BitmapUtil.loadDrawable(this, R.drawable.video_player_bg));
        showLoading();

        // The player draws only after the surface exists. When the surface is destroyed the
        // display is detached, but only while the player is not yet released.
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                mediaPlayer.setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (null != mediaPlayer) {
                    mediaPlayer.setDisplay(null);
                }
            }
        });

        // For a remote address the proxy hands back a local proxy URL to play, and the listener
        // registered here is removed in onDestroy. Any other string, with or without a scheme, is
        // wrapped as a file path.
        if (mVideoPath.startsWith("http://") || mVideoPath.startsWith("https://")) {
            HttpProxyCacheServer proxy = BaseApp.getInstance().getProxyCacheServer(this);
            proxy.registerCacheListener(this, mVideoPath);
            prepareVideo(Uri.parse(proxy.getProxyUrl(mVideoPath)));
        } else {
            prepareVideo(Uri.fromFile(new File(mVideoPath)));
        }
    }

    /**
     * Sizes are based on width only when portrait is requested. That is false once onResume
     * requests sensor landscape, so landscape pages use the height.
     */
    @Override
    public boolean isBaseOnWidth() {
        return getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    @Override
    public float getSizeInDp() {
        return 375;
    }

    /**
     * The report must come before super finishes the page, while mediaPlayer still exists, because
     * onDestroy releases it.
     */
    @Override
    public void onBackPressed() {
        reportProgress();
        super.onBackPressed();
    }

    /**
     * updateProgress shows the final position. toggleControls(false) flips the controls'
     * visibility without arming the auto-hide, so shown controls stay until the user acts.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        completed = true;
        paused = false;
        updateProgress();
        toggleControls(false);
        playPauseView.setImageResource(R.drawable.btn_play_white);
        handler.removeCallbacks(progressRunnable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The keep-screen-on flag is set on the window before super.onCreate runs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        // 停止当前语音播放
        VoicePlayer.getInstance().stop();
    }

    @Override
    protected void onDestroy() {
        // stop() can throw IllegalStateException, for example when the player is not yet prepared
        // or has failed. Catching it lets release() still run.
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        BaseApp.getInstance().getProxyCacheServer(this).unregisterCacheListener(this, mVideoPath);
        handler.removeCallbacks(progressRunnable);
        super.onDestroy();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.error("onError:" + what);
        // Every error stops polling. Network-type errors only show a toast. Any other error shows a dialog:
        // confirm opens the path through UrlOpener, and either button finishes the page.
        handler.removeCallbacks(progressRunnable);
        if (extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT
                || what == MediaPlayer.MEDIA_ERROR_SERVER_DIED
                || extra == MediaPlayer.MEDIA_ERROR_IO) {
            ToastUtil.showTextRes(R.string.playback_error_network);
        } else {

            SimpleAlert.Builder builder = new SimpleAlert.Builder(this);
            builder.setMessage(getString(R.string.playback_error2));
            builder.setOnSimpleAlert(type -> {
                if (type == SimpleAlert.SimpleAlertStatus.kConfirm) {
                    RouterConstants.INSTANCE.openWebPage(VideoPlayActivity.this, mVideoPath, new Param());
                }
                finish();
            });
            builder.show();
        }
        return true;
    }

    /**
     * The seek bar maximum is in whole seconds: a duration of 95 500 ms gives 95.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        Logger.debug("onPrepared");
        maskView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        loadingView.clearAnimation();
        seekBar.setMax(mediaPlayer.getDuration() / 1000);
        toggleControls(true);
        play();
    }

    /**
     * Only drags by the user seek, since updateProgress also calls setProgress. Progress 42 seeks
     * to 42 000 ms. From API 26 on, SEEK_CLOSEST lands on the exact frame, while the older
     * overload may stop at a nearby sync frame.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mediaPlayer.seekTo(seekBar.getProgress() * 1000, MediaPlayer.SEEK_CLOSEST);
            } else {
                mediaPlayer.seekTo(seekBar.getProgress() * 1000);
            }
        }
    }

    /**
     * Landscape is requested again on each resume. Portrait is never requested here, so a
     * non-landscape page keeps the manifest's or the base class's orientation.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isLandscape) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        updateProgress();
    }

    /**
     * The auto-hide is held off while the thumb is being dragged, so the bar does not vanish
     * mid-seek.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        handler.removeCallbacks(hideControlsRunnable);
    }

    @AutoClick
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        ClickTracker.trackClick(seekBar);
        // On release any pending hide is replaced by a fresh 2 s timer.
        handler.removeCallbacks(hideControlsRunnable);
        handler.postDelayed(hideControlsRunnable, 2000);
    }

    /**
     * Tapping the video toggles the controls and arms the auto-hide. Size changes from the player
     * resize the surface to keep the aspect ratio.
     */
    @Override
    protected void registerListeners() {
        playPauseView.setOnClickListener(view -> togglePlayPause());
        seekBar.setOnSeekBarChangeListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        closeView.setOnClickListener(v -> {
            reportProgress();
            finish();
        });
        surfaceView.setOnClickListener(v -> toggleControls(true));
        this.mediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> adjustSurfaceSize(width, height));
    }

    @Override
    protected boolean showBlackStatusBar() {
        return false;
    }

    /**
     * Without an ID nothing is sent. A completed video sends the completion tag, or, failing that,
     * the process tag with the duration appended. Otherwise a position equal to the duration, or a
     * missing process tag, sends the completion tag if set. In any other case the process tag is
     * sent with the current seconds: tag "p" at 42 s gives "p42.00". %.2f follows the default
     * locale, so the separator may be a comma.
     */
    private void reportProgress() {
        if (TextUtils.isEmpty(mReportProcessId)) {
            return;
        }

        if (completed) {
            if (!TextUtils.isEmpty(mReportCompleteTag)) {
                UMAnalyticsHelper.onEvent(this, mReportProcessId, mReportCompleteTag);
            } else if (!TextUtils.isEmpty(mReportProcessTag)) {
                int duration = mediaPlayer.getDuration() / 1000;
                String tag = String.format(Locale.getDefault(), "%s%.2f", mReportProcessTag, duration * 1.0f);
                UMAnalyticsHelper.onEvent(this, mReportProcessId, tag);
            }
        } else {
            int duration = mediaPlayer.getDuration() / 1000;
            int currentPosition = mediaPlayer.getCurrentPosition() / 1000;
            if (duration == currentPosition || TextUtils.isEmpty(mReportProcessTag)) {
                if (!TextUtils.isEmpty(mReportCompleteTag)) {
                    UMAnalyticsHelper.onEvent(this, mReportProcessId, mReportCompleteTag);
                }
            } else {
                String tag = String.format(Locale.getDefault(), "%s%.2f", mReportProcessTag, currentPosition * 1.0f);
                UMAnalyticsHelper.onEvent(this, mReportProcessId, tag);
            }
        }
    }

    private void adjustSurfaceSize(int videoWidth, int videoHeight) {
        // A size of zero means the size is not yet known. Returning here also avoids dividing by
        // zero in the ratio.
        if (videoWidth == 0 || videoHeight == 0) {
            return;
        }

        // The status bar height is subtracted only when immersion is not supported, since then the
        // bar takes screen space.
        int statusBarHeight = 0;
        if (!ImmersionUtil.INSTANCE.supportImmersion()) {
            statusBarHeight = AndroidVersion.getStatusBarHeight(this);
        }

        int screenWidth;
        int screenHeight;
        // In landscape the two screen measurements are swapped, and the status bar height is taken
        // from the first one.
        if (isLandscape) {
            screenHeight = AndroidVersion.getScreenWidth(VideoPlayActivity.this) - statusBarHeight;
            screenWidth = AndroidVersion.getScreenHeight(VideoPlayActivity.this);
        } else {
            screenWidth = AndroidVersion.getScreenWidth(VideoPlayActivity.this);
            screenHeight = AndroidVersion.getScreenHeight(VideoPlayActivity.this) - statusBarHeight;
        }

        float videoRatio = videoWidth * 1.0f / videoHeight;
        float screenRatio = screenWidth * 1.0f / screenHeight;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(0, 0);
        layoutParams.gravity = Gravity.CENTER;
        // The video fits inside the screen. Example: 1920x1080 (1.778) on a 1080x2340 portrait
        // screen (0.462) is wider, so the width is 1080 and the height is (int)(1080/1.778) = 607,
        // centred.
        if (videoRatio > screenRatio) {
            layoutParams.width = screenWidth;
            layoutParams.height = (int) (screenWidth / videoRatio);
        } else {
            layoutParams.height = screenHeight;
            layoutParams.width = (int) (screenHeight * videoRatio);
        }

        surfaceView.setLayoutParams(layoutParams);
    }

    /**
     * Flips the controls and the close button together. With delay true, the 2 s auto-hide is
     * restarted; with false, they stay as flipped until the next tap.
     */
    private void toggleControls(boolean delay) {
        if (controlsView.getVisibility() == View.VISIBLE) {
            controlsView.setVisibility(View.GONE);
            closeView.setVisibility(View.GONE);
        } else {
            controlsView.setVisibility(View.VISIBLE);
            closeView.setVisibility(View.VISIBLE);
        }

        if (delay) {
            handler.removeCallbacks(hideControlsRunnable);
            handler.postDelayed(hideControlsRunnable, 2000);
        }
    }

    /**
     * A linear interpolator keeps the endless rotation at a constant speed. onPrepared clears the
     * animation and hides the view.
     */
    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        Animation loadingAnim = AnimationUtils.loadAnimation(this, R.anim.anim_rotate_left_infinite);
        LinearInterpolator interpolator = new LinearInterpolator();
        loadingAnim.setInterpolator(interpolator);
        loadingView.startAnimation(loadingAnim);
    }

    /**
     * Milliseconds are truncated to whole seconds, so 61 999 ms shows as 61. setProgress here
     * reports fromUser as false, so it never triggers a seek.
     */
    private void updateProgress() {
        int duration = mediaPlayer.getDuration() / 1000;
        int currentPosition = mediaPlayer.getCurrentPosition() / 1000;
        totalTimeView.setText(TimeFormatter.formatSeconds(duration));
        currentTimeView.setText(TimeFormatter.formatSeconds(currentPosition));
        seekBar.setProgress(currentPosition);
    }

    /**
     * Cache progress updates are received but ignored.
     */
    @Override
    public void onCacheAvailable(File file, String url, int percentsAvailable) {
    }
}
