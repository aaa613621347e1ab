/*
 * Connects the classroom module of a web bridge to a native IAiWebRegister implementation and
 * carries results back to the page. registerRtcHandlers installs named handlers on the bridge.
 * Command handlers pass their parameters on to the implementation set through setAiWebRegister,
 * while aiConversationCallback and aiRemoteUserCallback only store the page's callback. The set...
 * methods answer later through stored callbacks, so each does nothing until its matching page call
 * has arrived. All state lives in this singleton, and each field keeps only the most recent
 * callback.
 */
package com.rendavel.classroom.newroom.ai

import com.rendavel.classroom.newroom.interfaces.IAiWebRegister
import com.rendavel.web.IWebBridge
import com.rendavel.web.bridge.Error as WebBridgeError
import com.rendavel.web.callback.Callback
import com.obvalia.log.Param
import org.json.JSONObject

@Suppress("ktlint:standard:property-naming")
object AiWebRegister {
    /**
     * Stays null until setAiWebRegister runs. Because the handlers use safe calls, commands
     * arriving before then are dropped, yet most of them still report success to the page.
     */
    private var aiWebRegister: IAiWebRegister? = null

    private const val MODULE_NAME = "classroom"
    private var aiConversationCallback: Callback? = null
    private var startAiConversationCallback: Callback? = null
    private var stopAiConversationCallback: Callback? = null
    private var aiRemoteUserCallback: Callback? = null
    private var aiTakePhotoCallback: Callback? = null

    fun registerRtcHandlers(webBridge: IWebBridge) {
        // Only saves the callback as a listener channel for later pushes from setAiCommand.
        webBridge.registerHandler(MODULE_NAME,
            "aiConversationCallback") { _, callback ->
            aiConversationCallback = callback
            true
        }

        webBridge.registerHandler(MODULE_NAME,
            "aiRemoteUserCallback") { _, callback ->
            aiRemoteUserCallback = callback
            true
        }

        webBridge.registerHandler(MODULE_NAME,
            "aiStartConversation") { param, callback ->
            startAiConversationCallback = callback
            val cmdId = param.getInt("sdkappid")
            val roomId = param.getString("roomid")
            val userSig = param.getString("usersig")
            val userId = param.getString("userid")
            // The argument order differs from the read order: userId is passed before userSig and
            // roomId.
            aiWebRegister?.onStartAiConversation(cmdId, userId, userSig, roomId)
            true
        }

        webBridge.registerHandler(MODULE_NAME,
            "aiStopConversation") { _, callback ->
            stopAiConversationCallback = callback
            aiWebRegister?.onStopAiConversation()
            true
        }



        webBridge.registerHandler(MODULE_NAME,
            "aiMuteLocalAudio") { param, callback ->
            val mute = param.getBoolean("mute")
            aiWebRegister?.onMuteLocalAudio(mute)
            val res = Param()
            callback.onSuccess(res)
            true
        }

        webBridge.registerHandler(MODULE_NAME,
            "aiMuteRemoteAudio") { param, callback ->
            val mute = param.getBoolean("mute")
            val userId = param.getString("userId", "")
            aiWebRegister?.onMuteRemoteAudio(userId!!, mute)
            val res = Param()
            callback.onSuccess(res)
            true
        }

        webBridge.registerHandler(MODULE_NAME,
            "aiInstallVideoView") { param, callback ->
            val location: JSONObject? = param.toJSONObject().optJSONObject("location")
            // Without a location object the page receives error -1, the handler returns false and
            // nothing is installed.
            if(location == null) {
                callback.onError(
                    WebBridgeError(
                    MODULE_NAME, "location is null", -1))
                return@registerHandler false
            }
            // JSONObject.getInt throws if a key is missing or not numeric, so all four values must
            // be present.
            val left = location.getInt("left")
            val top = location.getInt("top")
            val width = location.getInt("width")
            val height = location.getInt("height")
            aiWebRegister?.onInstallVideoView(left, top, width, height)
            val res = Param()
            callback.onSuccess(res)
            true
        }

        webBridge.registerHandler(MODULE_NAME,
            "aiStartVideoPreview") { _, callback ->
            aiWebRegister?.onStartVideoPreview()
            val res = Param()
            callback.onSuccess(res)
            true
        }

        webBridge.registerHandler(MODULE_NAME,
            "aiStopVideoPreview") { _, callback ->
            aiWebRegister?.onStopVideoPreview()
            val res = Param()
            callback.onSuccess(res)
            true
        }

        webBridge.registerHandler(MODULE_NAME,
            "aiSendTextMessage") { param, callback ->
            val data = param.getString("data")
            val cmdId = param.getInt("cmdId")
            aiWebRegister?.onSendTextMessage(cmdId, data)
            val res = Param()
            callback.onSuccess(res)
            true
        }
        webBridge.registerHandler(MODULE_NAME,
            "aiTakePhoto") { _, callback ->
            aiTakePhotoCallback = callback
            aiWebRegister?.onTakePhoto()
            val res = Param()
            callback.onSuccess(res)
            true
        }
    }

    /**
     * Replies to the pending aiStartConversation call with the given result. It does nothing if
     * that call never arrived. The callback is not cleared, so a second call reaches the same
     * callback again.
     */
    fun setStartAiConversationResult(result: Long) {
        startAiConversationCallback?.let {
            val param = Param()
            param.put("result", result)
            it.onSuccess(param)
        }
    }

    /**
     * Works like setStartAiConversationResult, but for the callback saved by aiStopConversation.
     */
    fun setStopAiConversationResult(result: Long) {
        stopAiConversationCallback?.let {
            val param = Param()
            param.put("result", result)
            it.onSuccess(param)
        }
    }

    /**
     * Pushes cmdId and data to the page. The page must first have called aiConversationCallback,
     * otherwise the message is silently dropped.
     */
    fun setAiCommand(cmdId: Int, data: String) {
        aiConversationCallback?.let {
            val res = Param()
            res.put("cmdId", cmdId)
            res.put("data", data)
            it.onSuccess(res)
        }
    }

    /**
     * Same pattern for remote-user events, which depends on an earlier aiRemoteUserCallback call.
     */
    fun setAiRemoteUser(userId: String, action: String) {
        aiRemoteUserCallback?.let {
            val res = Param()
            res.put("userId", userId)
            res.put("action", action)
            it.onSuccess(res)
        }
    }

    /**
     * Replaces any earlier implementation. Callbacks that are already stored stay in place.
     */
    fun setAiWebRegister(aiWebRegister: IAiWebRegister) {
        this.aiWebRegister = aiWebRegister
    }

    /**
     * Delivers the photo url to the callback saved by the latest aiTakePhoto call.
     */
    fun setPhotoUrl(url: String) {
        aiTakePhotoCallback?.let {
            val res = Param()
            res.put("url", url)
            it.onSuccess(res)
        }
    }

}
