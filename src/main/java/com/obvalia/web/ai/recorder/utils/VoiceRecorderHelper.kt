/*
 * Wraps the recorder with an audio permission check and relays its results to the caller's
 * listener. It acts as the recorder's own listener, clearing its recording flag on success or
 * failure. Starting requests permission when it is missing and begins recording only once
 * permission is granted.
 */
package com.obvalia.web.ai.recorder.utils

import android.content.Context
import cn.cydevex.util.ContextUtil
import com.obvalia.utils.permission.PermissionHelper
import com.obvalia.web.R
import com.obvalia.web.ai.recorder.interfaces.RecordeListener

class VoiceRecorderHelper(val context: Context, val listener: RecordeListener): RecordeListener {

    companion object {
        const val CODE_PERMISSION = 1001
    }

    private var mIsRecording = false
    private val mAudioRecorder = NormalAudioRecorder(context, this)

    /**
     * The caller is told onRecordStart here, because the recorder itself never calls
     * onRecordStart.
     */
    private fun realStartRecorder() {
        mAudioRecorder.startRecorder()
        listener.onRecordStart()
        mIsRecording = true
    }

    /**
     * Passing true makes the recorder stop without any callback to the listener.
     */
    fun cancelRecord() {
        mIsRecording = false
        mAudioRecorder.stopRecorder(true)
    }

    override fun onRecordFailed(code: Int, msg: String) {
        mIsRecording = false
        listener.onRecordFailed(code, msg);
    }

    override fun onRecordStart() {
    }

    override fun onRecordSuccess(filePath: String, duration: Long) {
        mIsRecording = false
        listener.onRecordSuccess(filePath, duration)
    }

    fun release() {
        mIsRecording = false
        mAudioRecorder.release()
    }

    /**
     * Without permission, the request result decides later: granted starts recording, denied
     * reports a CODE_PERMISSION failure. The return keeps recording from starting right away.
     */
    fun startRecorder() {
        if (!PermissionHelper.getInstance().hasAudioPermission(context)) {
            // If ContextUtil.getActivity returns null, the caller gets a failure callback.
            ContextUtil.getActivity(context)?.also { activity ->
                PermissionHelper.getInstance().requestAudioPermission(activity) { result ->
                    if (result) {
                        realStartRecorder()
                    } else {
                        listener.onRecordFailed(CODE_PERMISSION, context.getString(R.string.record_failed))
                    }
                }
            } ?: listener.onRecordFailed(CODE_PERMISSION, context.getString(R.string.record_failed))
            return
        }
        realStartRecorder()
    }

    /**
     * Results come back through onRecordSuccess or onRecordFailed, either immediately or later
     * from the worker via the main thread.
     */
    fun stopRecord() {
        mAudioRecorder.stopRecorder(false)
    }
}
