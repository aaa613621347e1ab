/*
 * Exposes start, stop and cancel recording handlers on the web bridge and ties them to a session
 * opened for one LifecycleOwner. A start request stores its params, asks for microphone
 * permission, starts the recorder and parks the bridge callback in a single-slot gate. The
 * recorder listener then sends the file through OssHelper for upload and speech recognition, and
 * hands the outcome to whichever callback the gate holds at that moment. Each asynchronous step
 * re-checks the captured session id, so results from a replaced or closed session are dropped.
 * Pausing the owner cancels the recording, and destroying it releases the session.
 */
package com.obvalia.web.ai.recorder

import android.annotation.SuppressLint
import android.content.Context
import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import cn.cydevex.util.ContextUtil
import com.rendavel.web.IWebBridge
import com.rendavel.web.bridge.Error
import com.rendavel.web.callback.Callback
import com.obvalia.baselogic.utils.permission.PermissionUtil
import com.obvalia.log.Param
import com.obvalia.web.R
import com.obvalia.web.ai.OwnerSessionGate
import com.obvalia.web.ai.recorder.interfaces.RecordeListener
import com.obvalia.web.ai.recorder.utils.VoiceRecorderHelper
import org.json.JSONObject

@SuppressLint("StaticFieldLeak")
@StabilityInferred(parameters = 0)
object AiAudioRegister : LifecycleEventObserver {
    /**
     * Module name passed to every registerHandler call and to every Error this object reports.
     */
    private const val audio = "audio"
    /**
     * Issues the session id that every handler, permission callback and recorder listener captures
     * and later checks.
     */
    private val sessionGate = OwnerSessionGate<LifecycleOwner>()
    /**
     * Holds at most one pending bridge callback; take() empties it, so a callback is answered at
     * most once through the gate.
     */
    private val audioRecordCallbackGate = RecorderTerminalCallbackGate<Callback>()
    /**
     * Created on the first granted start and reused for later starts until
     * releaseRecorderResources drops it.
     */
    private var mVoiceRecorderHelper: VoiceRecorderHelper? = null

    /**
     * 录音请求参数
     */
    private var audioRequestParams: Param = Param()

    /**
     * The recorder's code is not forwarded; the caller always sees error code 4 with the
     * recorder's message.
     */
    private fun onRecordFailed(sessionId: Long, code: Int, msg: String) {
        sessionGate.runIfCurrent(sessionId) {
            audioRecordCallbackGate.take()?.onFailure(Error(audio, msg, 4))
        }
    }

    private fun onRecordSuccess(sessionId: Long, filePath: String, duration: Long) {
        sessionGate.runIfCurrent(sessionId) {
            // Empty params mean no start request was accepted in this session, or they were reset
            // on release, so a late result is ignored.
            if (!audioRequestParams.toMap().isEmpty()) {
                if (!audioRecordCallbackGate.hasCallback()) {
                    return@runIfCurrent
                }

                val onlyAsr = audioRequestParams.getInt("onlyAsr")
                if (onlyAsr == 1) {
                    // The upload and recognition are asynchronous, so the session is checked again
                    // when the result comes back.
                    OssHelper.audioAsr(filePath) { isSuccess, cdnUrl, opBody ->
                        sessionGate.runIfCurrent(sessionId) {
                            if (isSuccess) {
                                // After a stop request this is the stop caller's callback, because
                                // the stop handler replaced the start callback in the gate.
                                audioRecordCallbackGate.take()?.let { cb ->
                                    val data = Param()
                                    val json = JSONObject()
                                    json.put("cdnUrl", cdnUrl)
                                    json.put("text", opBody)
                                    // The result reaches the page as a JSON string under "params",
                                    // for example {"cdnUrl":"…","text":"…"}.
                                    data.put("params", json.toString())

                                    cb.onSuccess(data)
                                }
                            } else {
                                audioRecordCallbackGate.take()?.let { cb ->
                                    cb.onFailure(Error(audio, opBody, 1212))
                                }
                            }
                        }
                    }
                } else {
                    audioRecordCallbackGate.take()?.let { cb ->
                        cb.onFailure(Error(audio, "参数错误，需要 onlyAsr = 1", 1212))
                    }
                }
            }
        }
    }

    /**
     * 录音回调
     */
    private fun recorderListener(sessionId: Long): RecordeListener =
        object : RecordeListener {
            // Nothing is reported here; the start callback was already answered when recording
            // began.
            override fun onRecordStart() {
            }

            override fun onRecordFailed(code: Int, msg: String) {
                this@AiAudioRegister.onRecordFailed(sessionId, code, msg)
            }

            override fun onRecordSuccess(filePath: String, duration: Long) {
                this@AiAudioRegister.onRecordSuccess(sessionId, filePath, duration)
            }
        }

