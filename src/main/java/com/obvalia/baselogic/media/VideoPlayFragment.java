/*
 * Plays one video, local or remote, full screen in a MediaPlayer on a SurfaceView, and records how
 * the viewer paused and dragged. initData needs a non-empty path and creates the player. initViews
 * then picks the source: http(s) through the proxy cache server, a sandbox path as a file Uri, any
 * other path through BitmapUtil. prepareAsync leads to onPrepared, which sizes the seek bar in
 * seconds and starts playback; a 500 ms handler loop then refreshes the time labels, and the
 * controls auto-hide after 2 s. Pause and drag entries build up as JSON through playback, and
 * releaseViews reports progress, hands the entries to VideoActionManager and may ask
 * AdvertiseService for a trial page.
 */
package com.obvalia.baselogic.media;

import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import androidx.annotation.Nullable;

import cn.cydevex.media.action.VideoActionManager;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.baselogic.fragment.BaseFragment;
import com.obvalia.baselogic.popup.dialog.SimpleAlert;
import com.obvalia.baselogic.utils.BackNavigation;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.log.Param;
import com.obvalia.talk.baselogic.R;
import com.obvalia.talk.baselogic.databinding.BaseFragmentVideoPlayerBinding;
import com.obvalia.talk.baseservice.route.RouterConstants;
import com.obvalia.talk.baseservice.service.AdvertiseService;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.talk.baseui.utils.ImmersionUtil;
import com.obvalia.talk.baseui.utils.voice.VoicePlayer;
import com.obvalia.utils.AndroidPlatformUtil;
import com.obvalia.utils.FormatUtils;
import com.obvalia.utils.LogEx;
import com.obvalia.utils.bitmap.BitmapUtil;
import com.obvalia.utils.storage.AppStoragePaths;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import kotlin.Unit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频播放页面
 */
