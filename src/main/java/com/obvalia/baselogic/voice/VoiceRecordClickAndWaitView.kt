/*
 * A tap-to-start, tap-to-stop voice recorder view. A tap while idle or after a success asks for
 * audio permission, through the host's dialog hook if one is set. It then creates a temp file and
 * starts a MediaRecorder writing to it. While recording, a runnable reposts itself every 20 ms to
 * sample loudness, refresh the volume image and seconds text, and end the take once 60 s pass if
 * that limit is on. A second tap, or the limit, calls handleRecordFinish, which releases the
 * recorder, rejects short or empty takes and renames the temp file. Status is only assigned in
 * setStatus, which refreshes visibility and notifies the listener.
 */
package com.obvalia.baselogic.voice

import android.app.Activity
import android.content.Context
import android.media.MediaRecorder
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.obvalia.baselogic.utils.permission.PermissionUtil
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.talk.baselogic.R
import com.obvalia.talk.baseui.toast.RendavelToastUtils
import com.obvalia.talk.baseui.utils.voice.MediaRecorderFactory
import com.obvalia.utils.LogEx
import com.obvalia.utils.Util
import com.obvalia.utils.permission.PermissionHelper
import com.obvalia.utils.storage.AppStoragePaths
import java.io.File
import java.io.IOException
import java.util.Locale
import kotlin.math.pow