    /**
     * Resets helper, pending callback and params together, so a new or closed session starts with
     * no recorder and no stored request.
     */
    private fun releaseRecorderResources() {
        mVoiceRecorderHelper?.release()
        mVoiceRecorderHelper = null
        audioRecordCallbackGate.clear()
        audioRequestParams = Param()
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // Events from an owner that is no longer current are ignored, so pausing a replaced screen
        // cannot cancel the new session's recording.
        if (!sessionGate.isCurrentOwner(source)) {
            return
        }
        val sessionId = sessionGate.currentSessionId() ?: return

        when (event) {
            Lifecycle.Event.ON_PAUSE -> {
                sessionGate.runIfCurrent(sessionId) {
                    // A pause cancels the recording and fails the pending callback with code 7.
                    mVoiceRecorderHelper?.cancelRecord()
                    audioRecordCallbackGate
                        .take()
                        ?.onFailure(
                            Error(
                                audio,
                                "录音被取消",
                                7,
                            ),
                        )
                }
            }

            Lifecycle.Event.ON_DESTROY -> releaseSession(sessionId)

            else -> {}
        }
    }

    /**
     * Synchronized with releaseSession so that opening and closing sessions cannot interleave.
     */
    @Synchronized
    fun registerAudioHandler(
        context: Context, webBridge: IWebBridge,
        owner: LifecycleOwner?
    ): Long {
        // Opening replaces any previous session: the observer moves from the previous owner to the
        // new one, and recorder state is reset before the handlers are registered again.
        val lifecycleTransition = sessionGate.open(owner)
        lifecycleTransition.previousOwner?.lifecycle?.removeObserver(this)
        releaseRecorderResources()
        lifecycleTransition.owner?.lifecycle?.addObserver(this)
        val sessionId = lifecycleTransition.sessionId
        // The handler's Boolean result says whether the start request was accepted.
        webBridge.registerHandler(audio, "startRecord_audioToText") { param, callback ->
            val activity = ContextUtil.findActivity(context)
            val started = when {
                !sessionGate.isCurrent(sessionId) ->
                    false.also {
                        callback.onFailure(Error(audio, "Session expired", 0))
                    }

                param == null -> {
                    callback.onFailure(Error(audio, "Param err", 0))
                    false
                }

                activity == null -> {
                    callback.onFailure(Error(audio, "Activity err", 0))
                    false
                }

                else -> sessionGate.runIfCurrent(sessionId) {
                    audioRequestParams = param

                    PermissionUtil.requestPermission(
                        activity,
                        arrayOf(PermissionUtil.K_PERMISSION_RECORD_AUDIO),
                        emptyMap()
                    ) { result ->
                        sessionGate.runIfCurrent(sessionId) {
                            if (result) {
                                // The helper's listener is bound to the session id it was created
                                // with; releaseRecorderResources drops the helper whenever the
                                // session changes.
                                if (mVoiceRecorderHelper == null) {
                                    mVoiceRecorderHelper =
                                        VoiceRecorderHelper(context, recorderListener(sessionId))
                                }
                                mVoiceRecorderHelper?.startRecorder()
                                // The start callback is answered with an empty success and also
                                // kept in the gate, so a recorder failure before stop still
                                // reaches it through onFailure.
                                audioRecordCallbackGate.replace(callback)
                                callback.onSuccess(Param())
                            } else {
                                callback.onFailure(
                                    Error(
                                        audio,
                                        "麦克风权限未开启，请在手机设置开启",
                                        5
                                    )
                                )
                            }
                        }
                    }
                }.also { registered ->
                    if (!registered) {
                        callback.onFailure(Error(audio, "Session expired", 0))
                    }
                }
            }
            started
        }

        // The stop callback replaces the pending one, so the final recognition result or failure
        // is delivered to the stop caller.
        webBridge.registerHandler(audio, "stopRecord_audioToText") { param, callback ->
            val stopped = sessionGate.runIfCurrent(sessionId) {
                audioRecordCallbackGate.replace(callback)
                // A stop without any recorder created in this session fails at once with code 4.
                if (mVoiceRecorderHelper == null) {
                    audioRecordCallbackGate.take()?.onFailure(
                        Error(
                            audio,
                            context.getString(R.string.record_has_not_start),
                            4
                        )
                    )
                } else {
                    mVoiceRecorderHelper?.stopRecord()
                }
            }
            stopped.also {
                if (!it) {
                    callback.onFailure(Error(audio, "Session expired", 0))
                }
            }
        }

        webBridge.registerHandler(audio, "cancelRecord_audioToText") { _, callback ->
            val cancelled = sessionGate.runIfCurrent(sessionId) {
                // Clearing first means any result reported after the cancel finds no pending
                // callback to answer.
                audioRecordCallbackGate.clear()
                mVoiceRecorderHelper?.cancelRecord()
                callback.onSuccess(Param())
            }
            cancelled.also {
                if (!it) {
                    callback.onFailure(Error(audio, "Session expired", 0))
                }
            }
        }

        return sessionId
    }

    @Synchronized
    fun releaseSession(sessionId: Long): Boolean {
        val closeTransition = sessionGate.close(sessionId)
        if (!closeTransition.closed) {
            return false
        }

        closeTransition.owner?.lifecycle?.removeObserver(this)
        releaseRecorderResources()
        return true
    }
}
