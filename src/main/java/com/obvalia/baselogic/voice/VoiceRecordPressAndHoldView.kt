/*
 * Shows a press-and-hold voice recorder overlay: touch events drive a MediaRecorder that writes to
 * a temporary file, and a status machine (idle, recording, waiting to cancel, success) decides
 * which overlay views are visible and is reported to an optional listener. On touch down, audio
 * permission is checked or a host-supplied dialog is consulted before startRecord opens the
 * recorder. A Handler on the current thread's Looper then polls every 20 ms to sample amplitude,
 * redraw the volume icon every five samples, and end the take at 60 s when the limit is enabled.
 * Lifting the finger either renames the temp file to the final path and stores the rounded-up
 * duration, or discards the take.
 */
package com.obvalia.baselogic.voice

import android.app.Activity
import android.content.Context
import android.media.MediaRecorder
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.obvalia.baselogic.utils.permission.PermissionUtil
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.talk.baselogic.R
import com.obvalia.talk.baseui.toast.RendavelToastUtils
import com.obvalia.talk.baseui.utils.voice.MediaRecorderFactory
import com.obvalia.utils.AndroidPlatformUtil
import com.obvalia.utils.LogEx
import com.obvalia.utils.permission.PermissionHelper
import com.obvalia.utils.storage.AppStoragePaths
import java.io.File
import java.io.IOException
import kotlin.math.ceil
import kotlin.math.pow

/**
 * 按住说话录音：按下开始录音 → 上滑进入待取消 → 松手结束录音。
 */
