/*
 * Plays a looping guide video behind login and register buttons and sends the user on to the main
 * screen once either flow succeeds. The video's raw-resource descriptor is opened in initData and
 * closed in onDestroy, so it outlives each player. Each onResume builds a fresh MediaPlayer and
 * each onPause releases it. Playback is prepared once a surface exists, and preparation starts a
 * polling ticker that shows or hides the logo. Login and register are launched for results 103 and
 * 102, and onActivityResult handles a successful return from either.
 */
package cn.obvalia.talk.module.base

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.AssetFileDescriptor
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout

import cn.cydevex.util.DeviceUtil
import cn.obvalia.talk.AppResources
import cn.obvalia.talk.AppResources.IdRes
import cn.obvalia.talk.AppResources.RawRes
import cn.obvalia.talk.config.AppConfig
import cn.obvalia.talk.module.base.account.LoginActivity
import cn.obvalia.talk.module.base.account.LoginRegisterActivity
import cn.obvalia.talk.module.base.account.RegisterActivity
import cn.obvalia.talk.utils.Analytics
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension

import java.io.IOException

class GuidePageJuniorActivity : BaseActivity(), View.OnClickListener {

    private lateinit var btnLogin: Button
    private lateinit var btnRegister: Button
    private lateinit var rlLogoContainer: RelativeLayout
    private lateinit var imgButtonContainerBg: ImageView
    private lateinit var surfaceGuideVideo: SurfaceView
    private lateinit var rlGuideJuniorContainer: RelativeLayout
    private lateinit var rlButtonContainer: RelativeLayout
    private var mediaPlayer: MediaPlayer? = null
    private var surfaceHolder: SurfaceHolder? = null
    private var surfaceCallback: SurfaceHolder.Callback? = null
    private var videoFileDescriptor: AssetFileDescriptor? = null
    private val handler = Handler()
    /**
     * Polls the player every 50 ms by reposting itself, and keeps running until onPause removes
     * it. A null player reads as position 0, so the logo stays visible. Because the player loops,
     * the position falls back toward 0 on each pass, so the logo reappears after being hidden.
     */
    private val progressTicker = object : Runnable {
        override fun run() {
            val time = mediaPlayer?.currentPosition ?: 0

            // Hide the logo once playback has passed 10 seconds
            if (time >= 10000) {
                rlLogoContainer.visibility = View.GONE
            } else {
                rlLogoContainer.visibility = View.VISIBLE
            }

            handler.postDelayed(this, 50L)
        }
    }

    companion object Launcher {
        fun start(context: Context) {
            val intent = Intent(context, GuidePageJuniorActivity::class.java)
            // NEW_TASK lets this start from a non-Activity context; CLEAR_TOP removes activities
            // above an existing instance of this screen.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Analytics.EventTracker.track(this, "Register_Login_Page", "引导页进入")
    }

    override fun getLayoutResId(): Int {
        return AppResources.LayoutRes.activity_guide_page_junior
    }

    override fun initData(): Boolean {
        try {
            // The descriptor points at the video's offset and length inside the packaged
            // resources, so it must be read with those bounds.
            videoFileDescriptor = this.resources.openRawResourceFd(RawRes.junior_guide_page_video)
        } catch (e: IOException) {
            ThrowableExtension.printStackTrace(e)
        }
        // Reports true only when the descriptor was opened.
        return if (videoFileDescriptor != null) true else false
    }

    /**
     * Expects videoFileDescriptor to be set by initData and surfaceHolder to hold the current
     * surface. Any caught error is only printed, which leaves the video silent and blank.
     */
    private fun prepareVideo() {
        try {
            mediaPlayer?.setDataSource(
                videoFileDescriptor!!.fileDescriptor, videoFileDescriptor!!.startOffset,
                videoFileDescriptor!!.length
            )
            mediaPlayer?.setAudioStreamType(AudioManager.STREAM_MUSIC)
            mediaPlayer?.isLooping = true
            mediaPlayer?.prepare()
            // The display is attached after the synchronous prepare, on the holder captured by the
            // surface callback.
            mediaPlayer?.setDisplay(surfaceHolder)
        } catch (e: IllegalArgumentException) {
            ThrowableExtension.printStackTrace(e)
        } catch (e: IllegalStateException) {
            ThrowableExtension.printStackTrace(e)
        } catch (e: IOException) {
            ThrowableExtension.printStackTrace(e)
        }
    }

    override fun getViews() {
        btnLogin = findViewById<View>(IdRes.btn_login) as Button
        btnRegister = findViewById<View>(IdRes.btn_register) as Button
        rlLogoContainer = findViewById<View>(IdRes.rl_logo_container) as RelativeLayout
        surfaceGuideVideo = findViewById<View>(IdRes.surface_guide_video) as SurfaceView
        imgButtonContainerBg = findViewById<View>(IdRes.img_button_container_bg) as ImageView
        rlGuideJuniorContainer = findViewById<View>(IdRes.rl_guide_junior_container) as RelativeLayout
        rlButtonContainer = findViewById<View>(IdRes.rl_button_container) as RelativeLayout
    }

    override fun initViews() {
        val width = DeviceUtil.screenWidth(this)
        // Keeps a 1125:462 aspect ratio at full width; a 1080 px screen gives 1080*462/1125 = 443
        // px high.
        val params = FrameLayout.LayoutParams(width, width * 462 / 1125)
        imgButtonContainerBg.layoutParams = params

        //视频容器
        val contentWidth = DeviceUtil.screenWidth(this)
        // Height excludes the status bar and is used for the video, its container and the button
        // layer.
        val contentHeight = DeviceUtil.screenHeight(this) - DeviceUtil.statusBarHeight(this)

        // The video is 3:4 to fill the height. For example, 1848 px high gives 1386 px wide, which
        // is wider than a 1080 px portrait screen.
        val videoWidth = contentHeight * 3 / 4

        val lp = rlGuideJuniorContainer.layoutParams
        if (null != lp) {
            lp.width = videoWidth
            lp.height = contentHeight
            rlGuideJuniorContainer.layoutParams = lp
        }

        val rlBtnCotainerLp = rlButtonContainer.layoutParams
        if (null != rlBtnCotainerLp) {
            rlBtnCotainerLp.width = contentWidth
            rlBtnCotainerLp.height = contentHeight
            rlButtonContainer.layoutParams = rlBtnCotainerLp
        }

        //视频
        var layoutParams = surfaceGuideVideo.layoutParams as RelativeLayout.LayoutParams?
        if (layoutParams == null) {
            // When the view has no params yet, new ones are built with the same size.
            layoutParams = RelativeLayout.LayoutParams(videoWidth, contentHeight)
        } else {
            layoutParams.height = contentHeight
            layoutParams.width = videoWidth
        }

        surfaceGuideVideo.layoutParams = layoutParams
    }

    override fun registerListeners() {
        btnLogin.setOnClickListener(this)
        btnRegister.setOnClickListener(this)
    }

    private fun setupMediaPlayer() {
        mediaPlayer = MediaPlayer()

        // Starts the logo ticker along with playback, so the ticker only runs while a player has
        // been prepared.
        mediaPlayer?.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
            override fun onPrepared(mp: MediaPlayer?) {
                handler.post(progressTicker)
                mediaPlayer?.start()
            }

        })

