/*
 * Plays back a recorded live room, either as one video given by path or as a list of segments
 * fetched for a room. The MediaPlayer prepares each source asynchronously. onPrepared sizes the
 * SurfaceView, sets the seek bar range in seconds and starts playback. On completion, onCompletion
 * either moves on to the next segment after a delay or shows the end state with a follow button.
 * currentSegment, paused and the single MediaPlayer are shared by the callbacks and click
 * handlers, and onDestroy releases the player.
 */
package cn.obvalia.talk.ui.directbroadcasting.playback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.SurfaceView;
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

import cn.cydevex.util.Logger;
import cn.cydevex.util.ScreenUtil;
import cn.cydevex.util.image.BitmapUtil;
import cn.obvalia.talk.R;
import cn.obvalia.talk.model.AppInstance;
import cn.obvalia.talk.model.live.RoomInfo;
import cn.obvalia.talk.model.live.playback.SegmentList;
import cn.obvalia.talk.model.live.playback.SegmentListener;
import cn.obvalia.talk.model.live.playback.SegmentRequest;
import cn.obvalia.talk.model.user.RelationManager;
import cn.obvalia.talk.model.util.ToastUtil;
import cn.obvalia.talk.ui.base.BaseActivity;
import cn.obvalia.talk.ui.utils.EventTracker;
import cn.obvalia.talk.ui.utils.ShareHelper;
import cn.obvalia.talk.ui.utils.TimeFormatter;
import cn.obvalia.talk.ui.utils.share.RoomShareUtil;
import cn.obvalia.talk.ui.widget.voice.VoiceSession;

import java.io.IOException;

/**
 * 直播回放界面
 */
public class PlaybackActivity extends BaseActivity implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnSeekCompleteListener, SeekBar.OnSeekBarChangeListener, SegmentListener {

    /**
     * Read from the "RoomInfo" extra; null when the screen was started with only a video path.
     */
    RoomInfo roomInfo;
    private SegmentRequest segmentRequest;
    private SegmentList segmentList;

    private ImageView closeView;
    private ImageView playPauseView;
    private ImageView shareView;
    private SeekBar playSeekBar;
    private ImageView videoMaskView;
    private ImageView loadingView;
    private TextView titleView;
    private SurfaceView surfaceView;
    private TextView segmentStatusView;

    private TextView totalDurationView;
    private TextView currentDurationView;
    private TextView followView;

    private ViewGroup statusLayout;
    private TextView statusView;

    ShareHelper shareHelper;
    RelationManager relationManager;

    /**
     * Index of the segment being played; it stays -1 until onSuccess calls playSegment(0), and
     * playNext compares it with the last index.
     */
    int currentSegment = -1;
    MediaPlayer mediaPlayer;

    /**
     * When non-empty, this URI is played directly and no segment list is requested.
     */
    private String videoPath;

    public static void start(Activity activity, RoomInfo roomInfo) {
        Intent intent = new Intent(activity, PlaybackActivity.class);
        intent.putExtra("RoomInfo", roomInfo);
        activity.startActivity(intent);
    }

    public static void start(Context context, String videoPath) {
        Intent intent = new Intent(context, PlaybackActivity.class);
        intent.putExtra("video_path", videoPath);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_direct_broadcasting_playback;
    }

    @Override
    protected void getViews() {
        closeView = (ImageView) findViewById(R.id.imvClose);
        playPauseView = (ImageView) findViewById(R.id.imvPlayOrPause);
        shareView = (ImageView) findViewById(R.id.imvShare);
        playSeekBar = (SeekBar) findViewById(R.id.seekBar);

        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        videoMaskView = (ImageView) findViewById(R.id.imvVideoMask);
        loadingView = (ImageView) findViewById(R.id.imvLoading);

        titleView = (TextView) findViewById(R.id.tvTitle);
        segmentStatusView = (TextView) findViewById(R.id.tvSegmentStatus);
        totalDurationView = (TextView) findViewById(R.id.tvDurationTotal);
        currentDurationView = (TextView) findViewById(R.id.tvDurationCurrent);
        followView = (TextView) findViewById(R.id.tvFollow);

        statusLayout = (ViewGroup) findViewById(R.id.vgStatus);
        statusView = (TextView) findViewById(R.id.tvStatus);

        shareHelper = new ShareHelper(this);
    }