class VoiceRecordPressAndHoldView constructor(context: Context, attrs: AttributeSet?) :
    FrameLayout(context, attrs), View.OnTouchListener {

    /**
     * Receives only real transitions, because setStatus drops repeats of the current status.
     */
    interface OnStatusChangeListener {
        fun onRecordStatusChange(status: Status?)
    }

    enum class Status {
        kIdle,
        kRecording,
        kRecordWaitCancel,
        kRecordSucc
    }

    /**
     * Holds amplitude samples between volume redraws; updateVolumeView averages them and then
     * clears the list.
     */
    private val amplitudes = ArrayList<Int>()
    private var onStatusChangeListener: OnStatusChangeListener? = null
    private var recorder: MediaRecorder? = null
    /**
     * When true, the poll ends the take once K_MAX_RECORD_MILLS has passed since the start.
     */
    private var enableMaxMills = true
    private var status: Status? = null
    /**
     * Wall-clock start of the current take, used for the minimum length, the maximum length and
     * the final duration.
     */
    private var recordStartTime: Long = 0L
    /**
     * Created lazily by delayUpdateRecord and nulled by release, so each take gets a fresh
     * handler.
     */
    private var uiHandler: Handler? = null
    private var recordContext: Context? = null

    private var vgRecording: View? = null
    private var ivRecordVolume: ImageView? = null
    private var ivRecordCancelFlag: ImageView? = null
    private var tvRecordingTips: TextView? = null

    /**
     * Seconds of the last successful take, rounded up; for example, 1200 ms becomes 2.
     */
    var durationSecs: Int = 0
        private set

    /** 宿主注入录音权限弹窗；回调 (是否申请权限, 申请说明文案)，为 false 时直接开始录音。 */
    var showPermissionDialog: ((process: (Boolean, String?) -> Unit) -> Unit)? = null

    init {
        init(context)
    }

    private fun init(context: Context) {
        recordContext = context
        LayoutInflater.from(context).inflate(R.layout.l0, this)
        vgRecording = findViewById(R.id.w2)
        ivRecordVolume = findViewById(R.id.q0)
        ivRecordCancelFlag = findViewById(R.id.p0)
        tvRecordingTips = findViewById(R.id.N1)
        setStatus(Status.kIdle)
    }

    /** 录音文件：语音缓存目录下的 record.amr。 */
    fun recordFilePath(): String = AppStoragePaths.voiceCacheDir() + "record.amr"
    /**
     * Recording goes to this sibling file, so a previous record.amr is only replaced once a new
     * take passes every check.
     */
    private fun tmpFilePath() = recordFilePath() + ".tmp"

    /**
     * Stops any take in progress and cancels the pending poll when the view leaves the window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        release()
    }

    /** 按下开始录音，上滑切换待取消，松手/取消时结束或放弃录音。 */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                val act = recordContext
                // The permission flow runs only for an Activity context; any other context starts
                // recording directly.
                if (act is Activity) {
                    val dialog = showPermissionDialog
                    if (dialog != null) {
                        // The host decides whether to ask. When asked, the optional rationale goes
                        // under the "audio" key, and recording does not start from this branch
                        // even if permission is granted; a new press is needed.
                        dialog.invoke { needRequest, customText ->
                            if (needRequest) {
                                val params = java.util.HashMap<String, String>()
                                if (!TextUtils.isEmpty(customText)) params["audio"] = customText!!
                                PermissionUtil.requestPermission(recordContext as Activity,
                                    arrayOf(PermissionUtil.K_PERMISSION_RECORD_AUDIO), params) { granted ->
                                    if (!granted) {
                                        RendavelToastUtils.showLENGTH_LONG(R.string.d)
                                    }
                                }
                            } else {
                                startRecord()
                            }
                        }
                    } else {
                        if (PermissionHelper.getInstance().hasAudioPermission(recordContext)) {
                            return startRecord()
                        }
                        PermissionHelper.getInstance().requestAudioPermission(act) { ok ->
                            if (!ok) RendavelToastUtils.showLENGTH_LONG(R.string.d)
                        }
                    }
                    // Consumes the gesture even when no recording started; later moves and ups do
                    // nothing while the status is still idle.
                    return true
                }
                return startRecord()
            }
            MotionEvent.ACTION_MOVE -> {
                // event.y is relative to the touched view, so a finger above its top has negative
                // y, and negating it gives the upward distance in dp; 60 dp up gives 60 > 50, so
                // the status becomes wait-cancel.
                val upPx = -AndroidPlatformUtil.pxToDp(event.y, recordContext).toFloat()
                if (Status.kRecording == status || Status.kRecordWaitCancel == status) {
                    if (upPx > K_MOVE_UPSHOW_CANCELDP) {
                        setStatus(Status.kRecordWaitCancel)
                    } else {
                        setStatus(Status.kRecording)
                    }
                    return true
                }
            }
            // Releasing while recording keeps the take, releasing in wait-cancel discards it, and
            // idle ignores the event.
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                if (Status.kRecording == status) {
                    handleRecordFinish()
                } else if (Status.kRecordWaitCancel == status) {
                    handleRecordFail(null)
                }
            }
        }
        return false
    }

    fun enableMaxRecordMills(enable: Boolean): Unit { enableMaxMills = enable }

    fun setOnStatusChangeListener(listener: OnStatusChangeListener?): Unit {
        onStatusChangeListener = listener
    }

    private fun startRecord(): Boolean {
        val tmpFile = File(tmpFilePath())
        LogEx.d("tmpFile: " + tmpFile.path)
        try {
            // A false result for an existing file is ignored; only an IOException aborts the
            // start.
            tmpFile.createNewFile()
        } catch (e: IOException) {
            e.printStackTrace()
            handleRecordFail("${recordContext?.getString(R.string.o0)}: ${e.localizedMessage}")
            UMAnalyticsHelper.onEvent(recordContext, RECORD, e.javaClass.name)
            return false
        }
        // Each failure shows a toast, resets to idle through handleRecordFail and logs an
        // analytics event under "record".
        if (!initMediaRecorder(tmpFile)) {
            handleRecordFail(recordContext?.getString(R.string.o0))
            UMAnalyticsHelper.onEvent(recordContext, RECORD, "initMediaRecorder failed")
            return false
        }
        recordStartTime = System.currentTimeMillis()
        setStatus(Status.kRecording)
        delayUpdateRecord()
        return true
    }

    /** 按采样振幅的平均值换算音量档位图。 */
    private fun updateVolumeView() {
        var sum = 0
        for (a in amplitudes) sum += a
        // Called only once five samples exist, so the divisor is never zero.
        val avg = sum / amplitudes.size
        amplitudes.clear()
        val maxAmplitude = 32768.0
        // The 0.4 power compresses loud values; 32768^0.4 is about 64. An average of 1024 gives
        // 1024^0.4 = 16, and 16*10/64 = 2 selects volumeResId[2].
        val hdbReal = maxAmplitude.pow(0.4).toInt()
        val powerV = avg.toDouble().pow(0.4).toInt()
        val hdb = (powerV * 10 / hdbReal).coerceAtLeast(0).coerceAtMost(volumeResId.size - 1)
        ivRecordVolume?.setImageResource(volumeResId[hdb])
    }

    /**
     * Also serves as the user-cancel path, with a null message.
     */
    private fun handleRecordFail(errMsg: String?) {
        RendavelToastUtils.showLENGTH_SHORT(errMsg)
        release()
        setStatus(Status.kIdle)
    }

    private fun handleRecordFinish() {
        // Stopping first finishes the file before its length is checked.
        release()
        // Example: a start at 1000 and a release at 1400 gives 1500 > 1400, so the take is
        // rejected as too short.
        if (recordStartTime + K_MIN_RECORD_MILLS > System.currentTimeMillis()) {
            handleRecordFail(recordContext?.getString(R.string.V))
            return
        }
        val tmpFile = File(tmpFilePath())
        if (0L == tmpFile.length()) {
            handleRecordFail(recordContext?.getString(R.string.T))
            return
        }
        val recordFile = File(recordFilePath())
        // Removes the earlier recording so the rename onto that path can succeed.
        recordFile.delete()
        if (!tmpFile.renameTo(recordFile)) {
            handleRecordFail(recordContext?.getString(R.string.e0))
            return
        }
        durationSecs = ceil((System.currentTimeMillis() - recordStartTime) / 1000.0).toInt()
        setStatus(Status.kRecordSucc)
    }

    /**
     * With no recorder and no handler, both steps reduce to null checks, so repeated calls only
     * repeat the cleanup.
     */
    private fun release() {
        try {
            // stop() may throw. The recorder is still released, and the pending poll removed below.
            recorder?.stop()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            recorder?.release()
            recorder = null
        }
        uiHandler?.removeCallbacks(updateRecordRunnable)
        uiHandler = null
    }

    private fun setStatus(status: Status) {
        // Repeating the current status neither refreshes the views nor notifies the listener.
        if (this.status != status) {
            this.status = status
            updateViewsByStatus()
            onStatusChangeListener?.onRecordStatusChange(this.status)
        }
    }

    private fun initMediaRecorder(tmpFile: File): Boolean {
        try {
            recorder = MediaRecorderFactory.create(true, false)
            if (recorder == null) return false
            recorder?.setOutputFile(tmpFile.path)
            recorder?.prepare()
            recorder?.start()
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Hides everything first, then shows only what the status needs; idle and success leave the
     * whole view gone.
     */
    private fun updateViewsByStatus() {
        visibility = View.GONE
        vgRecording?.visibility = View.GONE
        ivRecordCancelFlag?.visibility = View.GONE
        when (status) {
            Status.kRecording -> {
                visibility = View.VISIBLE
                vgRecording?.visibility = View.VISIBLE
                tvRecordingTips?.setText(recordContext?.getString(R.string.X))
                tvRecordingTips?.setBackgroundResource(R.color.p)
            }
            Status.kRecordWaitCancel -> {
                visibility = View.VISIBLE
                ivRecordCancelFlag?.visibility = View.VISIBLE
                tvRecordingTips?.setText(recordContext?.getString(R.string.W))
                tvRecordingTips?.setBackgroundResource(R.drawable.i)
            }
            else -> { }
        }
    }

    private fun delayUpdateRecord() {
        if (null == uiHandler) {
            // The non-null assertion requires the calling thread to have a Looper.
            uiHandler = Handler(Looper.myLooper()!!, null)
        }
        uiHandler?.postDelayed(updateRecordRunnable, K_UPDATE_RECORD_INTERVAL.toLong())
    }

    private val updateRecordRunnable = Runnable {
        // Reaching the limit goes through the normal finish path, so the take is saved like a
        // release.
        if (enableMaxMills && recordStartTime + K_MAX_RECORD_MILLS <= System.currentTimeMillis()) {
            handleRecordFinish()
            return@Runnable
        }
        // After release resets the status to idle, the poll stops rescheduling itself.
        if (Status.kRecording == status || Status.kRecordWaitCancel == status) {
            try {
                // maxAmplitude returns the peak since its previous call, so each sample covers
                // roughly one 20 ms interval.
                amplitudes.add(recorder!!.maxAmplitude)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (amplitudes.size >= K_CALC_VOLUME_MAX_COUNT) updateVolumeView()
            delayUpdateRecord()
        }
    }

    /**
     * Index 0 holds 0 for the quietest level, and indexes 1 to 10 hold the volume icons.
     */
    private val volumeResId = intArrayOf(
        0,
        R.mipmap.g0, R.mipmap.h0, R.mipmap.i0, R.mipmap.j0, R.mipmap.k0,
        R.mipmap.l0, R.mipmap.m0, R.mipmap.n0, R.mipmap.o0, R.mipmap.p0
    )

    companion object {
        // Five samples at a 20 ms interval redraw the volume icon about every 100 ms.
        private const val K_CALC_VOLUME_MAX_COUNT = 5
        private const val K_UPDATE_RECORD_INTERVAL = 20
        private const val RECORD = "record"
        /** 松开录音的最小时长(毫秒) */
        private const val K_MIN_RECORD_MILLS = 500
        /** 最大录音时长(毫秒) */
        private const val K_MAX_RECORD_MILLS = 60000
        /** 上滑超过此距离(dp)进入待取消状态 */
        private const val K_MOVE_UPSHOW_CANCELDP = 50
    }
}
