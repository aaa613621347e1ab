package com.rendavel.classroom.newroom.interfaces

/**
 * What the AI classroom page asks of the screen through AiWebRegister: the AI conversation's RTC
 * session, the microphones, the local video and photos.
 */
interface IAiWebRegister {
    fun onStartAiConversation(sdkAppId: Int, userId: String, userSign: String, roomId: String)

    fun onStopAiConversation()

    fun onMuteLocalAudio(mute: Boolean)

    fun onMuteRemoteAudio(userId: String, mute: Boolean)

    fun onInstallVideoView(x: Int, y: Int, width: Int, height: Int)

    fun onStartVideoPreview()

    fun onStopVideoPreview()

    fun onSendTextMessage(cmd: Int, message: String)

    fun onTakePhoto()
}