    private boolean hasVideoPath() {
        return !TextUtils.isEmpty(videoPath);
    }

    /**
     * Returns false when neither extra is present. In path mode no segment request or relation
     * manager is set up, so segmentList stays null and playNext does nothing at the end. The
     * MediaPlayer is created in both modes, and later methods use it without null checks.
     */
    @Override
    protected boolean initData() {
        Intent intent = getIntent();
        roomInfo = (RoomInfo) intent.getSerializableExtra("RoomInfo");
        videoPath = intent.getStringExtra("video_path");
        if (null == roomInfo && TextUtils.isEmpty(videoPath)) {
            return false;
        }
        if (!hasVideoPath()) {
            segmentRequest = AppInstance.getSegmentRequest();
            segmentRequest.requestSegments(roomInfo.getHostId(), roomInfo.getRoomId(), this);
            relationManager = AppInstance.getRelationManager();
        }
        mediaPlayer = new MediaPlayer();
        return true;
    }

    @Override
    protected void initViews() {
        videoMaskView.setImageDrawable(BitmapUtil.loadDrawable(this, R.mipmap.direct_broadcasting_player_bg));
        showLoading();
        surfaceView.getHolder().addCallback(new SurfaceCallback(PlaybackActivity.this));
        // In room mode the segment label stays hidden until onSuccess knows how many segments
        // there are.
        if (!hasVideoPath()) {
            titleView.setText(roomInfo.getTitle());
            segmentStatusView.setVisibility(View.INVISIBLE);
        } else {
            shareView.setVisibility(View.GONE);
            // Path mode starts preparing at once, and the share button is hidden because sharing
            // needs roomInfo.
            prepareVideo(Uri.parse(videoPath));
        }
    }

    @Override
    protected void registerListeners() {
        closeView.setOnClickListener(new CloseClickListener(PlaybackActivity.this));
        playPauseView.setOnClickListener(new PlayClickListener(PlaybackActivity.this));
        playSeekBar.setOnSeekBarChangeListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        followView.setOnClickListener(new FollowClickListener(PlaybackActivity.this));
        shareView.setOnClickListener(new ShareClickListener(PlaybackActivity.this));
    }

    /**
     * progressRunnable is posted by startPlayback and removed on completion, at the end of the
     * last segment and in onDestroy.
     */
    Handler handler = new Handler();
    Runnable progressRunnable = new ProgressRunnable(PlaybackActivity.this);

    /**
     * currentSegment is set before preparing so that onCompletion knows which segment ended. The
     * label is 1-based: index 0 of 3 segments is formatted with 1 and 3.
     */
    private void playSegment(int index) {
        Logger.info("startPlay: " + index);
        currentSegment = index;
        prepareVideo(Uri.parse(segmentList.getSegmentUrl(index)));
        String status = getString(R.string.playback_segment_status_format, currentSegment + 1, segmentList.getCount());
        segmentStatusView.setText(status);
    }

    /**
     * If setDataSource fails, a toast is shown and the controls are left untouched. Otherwise
     * play/pause and seeking stay disabled and the loading spinner runs until onPrepared calls
     * startPlayback.
     */
    private void prepareVideo(Uri uri) {
        try {
            mediaPlayer.setDataSource(PlaybackActivity.this, uri);
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtil.show(R.string.playback_error);
            return;
        }
        mediaPlayer.prepareAsync();
        playPauseView.setEnabled(false);
        playSeekBar.setEnabled(false);
        showLoading();
        statusLayout.setVisibility(View.GONE);
    }