@Route(path = "/media/video/play/fragment", name = "播放视频")
public class VideoPlayFragment extends
        BaseFragment<BaseFragmentVideoPlayerBinding> implements
        SeekBar.OnSeekBarChangeListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnErrorListener, CacheListener {

    /**
     * Created in initData and recreated by setVideoSource if null; onDestroy releases it and sets
     * it to null.
     */
    private MediaPlayer mediaPlayer;

    /**
     * initData returns false without creating a player when this is null or empty; its scheme
     * picks the source in initViews.
     */
    @Autowired(name = "video_path",
            desc = "视频地址，必填" )
    String mVideoPath;

    /**
     * When non-empty, releaseViews sends the pause and drag records under this tag.
     */
    @Autowired(name = "action_observe_tag",
            desc = "视频暂停和推动回调标记" )
    String actionObserveTag = "";

    @Autowired(name = "landscape",
            desc = "横屏播放(Boolean)，默认否" )
    boolean isLandscape = false;

    /**
     * When empty, reportPlayProgress sends nothing, whatever the two tags hold.
     */
    @Autowired(name = "time_process_key",
            desc = "播放时间上报：ID，不传不上报")
    String mReportProcessId = "";

    @Autowired(name = "time_process_tag",
            desc = "播放时间上报：TAG，不传不上报")
    String mReportProcessTag = "";

    @Autowired(name = "time_complete_tag",
            desc = "播放结束上报：TAG，不传不上报")
    String mReportCompleteTag = "";

    /**
     * Injected under the key "isFromAlbum"; when true, releaseViews asks AdvertiseService whether
     * to show a trial popup.
     */
    @Autowired(desc = "动画播放页面结束需要申请接口判断是否需要跳转申请试听页面")
    boolean isFromAlbum = false;

    /**
     * The open pause entry holds pause_spot in seconds; on resume or release it gets
     * pause_duration, is appended to pauseRecords and set back to null.
     */
    private JSONObject pauseRecord;
    private JSONArray pauseRecords = new JSONArray();
    /**
     * Wall-clock milliseconds at the last pause, used for pause_duration.
     */
    private long pauseStartTime = 0;
    /**
     * Holds drag_spot (seconds at touch start); on release drag_duration is end minus start, e.g.
     * from 30 s to 45 s gives 15, and dragging backwards gives a negative value.
     */
    private JSONObject dragRecord;
    private JSONArray dragRecords = new JSONArray();
    private int dragStartSpot = 0;

    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment.
     */
    private Handler handler = new Handler();

    /**
     * Reposts itself every 500 ms until removed; onCompletion, onError and onDestroy remove it.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            handler.postDelayed(progressRunnable, 500);
        }
    };

    /**
     * A one-shot hide that startPlayback does not schedule; toggleControlsVisibility posts it 2 s
     * ahead.
     */
    private Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            hideControls();
            handler.removeCallbacks(this);
        }
    };

    /**
     * Set only by a user pause in togglePlayPause and cleared by startPlayback and onCompletion.
     */
    private boolean paused = false;
    /**
     * Set in onCompletion and never cleared, so it stays true after a replay.
     */
    private boolean completed = false;

    @Override
    protected int getLayoutResId() {
        return R.layout.base_fragment_video_player;
    }

    @Override
    protected boolean initData() {
        if (TextUtils.isEmpty(mVideoPath)) {
            return false;
        }

        mediaPlayer = new MediaPlayer();
        return true;
    }

    @Override
    protected void initViews() {
        // setVideoSource calls showLoading again after a successful prepareAsync; onPrepared hides
        // it.
        hideControls();
        showLoading();

        // The player is given the surface when the surface is created and is detached from it when
        // the surface is destroyed.
        dataBindingView.surfaceView.getHolder()
                .addCallback(new SurfaceHolder.Callback() {
                    @Override
                    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                               int height) {

                    }

                    @Override
                    public void surfaceCreated(SurfaceHolder holder) {
                        mediaPlayer.setDisplay(holder);
                    }

                    @Override
                    public void surfaceDestroyed(SurfaceHolder holder) {
                        if (mediaPlayer != null) {
                            mediaPlayer.setDisplay(null);
                        }
                    }
                });

        if (mVideoPath.startsWith("http://") ||
                mVideoPath.startsWith("https://")) {

            // The cache listener is registered for the original URL, and onDestroy unregisters it
            // with the same mVideoPath.
            HttpProxyCacheServer cacheServer = BaseApp.getInstance().getProxyCacheServer(getMActivity());
            cacheServer
                    .registerCacheListener(this, mVideoPath);

            String url = cacheServer
                    .getProxyUrl(mVideoPath);
            setVideoSource(Uri.parse(url));
        } else {
            // A sandbox path becomes a file Uri; any other local path is resolved to a Uri by
            // BitmapUtil.
            if (AppStoragePaths.isPathInSandbox(mVideoPath)) {
                setVideoSource(Uri.fromFile(new File(mVideoPath)));
            } else {
                setVideoSource(BitmapUtil.getUriFromPath(getContext(), mVideoPath));
            }
        }
        // Listeners, including onPrepared and onError, are attached after setVideoSource has
        // already called prepareAsync.
        registerListeners();
    }

    @Override
    public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {

    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Clearing paused makes the next play tap take the replay branch of togglePlayPause,
        // because the player is no longer playing.
        completed = true;
        paused = false;

        updateProgress();
        // The false argument flips the controls' visibility without scheduling the auto-hide.
        toggleControlsVisibility(false);
        dataBindingView.ivPlay.setImageResource(R.drawable.video_play);
        handler.removeCallbacks(progressRunnable);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The keep-screen-on flag is added before super.onCreate; then any voice playback in the
        // shared VoicePlayer is stopped.
        getMActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onCreate(savedInstanceState);

        VoicePlayer.instance().stop();
    }

    @Override
    public void onDestroy() {
        if (mediaPlayer != null) {
            try {
                // stop throws IllegalStateException in player states where it is not allowed; the
                // catch lets release still run.
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Unregisters whatever the path was, with the same value used when registering.
        HttpProxyCacheServer cacheServer = BaseApp.getInstance().getProxyCacheServer(getMActivity());
        cacheServer.unregisterCacheListener(this, mVideoPath);
        handler.removeCallbacks(progressRunnable);
        super.onDestroy();
    }

    /**
     * Returning true keeps MediaPlayer from also calling onCompletion. Every error stops progress
     * updates; network errors only show a toast, any other ends the screen through the alert.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        LogEx.error("onError:" + what);
        // 网络类错误只提示，其它错误弹窗
        handler.removeCallbacks(progressRunnable);
        // The timeout and IO codes are compared with extra, and SERVER_DIED with what.
        if (extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT ||
                what == MediaPlayer.MEDIA_ERROR_SERVER_DIED ||
                extra == MediaPlayer.MEDIA_ERROR_IO) {
            RendavelToastUtils.INSTANCE.showLENGTH_SHORT(R.string.video_network_error);
        } else {
            new SimpleAlert.Builder(getMActivity()).setMessage(getString(R.string.video_play_error))
                    .setOnSimpleAlert((status -> VideoPlayFragment.this.handleErrorAlertStatus(status))).show();
        }
        return true;
    }

    private void handleErrorAlertStatus(SimpleAlert.SimpleAlertStatus status) {
        if (getMActivity() == null || getMActivity().isFinishing()) {
            return;
        }

        // Confirm opens the video path as a web page before the activity finishes; any other
        // status only finishes it.
        if (status == SimpleAlert.SimpleAlertStatus.kConfirm) {
            RouterConstants
                    .INSTANCE.openWebPage(getMActivity(), mVideoPath, new Param());
        }
        getMActivity().finish();
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        LogEx.info("onPrepared");

        hideLoading();

        // The seek bar counts whole seconds: a duration of 125,600 ms gives a max of 125.
        dataBindingView.seekBar.setMax(this.mediaPlayer.getDuration() / 1000);
        toggleControlsVisibility(true);

        startPlayback();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek, so updateProgress's setProgress calls (fromUser false) do not loop
        // back; progress 42 seeks to 42,000 ms.
        if (fromUser) {
            mediaPlayer.seekTo(seekBar.getProgress() * 1000, MediaPlayer.SEEK_CLOSEST);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Landscape is requested again on each resume while the flag is set.
        if (isLandscape) {
            getMActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {
        // Refreshes the labels right after a seek instead of waiting for the next 500 ms tick.
        updateProgress();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // A new drag entry replaces any unfinished one; the start position is read from the player
        // in whole seconds.
        dragRecord = new JSONObject();
        try {
            dragStartSpot = mediaPlayer.getCurrentPosition() / 1000;
            dragRecord.put("drag_spot", dragStartSpot);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Cancels a pending auto-hide so the controls stay up during the drag.
        handler.removeCallbacks(hideControlsRunnable);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // With no open entry (the start failed to create one), only the visibility toggle runs.
        if (dragRecord != null) {
            try {
                int dragSpot = mediaPlayer.getCurrentPosition() / 1000;
                dragRecord.put("drag_duration", dragSpot - dragStartSpot);
                dragRecords.put(dragRecord);
                dragRecord = null;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Flips the controls' visibility and schedules a hide 2 s later.
        toggleControlsVisibility(true);
    }

    @Override
    public void releaseViews() {

        // Progress is reported before the pause and drag records are sent.
        reportPlayProgress();

        if (!TextUtils.isEmpty(actionObserveTag)) {
            // If still paused, the open pause entry is closed here; a pause at 10:00:00.000
            // released at 10:00:07.900 gives 7900/1000 = 7 s.
            if (paused) {
                if (pauseRecord != null) {
                    try {
                        pauseRecord.put("pause_duration", (System.currentTimeMillis() - pauseStartTime) / 1000);
                        pauseRecords.put(pauseRecord);
                        pauseRecord = null;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Sent even when both arrays are empty.
            VideoActionManager.INSTANCE.notify(actionObserveTag, pauseRecords, dragRecords);
        }

        if (isFromAlbum) {
            // The ARouter navigation result is cast to AdvertiseService.
            AdvertiseService advertiseService = (AdvertiseService) ARouter.getInstance().build("/advertise/service/getposter").navigation();
            advertiseService.isShowTrialPop("return_from_animation_page", (url -> {
                return VideoPlayFragment.this.openTrialUrl(url);
            }));
        }
    }

    private Unit openTrialUrl(String url) {
        RouterConstants.INSTANCE.openUrl(getMActivity(), url, new Param());
        // Returns null where the Kotlin callback's type is Unit.
        return null;
    }

    private void onPlayButtonClick(View view) {
        togglePlayPause();
    }

    private void onBackClick(View view) {
        // Goes back through the fragment transactor when there is one, otherwise through
        // BackNavigation on the activity.
        if (getMFragmentTransactor() != null) {
            getMFragmentTransactor().transactBack(-1, null);
        } else {
            if (getMActivity() != null) {
                BackNavigation.dispatch(getMActivity());
            }
        }
    }

    private void onVideoSurfaceClick(View view) {
        toggleControlsVisibility(true);
    }

    private void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        adjustVideoLayout(width, height);
    }

    private void startPlayback() {
        LogEx.info("play");
        // Clears paused and re-enables the play button and seek bar that setVideoSource disabled
        // during preparation.
        paused = false;

        dataBindingView.ivPlay.setEnabled(true);
        dataBindingView.seekBar.setEnabled(true);

        mediaPlayer.start();
        dataBindingView.ivPlay.setImageResource(R.drawable.video_pause);
        // The first progress tick comes 500 ms after start.
        handler.postDelayed(progressRunnable, 500);
    }

    private void setVideoSource(Uri uri) {
        // Creates a player if none exists, so the source can be set even without initData's
        // instance.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        // Localized failure text plus ":(%s)", filled with the exception message for the toast.
        String errorMessageTemplate = getString(R.string.video_play_failed)
                + ":(%s)";
        try {
            mediaPlayer.setDataSource(getMActivity(), uri);
        } catch (IOException e) {
            e.printStackTrace();
            RendavelToastUtils.INSTANCE.showLENGTH_SHORT(String.format(Locale.getDefault(),
                    errorMessageTemplate, e.getMessage()));
            // On failure the method returns before disabling controls or showing the loading view.
            return;
        }
        try {
            // prepareAsync throws IllegalStateException if the player is not in the Initialized
            // state.
            mediaPlayer.prepareAsync();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            RendavelToastUtils.INSTANCE.showLENGTH_SHORT(String.format(Locale.getDefault(),
                    errorMessageTemplate, e.getMessage()));
            return;
        }

        // Disabled until onPrepared reaches startPlayback; with the play button disabled,
        // togglePlayPause cannot run during preparation.
        dataBindingView.ivPlay.setEnabled(false);
        dataBindingView.seekBar.setEnabled(false);

        showLoading();
    }

    private void reportPlayProgress() {
        // No report without an ID; after that, which tag is sent depends on completion and on
        // which tags are set.
        if (TextUtils.isEmpty(mReportProcessId)) {
            return;
        }

        // Once completed, the completion tag takes precedence; the progress tag then carries the
        // full duration, e.g. tag "p" and 93,400 ms give "p93.00".
        if (completed) {
            if (!TextUtils.isEmpty(mReportCompleteTag)) {
                UMAnalyticsHelper.onEvent(getMActivity(), mReportProcessId, mReportCompleteTag);
                return;
            }

            if (!TextUtils.isEmpty(mReportProcessTag)) {
                int dur = mediaPlayer.getDuration() / 1000;
                // Locale.getDefault() decides the decimal separator, so some locales print
                // "93,00".
                UMAnalyticsHelper.onEvent(getMActivity(), mReportProcessId,
                        String.format(Locale.getDefault(), "%s%.2f", mReportProcessTag, dur * 1.0f));
            }
        } else {
            int total = mediaPlayer.getDuration() / 1000;
            int current = mediaPlayer.getCurrentPosition() / 1000;
            // Equal whole seconds count as finished: duration 60,900 ms at position 60,200 ms
            // gives 60 and 60, so the completion tag is sent if set.
            if (total != current && !TextUtils.isEmpty(mReportProcessTag)) {
                UMAnalyticsHelper.onEvent(getMActivity(), mReportProcessId,
                        String.format(Locale.getDefault(), "%s%.2f", mReportProcessTag, current * 1.0f));
                return;
            }


            // Also reached when the position differs but no progress tag is set.
            if (!TextUtils.isEmpty(mReportCompleteTag)) {
                UMAnalyticsHelper.onEvent(getMActivity(), mReportProcessId, mReportCompleteTag);
            }
        }
    }

    private void adjustVideoLayout(int videoWidth, int videoHeight) {
        // Zero sizes are ignored, which also keeps the aspect-ratio division from dividing by
        // zero.
        if (videoWidth == 0 || videoHeight == 0) {
            return;
        }

        int statusBarHeight = 0;
        // The status bar height is subtracted only when immersion is not supported.
        if (!ImmersionUtil.INSTANCE.supportImmersion()) {
            statusBarHeight = AndroidPlatformUtil.getStatusBarHeight(getMActivity());
        }

        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels - statusBarHeight;

        // 计算视频的宽高比
        float videoAspectRatio = (float) videoWidth / videoHeight;

        // 计算屏幕的宽高比
        float screenAspectRatio = (float) screenWidth / screenHeight;

        // Centered layout params fit the video inside the screen, leaving bars on the unfilled
        // sides.
        FrameLayout.LayoutParams root_param = new FrameLayout.LayoutParams(0, 0);
        root_param.gravity = Gravity.CENTER;
        // A 1920x1080 video (1.778) on a 1080x2280 screen (0.474) takes this branch: width 1080
        // and height (int)(1080/1.778) = 607.
        if (videoAspectRatio > screenAspectRatio) {
            // 视频宽高比大于屏幕宽高比，按照屏幕宽度调整视频视图的尺寸
            root_param.width = screenWidth;
            root_param.height = (int) (screenWidth / videoAspectRatio);
        } else {
            // 视频宽高比小于等于屏幕宽高比，按照屏幕高度调整视频视图的尺寸
            root_param.height = screenHeight;
            // A 720x1280 video on a 1080x1920 screen has equal ratios and lands here: height 1920,
            // width 1920 × 0.5625 = 1080.
            root_param.width = (int) (screenHeight * videoAspectRatio);
        }

        dataBindingView.surfaceView.setLayoutParams(root_param);
    }


    private void togglePlayPause() {
        // A user pause is closed with its duration and playback resumes where it stopped.
        if (paused) {
            if (pauseRecord != null) {
                try {
                    pauseRecord.put("pause_duration", (System.currentTimeMillis() - pauseStartTime) / 1000);
                    pauseRecords.put(pauseRecord);
                    pauseRecord = null;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            startPlayback();
        } else if (!mediaPlayer.isPlaying()) {
            // after completed
            LogEx.info("replay");
            dataBindingView.ivPlay
                    .setImageResource(R.drawable.video_pause);
            toggleControlsVisibility(true);

            startPlayback();
        } else {
            // While playing, a tap opens a pause entry with the position in seconds and the
            // wall-clock start.
            pauseRecord = new JSONObject();
            try {
                pauseStartTime = System.currentTimeMillis();
                pauseRecord.put("pause_spot", mediaPlayer.getCurrentPosition() / 1000);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LogEx.info("pause");
            mediaPlayer.pause();
            paused = true;
            dataBindingView.ivPlay
                    .setImageResource(R.drawable.video_play);
        }
    }

    private void toggleControlsVisibility(boolean autoHide) {
        // Toggles the control layout and back button together, based on the control layout's
        // current visibility.
        if (dataBindingView.controlLayout.getVisibility() == View.VISIBLE) {
            dataBindingView.controlLayout.setVisibility(View.GONE);
            dataBindingView.backButton.setVisibility(View.GONE);
        } else {
            dataBindingView.controlLayout.setVisibility(View.VISIBLE);
            dataBindingView.backButton.setVisibility(View.VISIBLE);
        }

        // Removing before posting leaves only one pending hide, so the 2 s delay restarts from
        // this call.
        if (autoHide) {
            handler.removeCallbacks(hideControlsRunnable);
            handler.postDelayed(hideControlsRunnable, 2000);
        }
    }

    private void hideControls() {
        // Hides the controls without touching any pending hide callbacks.
        dataBindingView.controlLayout.setVisibility(View.GONE);
        dataBindingView.backButton.setVisibility(View.GONE);
    }

    private void showLoading() {
        dataBindingView.ivLoadingBg.setImageDrawable(BitmapUtil.loadDrawable(getMActivity(), R.drawable.video_loading_bg));
        // The parent build spins loadingView with a linear view animation; other builds play
        // loadingAnimationView.
        if (BaseApp.isParentBuild()) {
            dataBindingView.loadingView.setVisibility(View.VISIBLE);

            Animation animation = AnimationUtils.loadAnimation(getMActivity(), R.anim.video_loading_anim);
            LinearInterpolator linearInterpolator = new LinearInterpolator();
            animation.setInterpolator(linearInterpolator);
            dataBindingView.loadingView.startAnimation(animation);
        } else {
            dataBindingView.loadingAnimationView.setVisibility(View.VISIBLE);
            dataBindingView.loadingAnimationView.playAnimation();
        }
    }

    private void hideLoading() {
        // The loading background is hidden as well.
        dataBindingView.ivLoadingBg.setVisibility(View.GONE);
        if (BaseApp.isParentBuild()) {
            dataBindingView.loadingView.setVisibility(View.GONE);
            dataBindingView.loadingView.clearAnimation();
        } else {
            dataBindingView.loadingAnimationView.setVisibility(View.GONE);
            dataBindingView.loadingAnimationView.stopAnimation();
        }
    }

    private void updateProgress() {
        // Both values are truncated to whole seconds, matching the seek bar's units set in
        // onPrepared.
        int total = mediaPlayer.getDuration() / 1000;
        int current = mediaPlayer.getCurrentPosition() / 1000;
        dataBindingView.tvTotalTime
                .setText(FormatUtils.formatDuration(total));
        dataBindingView.tvCurrentTime
                .setText(FormatUtils.formatDuration(current));
        dataBindingView.seekBar.setProgress(current);
    }

    private void registerListeners() {
        // Wires the view clicks and every player callback to this fragment; initViews calls it
        // after the source is set.
        dataBindingView.ivPlay
                .setOnClickListener(this::onPlayButtonClick);

        dataBindingView.seekBar.setOnSeekBarChangeListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnErrorListener(this);

        dataBindingView.backButton
                .setOnClickListener(this::onBackClick);

        dataBindingView.surfaceView
                .setOnClickListener(this::onVideoSurfaceClick);

        mediaPlayer.setOnVideoSizeChangedListener(this::onVideoSizeChanged);
    }
}
