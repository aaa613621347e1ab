/*
 * Shows a full-screen dialog that loads a highlight video's cover image and video source, plays
 * the video with ExoPlayer, and can save it to the gallery and then open a share dialog. The
 * companion show builds an instance, and the private show inflates the layout, binds views and
 * asks HighLightOperation for the cover. On success it loads the image and requests the video URL,
 * and initVideoView then prepares a paused player. Player.Listener callbacks and three Runnables
 * on a main-thread Handler drive the controls, the seek bar and the cache polling. Every dismiss
 * path ends in releaseVideoResource, which sets isReleased so that a late URL result is ignored.
 */
package cn.obvalia.junior.afterclass.highlight

import android.app.Activity
import android.content.res.Configuration
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.util.Util
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.exoplayer.trackselection.AdaptiveTrackSelection
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.ui.PlayerView
import cn.cydevex.ResourcesUtils
import cn.obvalia.junior.afterclass.R
import com.danikula.videocache.CacheListener
import com.danikula.videocache.HttpProxyCacheServer
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.baselogic.utils.VideoCacheFileNameGenerator
import com.obvalia.baselogic.utils.permission.PermissionUtil
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.image.imageloader.ImageLoadUtil
import com.obvalia.talk.baseui.toast.RendavelToastUtils
import com.obvalia.talk.baseui.widgets.AnimationView
import com.obvalia.talk.baseui.widgets.CornerImageView
import com.obvalia.utils.AndroidPlatformUtil
import com.obvalia.utils.dialog.BYDialog
import com.obvalia.utils.file.MediaFiles
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.File

/**
 * 精彩时刻视频弹窗.
 */