    /**
     * stop() can throw IllegalStateException when the player was never prepared or started;
     * catching it lets release() still run.
     */
    @Override
    protected void onDestroy() {
        if (null != mediaPlayer) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        handler.removeCallbacks(progressRunnable);
        super.onDestroy();
    }

    /**
     * A null or empty list closes the screen. The segment counter is shown only for more than one
     * segment; with one segment it is GONE.
     */
    @Override
    public void onSuccess(SegmentList segmentList) {
        this.segmentList = segmentList;
        if (null == this.segmentList || 0 == this.segmentList.getCount()) {
            PlaybackActivity.this.finish();
            return;
        }

        boolean showSegment = segmentList.getCount() > 1;
        segmentStatusView.setVisibility(showSegment ? View.VISIBLE : View.GONE);

        playSegment(0);
    }

    @Override
    public void onFailure(long reason, String message) {
        ToastUtil.show(message);
        PlaybackActivity.this.finish();
    }

    /**
     * The seek bar works in whole seconds: a duration of 125400 ms gives a max of 125.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        Logger.info("onPrepared");
        adjustVideoLayout();
        videoMaskView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        loadingView.clearAnimation();

        playSeekBar.setMax(mediaPlayer.getDuration() / 1000);

        startPlayback();
    }

    /**
     * paused is cleared so that togglePlayPause takes its replay branch. Progress is read before
     * playNext, which may reset the player to the idle state.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        Logger.info("onCompletion:" + currentSegment);
        paused = false;
        updateProgress();
        playNext();
        playPauseView.setImageResource(R.drawable.btn_play_white);
        handler.removeCallbacks(progressRunnable);
    }

    /**
     * I/O, timeout and server-died errors get the network message, and any other error gets the
     * generic one. Returning true marks the error as handled, so MediaPlayer does not also call
     * onCompletion.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.error("onError:" + what);
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_IO:
            case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                ToastUtil.show(R.string.playback_error_network);
                break;
            default:
                ToastUtil.show(R.string.playback_error);
        }
        return true;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        updateProgress();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user seek, which stops setProgress in updateProgress from feeding back
        // into the player. Seconds become milliseconds: progress 42 seeks to 42000 ms.
        if (fromUser) {
            mediaPlayer.seekTo(seekBar.getProgress() * 1000);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * The linear interpolator keeps the infinite rotation at a steady speed. onPrepared clears the
     * animation.
     */
    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(PlaybackActivity.this,
                R.anim.anim_rotate_infinite);
        animation.setInterpolator(new LinearInterpolator());
        loadingView.startAnimation(animation);
    }

    /**
     * True only after a pause made through togglePlayPause; startPlayback and onCompletion reset
     * it.
     */
    private boolean paused = false;

    /**
     * Three cases: after a user pause it resumes; while playing it pauses; otherwise, for example
     * after a segment ended, it starts the player again.
     */
    final void togglePlayPause() {
        if (paused) {
            Logger.info("play");
            startPlayback();
        } else {
            if (mediaPlayer.isPlaying()) {
                Logger.info("pause");
                mediaPlayer.pause();
                paused = true;
                playPauseView.setImageResource(R.drawable.btn_play_white);
            } else {
                Logger.info("replay");
                playPauseView.setImageResource(R.drawable.btn_pause_white);
                startPlayback();
            }
        }
    }

    /**
     * This is the only place that re-enables the controls prepareVideo disabled. The first
     * progress update is posted 500 ms later.
     */
    private void startPlayback() {
        Logger.info("play");
        paused = false;
        statusLayout.setVisibility(View.GONE);
        playPauseView.setEnabled(true);
        playSeekBar.setEnabled(true);
        mediaPlayer.start();
        playPauseView.setImageResource(R.drawable.btn_pause_white);
        handler.postDelayed(progressRunnable, 500);
    }

    /**
     * Leaves the layout unchanged when the video height is 0, which avoids dividing by zero.
     * Portrait video fills the width when it is narrower than the window and fills the height
     * otherwise; a 720x1280 video on a 1080x1920 screen has equal ratios and gets 1080x1920.
     * Landscape or square video fills the width: 1280x720 on a 1080-wide screen gets 1080x607.
     */
    private void adjustVideoLayout() {
        int width = mediaPlayer.getVideoWidth();
        int height = mediaPlayer.getVideoHeight();
        int windowWidth = ScreenUtil.getScreenWidth(this);
        int windowHeight = ScreenUtil.getScreenHeight(this);

        if (height == 0 || windowHeight == 0) {
            return;
        }

        float videoRatio = (float) width / (float) height;
        float windowRatio = (float) windowWidth / (float) windowHeight;

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(0, 0);
        layoutParams.gravity = Gravity.CENTER;

        if (height > width) {
            if (videoRatio < windowRatio) {
                layoutParams.width = windowWidth;
                layoutParams.height = (int) ((float) windowWidth / videoRatio);
            } else {
                layoutParams.height = windowHeight;
                layoutParams.width = (int) ((float) windowHeight * videoRatio);
            }
        } else {
            layoutParams.width = windowWidth;
            layoutParams.height = (int) ((float) windowWidth / videoRatio);
        }

        surfaceView.setLayoutParams(layoutParams);
    }

    /**
     * Runs only in segment mode. After the last segment the end state is shown. Otherwise the
     * player is reset so it can take a new data source, and SwitchSegmentTask is posted 1000 ms
     * later.
     */
    private void playNext() {
        if (null != segmentList && 0 != segmentList.getCount()) {
            if (currentSegment == segmentList.getCount() - 1) {
                showPlayFinished();
            } else {
                mediaPlayer.reset();
                handler.postDelayed(new SwitchSegmentTask(PlaybackActivity.this), 1000);
            }
        }
    }

    private void showPlayFinished() {
        Logger.info("doPlayFinish");
        statusLayout.setVisibility(View.VISIBLE);
        statusView.setText(R.string.playback_end);
        playPauseView.setImageResource(R.drawable.btn_play_white);
        playSeekBar.setEnabled(false);
        handler.removeCallbacks(progressRunnable);
        // The follow button is offered only when the host is not the signed-in user.
        if (roomInfo.getHostId() != AppInstance.getAccount().getUserId()) {
            updateFollowButton(true);
        }
    }

    /**
     * Both values are truncated to whole seconds, so 65432 ms shows as 65.
     */
    final void updateProgress() {
        int totalSeconds = mediaPlayer.getDuration() / 1000;
        int currentSeconds = mediaPlayer.getCurrentPosition() / 1000;
        totalDurationView.setText(TimeFormatter.formatSeconds(totalSeconds));
        currentDurationView.setText(TimeFormatter.formatSeconds(currentSeconds));
        playSeekBar.setProgress(currentSeconds);
    }

    /**
     * With updateVisible false only the enabled state and text change. A host who is already
     * followed gets a disabled "already followed" label, which is also made invisible when
     * updateVisible is true.
     */
    private void updateFollowButton(boolean updateVisible) {
        boolean followed = relationManager.isFollowed(roomInfo.getHostId());
        if (updateVisible) {
            followView.setVisibility(followed ? View.INVISIBLE : View.VISIBLE);
        }
        followView.setEnabled(!followed);
        if (followed) {
            followView.setText(R.string.already_followed);
        } else {
            followView.setText(R.string.follow_host);
        }
    }

    final void share() {
        RoomShareUtil.shareRoom(shareHelper, getString(R.string.my_news_share), roomInfo, new ShareTask(PlaybackActivity.this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The keep-screen-on flag is added before super.onCreate, so it applies from the first
        // frame. Any running voice session is stopped so it does not play over the video.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        VoiceSession.getInstance().stop();
        EventTracker.onEvent(this, "live_playback", "页面进入");
    }
}
