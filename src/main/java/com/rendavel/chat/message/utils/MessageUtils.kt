/*
 * Builds a local tip message and uploads a picture with on-screen progress. A tip is assembled as
 * a JSON object, parsed into a ChatMessage and handed to the chat's received-message handling. An
 * upload shows a progress HUD first, then the listener updates its text as bytes arrive. The
 * listener dismisses the HUD on failure or success, and only success passes the resulting URL to
 * the caller's callback.
 */
package com.rendavel.chat.message.utils

import android.app.Activity

import cn.cydevex.ui.widget.XCProgressHUD
import cn.weldalor.im.chat.Chat
import cn.weldalor.im.chat.ChatMessage
import cn.weldalor.im.chat.data.ChatMessageType
import cn.weldalor.im.chat.utils.LocalIdCreator

import com.rendavel.chat.R
import com.obvalia.network.largefileupload.UploadResult
import com.obvalia.network.largefileupload.Uploader
import com.obvalia.talk.baseservice.file.RendavelLargeFileUploader
import com.obvalia.talk.baseservice.picture.Picture
import com.obvalia.talk.baseui.toast.RendavelToastUtils

import org.json.JSONException
import org.json.JSONObject

object MessageUtils {

    /**
     * Bytes in one mebibyte (1024 × 1024), used to turn byte counts into whole megabytes for
     * display; integer division truncates, so 5,242,880 gives 5 and 1,500,000 gives 1.
     */
    private const val M_BYTE_TO_BYTE = 1_048_576L

    /**
     * 发送一条小提示消息
     */
    fun sendNotifyMessage(chat: Chat, content: String) {
        // The message is keyed to the chat's type and id and gets all other fields from the JSON
        // that parse reads below.
        val msg = ChatMessage(chat.chatType(), chat.chatId())
        try {
            val obj = JSONObject()
            val mills = System.currentTimeMillis()
            obj.put("ct_mills", mills)
            // Each tip takes a fresh local id from the shared LocalIdCreator instance.
            obj.put("localid", LocalIdCreator.getInstance().nextId())
            obj.put("content", content)
            obj.put("mtype", ChatMessageType.kTip.value)
            obj.put("chat_id", chat.chatId())
            msg.parse(obj)
            // Parsing must finish before this call; if any put or parse throws, this line is
            // skipped and nothing reaches the chat.
            chat.handleReceivedMessage(msg)
        } catch (e: JSONException) {
            // a malformed tip message is dropped silently
        }
    }

    /**
     * 上传图片文件
     */
    fun uploadImageFile(activity: Activity, picture: Picture, callback: (fileUrl: String) -> Unit) {
        // Shown before the upload starts; onFailure and onSuccess each dismiss it, while
        // onProgress only changes its text.
        XCProgressHUD.show(activity)
        RendavelLargeFileUploader.instance
            .uploadPodcastVideo(
                picture.path,
                picture.mimeType,
                object : Uploader.OnUploadListener {
                    override fun onFailure(e: Exception?) {
                        XCProgressHUD.dismiss(activity)
                        // A too-large file reports the limit in megabytes, e.g. maxSize
                        // 104,857,600 shows 100.
                        if (e is Uploader.FileTooLargeException) {
                            RendavelToastUtils.showLENGTH_SHORT(
                                activity.getString(
                                    R.string.upload_file_too_large,
                                    e.maxSize / M_BYTE_TO_BYTE
                                )
                            )
                        } else {
                            RendavelToastUtils.showLENGTH_SHORT(e?.message)
                        }
                    }

                    override fun onProgress(total: Int, progress: Int) {
                        // Both counts are divided down to whole megabytes, so 3,000,000 of
                        // 10,485,760 bytes shows 2 of 10, and anything under 1 MB shows 0.
                        XCProgressHUD.showMessage(
                            activity,
                            activity.getString(
                                R.string.upload_progress,
                                progress / M_BYTE_TO_BYTE.toInt(), total / M_BYTE_TO_BYTE.toInt()
                            )
                        )
                    }

                    override fun onSuccess(result: UploadResult) {
                        XCProgressHUD.dismiss(activity)
                        // The callback receives the URL only here; on failure the caller is never
                        // called back.
                        val url = result.url
                        callback.invoke(url)
                    }

                })
    }
}