class VoiceRecordClickAndWaitView(context: Context, attrs: AttributeSet?) :
    FrameLayout(context, attrs), View.OnClickListener {
    private val RECORD_LOG_TAG = "VoiceRecorder"
    /**
     * Samples averaged per volume update; at the 20 ms interval the image changes roughly every
     * 100 ms.
     */
    private val K_CALC_VOLUME_MAX_COUNT = 5
    private val K_UPDATE_RECORD_INTERVAL = 20
    private val K_MIN_RECORD_MILLS = 500
    private val K_MAX_RECORD_MILLS = 60000
    private var mHandler: Handler? = null
    /**
     * Peak samples gathered since the last volume update; updateVolumeView clears it.
     */
    private val mAmplitudes: MutableList<Int> = ArrayList()
    private var mRecorder: MediaRecorder? = null
    /**
     * Wall-clock start of the current take, set only after the recorder has started; the max
     * limit, the minimum check and durationSecs all measure from it.
     */
    private var mRecordStartTime: Long = 0
    private var mEnableMaxMills = true
    /**
     * Host hook that receives a callback (tip, result): tip true requests permission with result
     * as the "audio" rationale, anything else starts recording without a request.
     */
    private var showPermissionDialog: (((Boolean, String?) -> Unit) -> Unit)? = null
    private var onStatusChangeListener: OnStatusChangeListener? = null
    private var mStatus: Status? = null
    private var mContext: Context? = null
    /**
     * Index 0 is resource id 0, used for silence; indices 1 to 10 are the volume images chosen by
     * updateVolumeView.
     */
    private val mVolumeResId = intArrayOf(
        0,
        R.mipmap.g0,
        R.mipmap.h0,
        R.mipmap.i0,
        R.mipmap.j0,
        R.mipmap.k0,
        R.mipmap.l0,
        R.mipmap.m0,
        R.mipmap.n0,
        R.mipmap.o0,
        R.mipmap.p0
    )
    private var vgRecording: View? = null
    private var ivRecordVolume: ImageView? = null
    private var ivRecordCancelFlag: ImageView? = null
    private var tvRecordingTips: TextView? = null

    /**
     * 统计录音时长
     */
    private var recordTime = 0L

    fun setOnStatusChangeListener(onStatusChangeListener: OnStatusChangeListener?) {
        this.onStatusChangeListener = onStatusChangeListener
    }

    fun getShowPermissionDialog(): (((Boolean, String?) -> Unit) -> Unit)? {
        return showPermissionDialog
    }

    fun setShowPermissionDialog(showPermissionDialog: (((Boolean, String?) -> Unit) -> Unit)?) {
        this.showPermissionDialog = showPermissionDialog
    }

    /**
     * The limit check comes first; the runnable only reposts while recording or waiting to cancel,
     * so any other status ends the loop on the next tick.
     */
    private val mUpdateRecordRunnable = Runnable {
        if (mEnableMaxMills) {
            if (mRecordStartTime + K_MAX_RECORD_MILLS <= System.currentTimeMillis()) {
                handleRecordFinish()
                return@Runnable
            }
        }
        if (Status.kRecording == mStatus || Status.kRecordWaitCancel == mStatus) {
            try {
                if (null != mRecorder) {
                    // Exceptions from reading the recorder are swallowed so one failed read does
                    // not stop the loop.
                    val maxAmplitude = mRecorder!!.maxAmplitude
                    mAmplitudes.add(maxAmplitude)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (mAmplitudes.size >= K_CALC_VOLUME_MAX_COUNT) {
                updateVolumeView()
                if (tvRecordingTips != null) {
                    tvRecordingTips!!.text = String.format(
                        Locale.getDefault(),
                        "%ds",
                        durationSecs
                    )
                }
            }
            delayUpdateRecord()
        }
    }

    private fun delayUpdateRecord() {
        if (null == mHandler) {
            // Binds to the calling thread's looper, which must exist; release nulls the handler,
            // so each take gets a fresh one.
            mHandler = Handler(Looper.myLooper()!!, null)
        }
        mHandler!!.postDelayed(mUpdateRecordRunnable, K_UPDATE_RECORD_INTERVAL.toLong())
    }

    private fun handleRecordFail(errMsg: String?) {
        RendavelToastUtils.showLENGTH_SHORT(errMsg)
        // Releases before going idle so sampling has stopped when the listener hears kIdle.
        release()
        setStatus(Status.kIdle)
    }

    private fun handleRecordFinish() {
        release()
        // Positive means under 500 ms elapsed; e.g. start 1000, now 1300: 1000 + 500 - 1300 = 200,
        // so the take is rejected.
        val duration = mRecordStartTime + K_MIN_RECORD_MILLS - System.currentTimeMillis()
        if (duration > 0) {
            val errMsg = mContext?.getString(R.string.V)
            handleRecordFail(errMsg)
            return
        }
        // Read only after release above, so the recorder has stopped writing the temp file.
        val tmpFile = File(tmpFilePath())
        if (tmpFile.length() == 0L) {
            handleRecordFail(mContext?.getString(R.string.T) + ": tmpFile length is zero.")
            return
        }
        val voiceFile = File(recordFilePath())
        // Any previous recording is removed first; if the rename still fails the take is reported
        // as failed.
        voiceFile.delete()
        val publish = (tmpFile.renameTo(voiceFile))
        if (!publish) {
            val errMsg = mContext?.getString(R.string.e0)
            handleRecordFail(errMsg)
            return
        }
        setStatus(Status.kRecordSucc)
    }

    fun recordFilePath(): String {
        // Fixed name, so each successful take replaces the previous one.
        return AppStoragePaths.voiceCacheDir() + "record.amr"
    }

    val durationSecs: Int
        get() = ((System.currentTimeMillis() - mRecordStartTime) / 1000).toInt()

    fun enableMaxRecordMills(enable: Boolean) {
        mEnableMaxMills = enable
    }

    private fun init(context: Context) {
        mContext = context
        // Called from the init block; the layout is inflated into this view and kIdle hides the
        // whole view.
        LayoutInflater.from(context).inflate(R.layout.k0, this)
        vgRecording = findViewById(R.id.w2)
        ivRecordVolume = findViewById(R.id.q0)
        ivRecordCancelFlag = findViewById(R.id.p0)
        tvRecordingTips = findViewById(R.id.N1)

        setStatus(Status.kIdle)
    }

    fun status(): Status? {
        return mStatus
    }

    private fun initMediaRecorder(tmpFile: File): String {
        // Empty string means success; callers test it with TextUtils.isEmpty. After a failure
        // handleRecordFail's release clears any half-built recorder.
        var errorMsg = ""
        try {
            mRecorder = MediaRecorderFactory.create(true, false)
            if (null != mRecorder) {
                mRecorder!!.setOutputFile(tmpFile.path)
                mRecorder!!.prepare()
                mRecorder!!.start()
            } else {
                errorMsg = "create recorder failed."
            }
        } catch (e: Exception) {
            errorMsg = "start recorder exception. "
            e.printStackTrace()
        }
        return errorMsg
    }

    private fun updateVolumeView() {
        var amplitude = 0
        for (amp in mAmplitudes) {
            amplitude += amp
        }
        // Only called once at least five samples exist, so the list is never empty here.
        amplitude = amplitude / mAmplitudes.size
        mAmplitudes.clear()
        // 32768 to the power 0.4 is 64; an average of 1024 gives 16, and 16 * 10 / 64 = 2, so
        // level 2; an average of 0 gives level 0.
        val base = 32768.0.pow(0.4).toInt()
        val amp = amplitude.toDouble().pow(0.4).toInt()

        // Clamping keeps the index inside mVolumeResId whatever the amplitude.
        val level = (amp * 10 / base).coerceAtLeast(0).coerceAtMost(mVolumeResId.size - 1)
        ivRecordVolume?.setImageResource(mVolumeResId[level])
    }

    override fun onClick(v: View) {
        // Clicks in kRecordWaitCancel or before any status do nothing; starting also needs an
        // Activity context for the permission request.
        when (mStatus) {
            Status.kIdle, Status.kRecordSucc -> {
                if (mContext is Activity) {
                    if (showPermissionDialog != null) {
                        showPermissionDialog?.invoke { tip, result ->
                            if (tip == true) {
                                val map = hashMapOf<String, String>()
                                if(!TextUtils.isEmpty(result)) {
                                    map["audio"] = result!!
                                }
                                PermissionUtil.requestPermission(
                                    mContext as Activity,
                                    arrayOf(PermissionUtil.K_PERMISSION_RECORD_AUDIO),
                                    map
                                ) {
                                    if (it) {
                                        // recordTime holds the tap time here and is turned into
                                        // elapsed tap-to-stop milliseconds when the user stops.
                                        recordTime = System.currentTimeMillis()
                                        startRecord()
                                    } else {
                                        RendavelToastUtils.showLENGTH_LONG(R.string.d)
                                    }
                                }

                            } else {
                                recordTime = System.currentTimeMillis()
                                startRecord()
                            }
                        }
                    } else {
                        PermissionHelper.getInstance().requestAudioPermission(mContext as Activity?) {
                            if (it) {
                                recordTime = System.currentTimeMillis()
                                startRecord()
                            } else {
                                RendavelToastUtils.showLENGTH_LONG(R.string.d)
                            }
                        }
                    }
                }
            }

            Status.kRecording -> {
                // Converts the stored tap time into the elapsed duration reported with the event.
                recordTime = System.currentTimeMillis() - recordTime
                UMAnalyticsHelper.reportEvent(
                    context,
                    false,
                    2,
                    Util.buildJson("client_ts", recordTime),// 点击结束时长
                    "1.2_A608482_page.2_Default_area.2_A608484_ele",
                )
                handleRecordFinish()
            }

            else -> {
            }
        }
    }

    private fun updateViewsByStatus() {
        // Everything is hidden first, then each status reveals its own parts; idle and success
        // leave the whole view gone.
        visibility = GONE
        if (vgRecording != null) {
            vgRecording!!.visibility = GONE
        }
        if (ivRecordCancelFlag != null) {
            ivRecordCancelFlag!!.visibility = GONE
        }
        when (mStatus) {
            Status.kIdle -> {
            }

            Status.kRecording -> {
                visibility = VISIBLE
                vgRecording?.visibility = VISIBLE
            }

            Status.kRecordWaitCancel -> {
                visibility = VISIBLE
                ivRecordCancelFlag?.visibility = VISIBLE
            }

            Status.kRecordSucc -> {
            }

            null -> {
            }
        }
    }

    private fun tmpFilePath() = recordFilePath() + ".tmp"

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the recorder and the update loop but leaves the status unchanged.
        release()
    }

    private fun release() {
        try {
            // Inside run the receiver is the MediaRecorder, so stop() and release() below are the
            // recorder's methods, not this view's release.
            mRecorder?.run {
                run {
                    val start = SystemClock.elapsedRealtime()
                    LogEx.d("VoiceRecorder stop start thread=" + Thread.currentThread().name)
                    // The stop timing is logged even when stop() throws. The exception is
                    // caught here so the recorder is still released.
                    try {
                        stop()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } finally {
                        val end = SystemClock.elapsedRealtime()
                        LogEx.d("VoiceRecorder stop end costMs=" + (end - start) + " thread=" + Thread.currentThread().name)
                    }
                }
                run {
                    val start = SystemClock.elapsedRealtime()
                    LogEx.d("VoiceRecorder release start thread=" + Thread.currentThread().name)
                    try {
                        release()
                    } finally {
                        val end = SystemClock.elapsedRealtime()
                        LogEx.d("VoiceRecorder release end costMs=" + (end - start) + " thread=" + Thread.currentThread().name)
                    }
                }
            }
            mRecorder = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Runs whatever happened above, so the update loop is always cancelled.
        mHandler?.removeCallbacks(mUpdateRecordRunnable)
        mHandler = null
    }

    private fun setStatus(status: Status) {
        // Setting the current status again is a no-op, so the listener only hears real changes.
        if (mStatus != status) {
            mStatus = status
            updateViewsByStatus()
            onStatusChangeListener?.onRecordStatusChange(mStatus)
        }
    }

    private fun startRecord() {
        val tmpFile = File(tmpFilePath())
        try {
            // createNewFile returns false when the file already exists; only an IOException aborts
            // the start.
            tmpFile.createNewFile()
        } catch (e: IOException) {
            e.printStackTrace()
            val errMsg = (mContext?.getString(R.string.o0) + ": " + e.localizedMessage)
            handleRecordFail(errMsg)
            UMAnalyticsHelper.onEvent(mContext, "record", e.javaClass.name)
            return
        }

        val initErrMsg = initMediaRecorder(tmpFile)
        if (!TextUtils.isEmpty(initErrMsg)) {
            handleRecordFail(mContext?.getString(R.string.o0) + ":" + initErrMsg)
            UMAnalyticsHelper.onEvent(mContext, "record", "initMediaRecorder failed")
            return
        }

        // Timing starts only after the recorder is running, then the status changes and the first
        // update is scheduled.
        mRecordStartTime = System.currentTimeMillis()
        setStatus(Status.kRecording)
        delayUpdateRecord()
    }

    enum class Status {
        kIdle,
        kRecording,
        /**
         * Shows the cancel flag, but no method in this class assigns it.
         */
        kRecordWaitCancel,
        kRecordSucc
    }

    interface OnStatusChangeListener {
        /**
         * Called after the views have been updated for the new status.
         */
        fun onRecordStatusChange(status: Status?)
    }

    init {
        // Runs after the property initializers above, so the runnable and the lists exist before
        // setStatus is called.
        init(context)
    }
}