class HighLightVideoDialog private constructor(
    private val activity: Activity,
    private val roomId: Long,
    private val lessonId: Long,
    private val orderId: Long,
    private val uid: Long
) : CacheListener, Player.Listener, SeekBar.OnSeekBarChangeListener {

    /**
     * Replaced with each cover result and handed to HighLightShareDialog after saving.
     */
    private val shareMessageList: ArrayList<String> = ArrayList()
    /**
     * Holds what the builder's show() returns; the URL-failure path and the share path dismiss
     * through it.
     */
    private var dialog: BYDialog? = null
    private var exoPlayer: ExoPlayer? = null
    /**
     * Play state as the user requested it. It is toggled by the controller button and cleared on
     * completion or error, and it decides between pause and resume and whether a tap on the video
     * reveals the controls.
     */
    private var isPlaying = false
    /**
     * Set once, on dismiss, and checked in the URL callback so that a result arriving after
     * dismiss does not build a new player.
     */
    private var isReleased = false

    /**
     * Empty until the URL callback runs; afterwards it holds an http(s) URL or a local path, and
     * it is the key for proxy registration, the isCached checks and the cached-file lookup.
     */
    private var videoUrl: String = ""

    /**
     * Assigned only for http(s) URLs and stays null for local paths.
     */
    private var videoCacheProxy: HttpProxyCacheServer? = null

    /**
     * Bound to the main looper, so every posted task touches views on the UI thread.
     */
    private val mHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * These view references stay null until setOnViewCreated binds them.
     */
    private var tvShare: TextView? = null
    private var imgClose: ImageView? = null
    private var imgPreface: CornerImageView? = null
    private var imgMask: ImageView? = null
    private var imgController: ImageView? = null
    private var animLoading: AnimationView? = null
    private var llAnimContainer: LinearLayout? = null
    private var videoMask: View? = null
    private var surfaceView: PlayerView? = null
    private var seekBar: SeekBar? = null
    private var flSeekBarContainer: FrameLayout? = null

    /**
     * 屏幕高度.
     */
    private var screenHeight = 0

    /**
     * 屏幕宽度.
     */
    private var screenWidth = 0

    /**
     * Long and short sides are assigned by the current orientation; a 1080x2340 screen gives
     * height 2340 and width 1080 in portrait, and width 2340 and height 1080 in landscape.
     */
    init {
        val configuration: Configuration = activity.resources.configuration
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            screenHeight = AndroidPlatformUtil.getScreenLongSide(activity)
            screenWidth = AndroidPlatformUtil.getScreenShortSide(activity)
        } else {
            screenWidth = AndroidPlatformUtil.getScreenLongSide(activity)
            screenHeight = AndroidPlatformUtil.getScreenShortSide(activity)
        }
    }

    /**
     * 获取视频地址.
     */
    private fun getVideoUrl(
        prefaceUrl: String,
        otherData: JSONObject,
        prefaceUrlInternal: String = ""
    ) {
        // The URL lookup is delegated here; the success callback continues to initVideoView, and
        // the failure callback closes the dialog.
        HighLightOperation.getHighLightVideoUrl(
            activity,
            roomId,
            prefaceUrl,
            otherData,
            object : HighLightOperation.OnGetHighLightVideo {
                override fun onGetHighLightVideo(video: String) {
                    // Once the dialog is dismissed, a late result must not set up playback on
                    // released resources.
                    if (isReleased) return
                    videoUrl = video
                    initVideoView()
                }

                // Dismissing also triggers the dismiss listener and therefore
                // releaseVideoResource.
                override fun onGetHighLightVideoFailed(msg: String?) {
                    RendavelToastUtils.showLENGTH_LONG(msg)
                    dialog?.dismiss()
                }
            }, prefaceUrlInternal
        )
    }

    /**
     * 初始化视频播放view.
     */
    private fun initVideoView() {
        // Remote URLs are streamed through the local caching proxy, so the file is cached during
        // playback and can be saved later; anything else is treated as a file path.
        if (videoUrl.startsWith("http://") || videoUrl.startsWith("https://")) {
            UMAnalyticsHelper.onEvent(activity, "Call_Replay_Page", "视频开始加载")
            // The cache poll is posted before videoCacheProxy is assigned; its first run comes 500
            // ms later, and it also checks the field for null.
            mHandler.postDelayed(cacheProgressCheckTask, UPDATE_TIME_INTERVAL)
            videoCacheProxy = BaseApp.getInstance().getProxyCacheServer(activity)
            // Registered under videoUrl; releaseVideoResource unregisters with the same key.
            videoCacheProxy!!.registerCacheListener(this, videoUrl)
            playVideo(Uri.parse(videoCacheProxy!!.getProxyUrl(videoUrl)))
        } else {
            playVideo(Uri.fromFile(File(videoUrl)))
        }
        // The seek bar listener is attached only after the source is set, so drags made before
        // that do not reach the player.
        seekBar!!.setOnSeekBarChangeListener(this)
    }

    /**
     * Seek bar units are whole seconds, so progress 12 seeks to 12000 ms. Only user drags seek, so
     * the progress updates from updateSeekBarTask do not loop back into the player.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (fromUser && seekBar != null && exoPlayer != null) {
            exoPlayer!!.seekTo(seekBar.progress * 1000L)
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {

    }

    /**
     * 播放视频.
     */
    private fun playVideo(uri: Uri) {
        // The player is built once per dialog and reused if this runs again.
        if (exoPlayer == null){
            val trackSelectionFactory = AdaptiveTrackSelection.Factory()
            val trackSelector = DefaultTrackSelector(activity, trackSelectionFactory)
            exoPlayer = ExoPlayer.Builder(activity).setTrackSelector(trackSelector).build()
            exoPlayer?.addListener(this)
        }

        val dataSourceFactory = DefaultHttpDataSource.Factory()
            .setUserAgent(Util.getUserAgent(activity, "RendaVel Kid"))
        val mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory)
            .createMediaSource(MediaItem.Builder().setUri(uri).build())
        // The view is attached before prepare so that rendering has a target.
        surfaceView?.player = exoPlayer
        exoPlayer?.setMediaSource(mediaSource)
        exoPlayer?.prepare()
        // The player is prepared paused; playback starts only when the controller is tapped.
        // Reaching READY runs onPrepared, which reveals the controls.
        exoPlayer?.playWhenReady = false
    }

    /**
     * 释放播放资源.
     */
    private fun releaseVideoResource() {
        // Set before teardown so that any in-flight URL callback bails out.
        isReleased = true
        exoPlayer?.stop()
        exoPlayer?.release()
        // After this, every exoPlayer?. call elsewhere does nothing.
        exoPlayer = null
        // Clearing all three tasks keeps posted Runnables from touching views or the player after
        // dismiss.
        mHandler.removeCallbacks(controllerSwitchTask)
        mHandler.removeCallbacks(updateSeekBarTask)
        mHandler.removeCallbacks(cacheProgressCheckTask)
        // The proxy is taken from BaseApp rather than from the field, so this line runs even when
        // videoCacheProxy stayed null.
        BaseApp.getInstance().getProxyCacheServer(activity).unregisterCacheListener(this, videoUrl)
    }

    /**
     * Percentages are not used; cache completion is detected by polling in cacheProgressCheckTask.
     */
    override fun onCacheAvailable(cacheFile: File?, url: String?, percentsAvailable: Int) {
    }

    /**
     * READY can be reached again after buffering, for example after a seek, and each time
     * onPrepared reapplies its view state.
     */
    override fun onPlaybackStateChanged(playbackState: Int) {
        when (playbackState) {
            Player.STATE_READY -> {
                onPrepared()
            }
            Player.STATE_ENDED -> onCompletion()
        }
    }

    /**
     * On error, polling stops and isPlaying is cleared; the views are left as they are.
     */
    override fun onPlayerError(error: PlaybackException) {
        mHandler.removeCallbacks(updateSeekBarTask)
        mHandler.removeCallbacks(cacheProgressCheckTask)
        isPlaying = false
        UMAnalyticsHelper.onEvent(activity, "Call_Replay_Page", "视频加载失败")
    }

    /**
     * 视频播放完成.
     */
    private fun onCompletion() {
        imgMask?.visibility = View.VISIBLE
        imgController?.visibility = View.VISIBLE
        flSeekBarContainer?.visibility = View.VISIBLE
        imgController?.setImageResource(R.drawable.c)
        isPlaying = false
        // The player stays at the end, and resumePlayer seeks back to 0 when it sees STATE_ENDED.
        mHandler.removeCallbacks(updateSeekBarTask)
    }

    /**
     * 视频准备完成.
     */
    private fun onPrepared() {
        imgMask?.visibility = View.GONE
        llAnimContainer?.visibility = View.GONE
        animLoading?.clearAnimation()
        imgController?.visibility = View.VISIBLE
        flSeekBarContainer?.visibility = View.VISIBLE
        // Duration is converted from ms to seconds to match onProgressChanged, so 65400 ms gives a
        // max of 65. With no player the fallback is 1000 ms, which gives 1.
        seekBar?.max = (exoPlayer?.duration ?: 1000L).toInt() / 1000
    }

    /**
     * 隐藏播放控制按钮和进度条.
     */
    private val controllerSwitchTask: Runnable = object : Runnable {
        override fun run() {
            imgController?.visibility = View.GONE
            flSeekBarContainer?.visibility = View.GONE
            // This also removes any other pending copy, so two taps within 2 s result in a single
            // hide.
            mHandler.removeCallbacks(this)
        }
    }

    /**
     * 更新播放条进度.
     */
    private val updateSeekBarTask: Runnable = object : Runnable {
        override fun run() {
            mHandler.removeCallbacks(this)
            seekBar?.progress =
                ((exoPlayer?.currentPosition ?: 1000L).toInt()) / 1000
            mHandler.postDelayed(this, UPDATE_TIME_INTERVAL)
        }
    }

    /**
     * 检查视频是否缓存完成.
     */
    private val cacheProgressCheckTask: Runnable = object : Runnable {
        override fun run() {
            mHandler.removeCallbacks(this)
            if (videoCacheProxy != null && videoCacheProxy!!.isCached(videoUrl)) {
                UMAnalyticsHelper.onEvent(activity, "Call_Replay_Page", "视频加载成功")
            } else {
                mHandler.postDelayed(this, UPDATE_TIME_INTERVAL)
            }
        }
    }

    private fun pausePlayer(){
        isPlaying = false
        surfaceView?.onPause()
        // Clearing playWhenReady pauses the player and keeps its position.
        exoPlayer?.playWhenReady = false
        exoPlayer?.prepare()
    }

    private fun resumePlayer(){
        isPlaying = true
        surfaceView?.onResume()
        // Playback restarts from position 0 only after it has ended; otherwise it continues from where it was paused.
        if (exoPlayer?.playbackState == Player.STATE_ENDED) exoPlayer?.seekTo(0)
        exoPlayer?.playWhenReady = true
        exoPlayer?.prepare()
    }

    /**
     * 保存视频，并唤起分享弹窗.
     */
    private fun saveAndShare() {
        // The dialog is dismissed first, which releases the player, before the storage permission
        // is requested; a denial ends the flow silently.
        dialog?.dismiss()
        PermissionUtil.requestStoragePermission(activity, HashMap()) {
            if (it) {
                saveVideo()
            }
        }
    }

    private fun saveVideo() {
        // Gallery work runs on the IO dispatcher.
        CoroutineScope(Dispatchers.IO).launch {
            // 视频保存到相册
            VideoCacheFileNameGenerator.getCachedFile(videoUrl)?.let {
                MediaFiles.publishVideoToGallery(activity, it)
            }

            // 弹出分享弹窗
            withContext(Dispatchers.Main) {
                HighLightShareDialog.show(activity, shareMessageList)
            }
        }
    }

    private fun show() {
        UMAnalyticsHelper.onEvent(activity, "Call_Replay_Page", "分享页面弹出")
        // Cancel and outside-touch dismissal are turned off, so the dialog closes only through the
        // close button, a failure callback or the share flow.
        dialog = BYDialog.Builder(activity)
            .setLayout(R.layout.e)
            .setDimAmount(0.6f)
            .setWidthRatio(1f).setHeightRatio(1f)
            .setCancelable(false)
            .setCanceledOnTouchOutside(false)
            .setHeight(screenHeight)
            .setWidth(screenWidth)
            .setOnViewCreated { iDialog, layout, _ ->
                tvShare = layout.findViewById(R.id.u2)
                imgClose = layout.findViewById(R.id.H)
                imgPreface = layout.findViewById(R.id.M)
                imgMask = layout.findViewById(R.id.L)
                imgController = layout.findViewById(R.id.I)
                flSeekBarContainer = layout.findViewById(R.id.z)
                animLoading = layout.findViewById(R.id.c)
                llAnimContainer = layout.findViewById(R.id.D0)
                videoMask = layout.findViewById(R.id.f3)
                surfaceView = layout.findViewById(R.id.l1)
                seekBar = layout.findViewById(R.id.f1)
                val cornerPixel = ResourcesUtils.getDimension(activity, R.dimen.d).toInt()
                imgPreface?.setRadius(cornerPixel, cornerPixel, cornerPixel, cornerPixel)
                // The cover request starts as soon as the views exist. Its success path loads the
                // image and requests the video URL at the same time.
                HighLightOperation.getHighLightPreface(
                    activity,
                    roomId, lessonId, orderId, uid,
                    object : HighLightOperation.OnGetHighLightVideoPreface {
                        override fun onGetVideoPreface(
                            prefaceUrl: String,
                            otherData: JSONObject,
                            shareMessages: ArrayList<String>
                        ) {
                            shareMessageList.clear()
                            shareMessageList.addAll(shareMessages)
                            // The load callback's arguments are ignored, so the player view is
                            // made visible whenever the callback fires.
                            ImageLoadUtil.getInstance().displayImage(
                                prefaceUrl, imgPreface!!
                            ) { _, _, _ ->
                                surfaceView?.visibility = View.VISIBLE
                            }
                            getVideoUrl(prefaceUrl, otherData)
                        }

                        override fun onGetVideoPrefaceFailed(msg: String?) {
                            RendavelToastUtils.showLENGTH_LONG(msg)
                            iDialog.dismiss()
                        }
                    }
                )

                imgClose?.setOnClickListener {
                    iDialog.dismiss()
                }

                tvShare?.setOnClickListener {
                    UMAnalyticsHelper.onEvent(activity, "Call_Replay_Page", "分享按钮点击")
                    // Sharing needs the proxy to report the whole file cached; when a local path
                    // is played, the proxy is null and the toast is shown instead.
                    if (videoCacheProxy != null && videoCacheProxy!!.isCached(videoUrl)) {
                        saveAndShare()
                    } else {
                        RendavelToastUtils.showLENGTH_LONG("视频保存中")
                    }
                }

                imgController?.setOnClickListener {
                    UMAnalyticsHelper.onEvent(activity, "Call_Replay_Page", "视频点击播放暂停按钮")
                    // Pausing cancels the pending auto-hide so that the controls stay visible
                    // while paused.
                    if (isPlaying) {
                        mHandler.removeCallbacks(controllerSwitchTask)
                        pausePlayer()
                        imgMask?.visibility = View.VISIBLE
                        imgController?.visibility = View.VISIBLE
                        flSeekBarContainer?.visibility = View.VISIBLE
                        imgController?.setImageResource(R.drawable.c)
                        mHandler.removeCallbacks(updateSeekBarTask)
                    } else {
                        // The cover is hidden on the first play and never shown again.
                        imgPreface?.visibility = View.GONE
                        resumePlayer()
                        imgMask?.visibility = View.GONE
                        imgController?.visibility = View.GONE
                        flSeekBarContainer?.visibility = View.GONE
                        imgController?.setImageResource(R.drawable.b)
                        // Seek bar polling starts only while playing and is removed on pause,
                        // completion, error and release.
                        mHandler.postDelayed(updateSeekBarTask, UPDATE_TIME_INTERVAL)
                    }
                }

                videoMask?.setOnClickListener {
                    // While playing, a tap reveals the controls and schedules controllerSwitchTask
                    // to hide them again after 2 s.
                    if (isPlaying) {
                        imgController?.visibility = View.VISIBLE
                        flSeekBarContainer?.visibility = View.VISIBLE
                        mHandler.postDelayed(controllerSwitchTask, 2000L)
                    }
                }
            }.setOnDismissListener {
                // Every dismissal, from any path, releases the player and the callbacks.
                releaseVideoResource()
            }
            .show()
    }

    companion object {
        /**
         * In ms; shared by the seek bar poll, the cache poll and the delay before the first cache
         * check.
         */
        private const val UPDATE_TIME_INTERVAL = 500L

        /**
         * 弹窗主入口.
         *
         * @param activity 当前activity.
         * @param roomId 教室id.
         * @param lessonId 课程id.
         * @param orderId 订单id.
         * @param uid 用户id.
         */
        fun show(
            activity: Activity,
            roomId: Long,
            lessonId: Long,
            orderId: Long,
            uid: Long
        ) {
            // A new instance is built for each call and not stored anywhere else; it stays
            // reachable through the listeners it registers.
            val dialog = HighLightVideoDialog(activity, roomId, lessonId, orderId, uid)
            dialog.show()
        }
    }
}
