/*
 * Records voice from the microphone into a temp file and, on a successful stop, renames that file
 * to a fixed record path. It keeps a status that moves between idle, recording and success, and
 * notifies a listener on each change. startRecord creates the temp file, checks the audio
 * permission, prepares a MediaRecorder with fallback bit rates, and starts a 20 ms handler tick
 * that stops the recording once the maximum duration passes. stopRecord and cancel tear the
 * recorder and tick down through release. Every start, stop, cancel and recorder init is logged as
 * a "WebAudio" event with its error code, status and current bit rate.
 */
package com.obvalia.talk.baseui.utils.voice

import android.content.Context
import android.media.MediaRecorder
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.rendavel.web.IWebBridge.Status
import com.rendavel.web.callback.OnStatusChangeListener
import com.rendavel.web.callback.VoiceRecord
import com.rendavel.web.model.VoiceRecordError
import com.obvalia.log.Param
import com.obvalia.log.TKLog
import com.obvalia.talk.baselogic.R
import com.obvalia.utils.AndroidPlatformUtil
import com.obvalia.utils.permission.PermissionHelper
import com.obvalia.utils.storage.AppStoragePaths
import java.io.File
import java.io.IOException
import java.util.ArrayList

class VoiceRecordBackground(private val mContext: Context) :
    VoiceRecord {

    companion object {
        private const val TYPE_VOICE_ACTION_INIT = "ActionVoiceInit"
        private const val TYPE_VOICE_ACTION_START = "ActionVoiceStart"
        private const val TYPE_VOICE_ACTION_STOP = "ActionVoiceStop"
        private const val TYPE_VOICE_ACTION_CANCEL = "ActionVoiceCancel"
        /**
         * Public, unlike the other codes, so they can be read outside this class.
         */
        const val K_ERROR_CODE_ISRECORDING = 8
        const val K_ERROR_CODE_PERMISSION_DENIED = 5
        private const val K_ERROR_CODE_CREATE_FILE_FAILED = 2
        private const val K_ERROR_CODE_INIT_MEDIA_FAILED = 3 //启动录音URL初始化

        private const val K_ERROR_CODE_AUDIO_TOO_SHORT = 4 // 录音时间太短

        private const val K_ERROR_CODE_NO_TRECORDING = 9    // 没有在录音

        /// 录音单段最小时长，默认 500 ms
        private const val K_MIN_RECORD_MILLS = 500

        /// 录音单段最大时长，默认60s
        private const val K_MAX_RECORD_MILLS = 60000

        /**
         * Tick period in ms for the maximum-duration check.
         */
        private const val K_UPDATE_RECORD_INTERVAL = 20
    }

    /**
     * Set when a recording starts. getDurationSecs and both duration checks measure from it, and
     * it is never cleared, so between recordings it holds the last start.
     */
    private var mRecordStartTime: Long = 0

    private var mMaxRecordMills = K_MAX_RECORD_MILLS
    private var mEnableMaxMills = true
    private var mStatus: Status? = null
    private var mOnStatusChangeListener: OnStatusChangeListener? = null
    /**
     * Fallback bit rates, tried in list order after the current rate fails; each tried entry is
     * removed and never put back for this instance.
     */
    private val bitRates = ArrayList<Int>()
    /**
     * First bit rate passed to the factory; after a fallback it keeps the rate last tried.
     */
    private var currentBitRate = 64000
    private var mRecorder: MediaRecorder? = null

    /**
     * Created lazily on the thread that starts the tick and dropped in release, so each recording
     * binds a handler to the caller's looper.
     */
    private var mHandler: Handler? = null
    private val mUpdateRecordRunnable = Runnable {
        // Stops once elapsed time reaches the limit: started at 1000 with the 60000 ms default,
        // the first tick at or after 61000 calls stopRecord. Otherwise it reposts only while still
        // recording.
        if (mEnableMaxMills && mRecordStartTime + mMaxRecordMills <= System.currentTimeMillis()) {
            stopRecord()
        } else if (Status.kRecording == mStatus) {
            delayUpdateRecord()
        }
    }

    init {
        bitRates.add(96000)
        bitRates.add(12200)
        bitRates.add(0)
        // Sets the first status; the listener is still null at this point, so nothing is notified.
        setStatus(Status.kIdle)
    }


    /**
     * Read by each tick, so a change takes effect during a running recording. A value of 0 or less
     * stops the recording at the first tick while the limit is enabled.
     */
    override fun setMaxRecordMills(maxRecordMills: Int) {
        mMaxRecordMills = maxRecordMills

    }

    override fun enableMaxRecordMills(enable: Boolean) {
        mEnableMaxMills = enable
    }

    private fun delayUpdateRecord() {
        if (mHandler == null) {
            // Looper.myLooper() is null on a thread without a looper, so the !! makes startRecord
            // throw there; recording must start on a looper thread.
            mHandler = Handler(Looper.myLooper()!!, null)
        }
        mHandler?.postDelayed(mUpdateRecordRunnable, K_UPDATE_RECORD_INTERVAL.toLong())
    }

    override fun setOnStatusChangeListener(listener: OnStatusChangeListener) {
        mOnStatusChangeListener = listener
    }

    private fun setStatus(status: Status) {
        // Repeated statuses are dropped, so the listener sees only changes.
        if (mStatus != status) {
            mStatus = status
            mOnStatusChangeListener?.a(status)
        }
    }

    override fun getDurationSecs(): Double {
        // Counts from the last start even when nothing is recording; e.g. 1500 ms since the start
        // gives 1.5.
        return (System.currentTimeMillis() - mRecordStartTime) / 1000.0
    }

    override fun recordFilePath(): String {
        // Fixed name, so each successful stop overwrites the previous recording.
        return AppStoragePaths.voiceCacheDir() + "record.amr"
    }

    private fun tmpFilePath(): String {
        return recordFilePath() + ".tmp"
    }


    override fun startRecord(): VoiceRecordError? {
        // Only a running recording is refused; from idle or success status a new recording starts.
        if (mStatus == Status.kRecording) {
            //录音中
            reportVoiceAction(
                TYPE_VOICE_ACTION_START,
                K_ERROR_CODE_ISRECORDING
            )
            return VoiceRecordError(
                K_ERROR_CODE_ISRECORDING,
                mContext.getString(R.string.J0)
            )
        }

        val tmpFile = File(tmpFilePath())
        try {
            // createNewFile returns false without throwing when the file already exists, so a
            // leftover temp file is reused and only an IOException fails here.
            tmpFile.createNewFile()
            reportVoiceAction(
                TYPE_VOICE_ACTION_START,
                0,
                "CreateNewFile, tmp-path = ${tmpFilePath()}"
            )
        } catch (e: IOException) {
            e.printStackTrace()
            handleRecordFail()
            reportVoiceAction(
                TYPE_VOICE_ACTION_START,
                K_ERROR_CODE_CREATE_FILE_FAILED
            )
            return VoiceRecordError(
                K_ERROR_CODE_CREATE_FILE_FAILED,
                mContext.getString(R.string.o0) + ": " + mContext.getString(R.string.D0)
            )
        }

        // Permission is checked after the temp file is made; a denial returns without touching
        // status or the recorder.
        if (PermissionHelper.getInstance().hasAudioPermission(mContext)) {
            val err = initMediaRecorder(tmpFile)
            //启动录音URL初始化
            if (!TextUtils.isEmpty(err)) {
                handleRecordFail()
                reportVoiceAction(
                    TYPE_VOICE_ACTION_START,
                    K_ERROR_CODE_INIT_MEDIA_FAILED,
                    err
                )
                return VoiceRecordError(
                    K_ERROR_CODE_INIT_MEDIA_FAILED,
                    mContext.getString(R.string.o0) + " : " + err
                )
            }
        } else {
            reportVoiceAction(
                TYPE_VOICE_ACTION_START,
                K_ERROR_CODE_PERMISSION_DENIED
            )
            /// Microphone permission denied.
            return VoiceRecordError(
                K_ERROR_CODE_PERMISSION_DENIED,
                mContext.getString(R.string.T)
            )
        }
        // Start time and status are set only after the recorder started, so a failed start leaves
        // the previous start time.
        mRecordStartTime = System.currentTimeMillis()
        setStatus(Status.kRecording)
        // Starts the 20 ms tick that enforces the maximum duration.
        delayUpdateRecord()

        reportVoiceAction(TYPE_VOICE_ACTION_START, 0, "startRecord end")

        return null
    }

    override fun stopRecord(): VoiceRecordError? {
        // Released first so any recorder and tick are torn down even when the call then returns an
        // error; stopping the recorder ends writing to the temp file before its size is read.
        release()
        if (mStatus == Status.kIdle) {
            //没有在录音
            reportVoiceAction(TYPE_VOICE_ACTION_STOP, K_ERROR_CODE_NO_TRECORDING)
            return VoiceRecordError(
                K_ERROR_CODE_NO_TRECORDING,
                mContext.getString(R.string.U)
            )
        }

        // With the 500 ms minimum, a stop 499 ms after the start fails and returns to idle, while
        // a stop at 500 ms passes.
        if (mRecordStartTime + K_MIN_RECORD_MILLS > System.currentTimeMillis()) {
            handleRecordFail()
            reportVoiceAction(
                TYPE_VOICE_ACTION_STOP,
                K_ERROR_CODE_AUDIO_TOO_SHORT
            )
            // audio too short
            return VoiceRecordError(
                K_ERROR_CODE_AUDIO_TOO_SHORT,
                mContext.getString(R.string.V)
            )
        }
        val tmpFile = File(tmpFilePath())
        // An empty temp file after a long enough recording is reported with the permission-denied
        // code.
        if (0L == tmpFile.length()) {
            handleRecordFail()
            reportVoiceAction(
                TYPE_VOICE_ACTION_STOP,
                K_ERROR_CODE_PERMISSION_DENIED
            )
            // Microphone permission denied.
            return VoiceRecordError(
                K_ERROR_CODE_PERMISSION_DENIED,
                mContext.getString(R.string.T)
            )
        }

        val file = File(recordFilePath())
        // The old record file is deleted first so the rename can take its place; a failed rename
        // ends idle with an error.
        file.delete()
        if (!tmpFile.renameTo(file)) {
            handleRecordFail()
            reportVoiceAction(
                TYPE_VOICE_ACTION_STOP,
                K_ERROR_CODE_CREATE_FILE_FAILED
            )
            return VoiceRecordError(
                K_ERROR_CODE_CREATE_FILE_FAILED,
                mContext.getString(R.string.e0)
            )
        }

        // The status stays kRecordSucc until a failed start or stop sets idle; cancel leaves it
        // unchanged.
        setStatus(Status.kRecordSucc)
        reportVoiceAction(
            TYPE_VOICE_ACTION_STOP,
            0,
            "stopRecord, tmp-path = ${tmpFilePath()}"
        )
        return null
    }

    override fun cancel() {
        reportVoiceAction(TYPE_VOICE_ACTION_CANCEL, 0, "cancel start")
        // Only a running recording is undone; in any other status cancel just logs.
        if (mStatus == Status.kRecording) {
            release()
            setStatus(Status.kIdle)
            val file = File(tmpFilePath())
            if (file.exists()) {
                file.delete()
            }
        }
        reportVoiceAction(TYPE_VOICE_ACTION_CANCEL, 0, "cancel end")
    }

    private fun handleRecordFail() {
        // Every failure path ends idle, with no recorder and no tick.
        release()
        setStatus(Status.kIdle)
    }

    private fun release() {
        try {
            // stop can throw, for instance when the recorder never started; the finally block
            // still releases it and clears the reference.
            mRecorder?.stop()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            mRecorder?.release()
            mRecorder = null
        }
        mHandler?.removeCallbacks(mUpdateRecordRunnable)
        // Cleared so the next delayUpdateRecord makes a new handler on the calling thread.
        mHandler = null
    }

    private fun initMediaRecorder(tmpFile: File): String {
        try {
            // Each call builds a fresh recorder using currentBitRate.
            mRecorder = MediaRecorderFactory.create(true,false,currentBitRate)
            if (null == mRecorder) {
                return "初始化失败"
            }
            // Newer SDK levels pass the File itself, older ones its path string.
            if (AndroidPlatformUtil.isSdkAtLeast(27)) {
                mRecorder?.setOutputFile(tmpFile)
            } else {
                // 设置录音文件的路径
                mRecorder?.setOutputFile(tmpFile.path)
            }
            mRecorder?.prepare()
            mRecorder?.start()
        } catch (e: Exception) {
            // 失败后依次尝试备用码率
            if (bitRates.isNotEmpty()) {
                // Releasing clears the failed recorder and sets idle before the retry. If 64000
                // fails, 96000, 12200 and 0 are tried in turn; after the fourth failure the list
                // is empty and the error text is returned.
                handleRecordFail()
                currentBitRate = bitRates[0]
                bitRates.removeAt(0)
                return initMediaRecorder(tmpFile)
            }

            // Non-empty text means failure; startRecord tests it with TextUtils.isEmpty.
            return "录音异常 - " + e.message
        }
        reportVoiceAction(TYPE_VOICE_ACTION_INIT, 0)
        // Empty text marks success.
        return ""
    }

    private fun reportVoiceAction(action: String, code: Int, msg: String = "") {
        // Logging errors are caught and printed, so reporting never changes the recording result.
        try {
            val param = Param()
            param.put("action", action)
            param.put("code", code)
            param.put("msg", msg)
            param.put("mStatus", mStatus?.name ?: "null")
            param.put("currentBitRate", currentBitRate)
            TKLog.event("WebAudio", param)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