        mediaPlayer?.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
            override fun onCompletion(pl: MediaPlayer?) {
                rlLogoContainer.visibility = View.VISIBLE
            }
        })

        // Drops the callback from the previous resume so repeated resumes don't stack callbacks
        // that each prepare the video.
        surfaceCallback?.let { surfaceGuideVideo.holder.removeCallback(it) }
        surfaceCallback = object : SurfaceHolder.Callback {
            override fun surfaceChanged(h: SurfaceHolder, f: Int, w: Int, ht: Int) {
            }

            override fun surfaceDestroyed(h: SurfaceHolder) {
            }

            override fun surfaceCreated(h: SurfaceHolder) {
                // Keeps the holder so prepareVideo and the direct call below can attach the
                // display.
                surfaceHolder = surfaceGuideVideo.holder
                prepareVideo()
            }

        }
        surfaceGuideVideo.holder.addCallback(surfaceCallback)
        // When the surface survived the pause, surfaceCreated won't fire again, so the new player
        // is prepared here instead.
        if (surfaceHolder?.surface?.isValid == true) prepareVideo()
    }

    private fun releaseMediaPlayer() {
        mediaPlayer?.stop()
        // Nulling after release makes the ticker read 0 and turns the player's null-safe calls
        // into no-ops until the next resume.
        mediaPlayer?.release()
        mediaPlayer = null
    }

    override fun onPause() {
        releaseMediaPlayer()
        // Without this the ticker would keep reposting itself through the pause.
        handler.removeCallbacks(progressTicker)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        setupMediaPlayer()
    }

    override fun onDestroy() {
        try {
            // Paired with initData; the descriptor is kept open across pause and resume for each
            // new player.
            videoFileDescriptor?.close()
        } catch (e: IOException) {
            ThrowableExtension.printStackTrace(e)
        }
        videoFileDescriptor = null
        super.onDestroy()
    }

    override fun onClick(v: View) {
        val id = v.id
        if (IdRes.btn_login == id) {
            Analytics.EventTracker.track(this, "Register_Login_Page", "登录点击")
            //去登录
            LoginActivity.launchForResult(this, 103)
            return
        }

        if (IdRes.btn_register == id) {
            Analytics.EventTracker.track(this, "Register_Login_Page", "注册点击")
            // Role value 3 routes to LoginRegisterActivity and any other value to
            // RegisterActivity, both under code 102.
            if (AppConfig.userRole() == 3) {
                LoginRegisterActivity.launch(this, 102)
            } else {
                RegisterActivity.launch(this, 102)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful login or register opens MainActivity, passes RESULT_OK back to this
        // screen's caller and closes this screen.
        if ((requestCode == 102 || requestCode == 103) &&
            resultCode == Activity.RESULT_OK
        ) {
            MainActivity.start(this, null)
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // On back, an existing MainActivity instance is finished first, and then the default key
        // handling still runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && MainActivity.getInstance() != null) {
            val activity = MainActivity.getInstance()
            activity!!.finish()
        }
        return super.onKeyDown(keyCode, event)
    }
}
