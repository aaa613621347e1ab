/*
 * Turns text into speech by posting each piece to a TTS HTTP endpoint on a private handler thread,
 * then plays the returned PCM through speakerHelper in chunks and appends it to a cache file named
 * after id. speakText queues text messages and starts the thread when needed. An end message
 * closes the file, converts it to WAV and uploads it; the upload listener passes the returned url
 * to stopSpeakCallback and then calls mute. mute sets a flag under syncObj, drops queued text and
 * queues a destroy message that closes the stream, quits the thread and deletes both files. isMute
 * is never reset, so an instance cannot speak again after mute.
 */
package com.obvalia.web.ai.speaker.utils

import android.media.AudioFormat
import android.media.AudioTrack
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.text.TextUtils
import android.util.Log
import com.obvalia.utils.AppInstanceHelper
import com.obvalia.network.HttpEngine
import com.obvalia.network.HttpTask
import com.obvalia.network.tasks.UploadTask
import com.obvalia.utils.ContextUtil
import com.obvalia.utils.file.MediaFiles
import com.obvalia.utils.storage.AppStoragePaths
import com.obvalia.web.ai.utils.PcmToWavUtil
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream

class StreamTTS(val id: String, var speakerHelper: SpeakingTTSHelper? = null) {
    companion object {
        const val PCM_IS_END = "PCM_IS_END"
        const val PCM_SCENE = "PCM_SCENE"

        const val AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT
        const val AUDIO_SAMPLE_RATE = 16000

        private const val MSG_TEXT = 1
        private const val MSG_DESTROY = 2
    }

    /**
     * Lock for isMute, which is written by mute and read both on the caller's thread and on the
     * handler thread.
     */
    private val syncObj = Object()
    private var isMute = false
    private var ttsHandlerThread: HandlerThread? = null
    private var ttsHandler: Handler? = null

    /**
     * Set once in initTTSHandler and used as the largest chunk passed to playPcmData; it stays 0
     * until the handler exists.
     */
    private var audioTrackBufferSize = 0
    var stopSpeakCallback: ((id: String, url: String) -> Unit)? = null

    /**
     * Made on first access, which also creates the tts directory; including id in the name keeps
     * instances with different ids apart.
     */
    private val outFile by lazy {
        val dirFile = File(
            AppStoragePaths.fileCacheRootDir(), "tts/"
        )
        if (!dirFile.exists()) dirFile.mkdirs()
        File(dirFile, "stream_tts_${id}.pcm")
    }

    /**
     * Opened by text2TTS on the first successful response and closed and nulled by the end or
     * destroy message, all on the handler thread.
     */
    private var fileOutputStream: FileOutputStream? = null

    /**
     * Returns the copy's path only when sandbox mode is on, the source is outside the sandbox and
     * the copy succeeds; otherwise it returns from. For "/x/a.wav" the target is the cache root
     * string with "a.wav" appended directly.
     */
    private fun copyFileToSandBox(from: String, mimiType: String): String {
        if (AppStoragePaths.isSandboxModeEnabled()){
            if (!AppStoragePaths.isPathInSandbox(from)){
                val to = AppStoragePaths.fileCacheRootDir() + from.substring(from.lastIndexOf("/") + 1)
                val applicationContext = ContextUtil.getContext()
                if (MediaFiles.copyExternalFileToAppStorage(
                        applicationContext,
                        from,
                        to,
                        mimiType
                    )
                ) {
                    return to
                }
            }
        }

        return from
    }

    /**
     * Any code not listed falls back to "ai_talk".
     */
    private fun getScene(src: Int): String {
        return when (src) {
            3 -> "palfishclass"
            12 -> "shaoerenglish"
            23 -> "singaporemath"
            34 -> "k12"
            35 -> "palfishjunior"
            else -> "ai_talk"
        }
    }


    private fun initTTSHandler() {
        // speakText calls this on every message, so this guard keeps one thread and one buffer
        // size per instance.
        if (ttsHandlerThread != null) {
            return
        }

        audioTrackBufferSize = AudioTrack.getMinBufferSize(
            16000,
            AudioFormat.CHANNEL_OUT_STEREO,
            AUDIO_ENCODING
        )

        ttsHandlerThread = HandlerThread("tts handler " + System.currentTimeMillis())
        ttsHandlerThread!!.start()

        // The handler runs on the thread's looper, so messages are handled one at a time in the
        // order sent, which keeps audio in order and the end marker after earlier text.
        ttsHandler = object : Handler(ttsHandlerThread!!.looper) {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                try {
                    when (msg.what) {
                        MSG_TEXT -> {
                            val bundle = msg.data
                            // The WAV is converted and uploaded only if a stream was opened,
                            // meaning at least one request returned bytes; otherwise the end
                            // marker does nothing.
                            if (bundle.getBoolean(PCM_IS_END)) {
                                fileOutputStream?.let {
                                    it.flush()
                                    it.close()
                                    fileOutputStream = null
                                    uploadFile()
                                }
                            } else if (!isTTSMute()) {
                                val start = System.currentTimeMillis()
                                val pcm =
                                    text2TTS(msg.obj as String, bundle.getString(PCM_SCENE))
                                Log.i("zl", "==time====" + (System.currentTimeMillis() - start))
                                val start2 = System.currentTimeMillis()
                                pcm?.let {
                                    // Chunking example: if audioTrackBufferSize were 3840 and pcm
                                    // held 10000 bytes, the chunks would be 3840, 3840 and 2320.
                                    // The loop ends when bytesWrite reaches 0.
                                    var bytesWrite =
                                        if (it.size > audioTrackBufferSize) audioTrackBufferSize else it.size
                                    var offset = 0
                                    var playData: ByteArray
                                    // Once destroy clears speakerHelper, no further chunks are
                                    // sent.
                                    while (bytesWrite > 0 && (speakerHelper != null)) {
                                        playData = ByteArray(bytesWrite)
                                        System.arraycopy(it, offset, playData, 0, bytesWrite)
                                        offset += bytesWrite
                                        bytesWrite =
                                            if (it.size - offset > audioTrackBufferSize) audioTrackBufferSize else it.size - offset
                                        // This return leaves handleMessage, so the remaining
                                        // chunks of a muted utterance are dropped; they were still
                                        // written to the file.
                                        if (isTTSMute()) return
                                        speakerHelper?.playPcmData(playData)
                                    }

                                    Log.i(
                                        "zl",
                                        "==time2====" + (System.currentTimeMillis() - start2)
                                    )
                                }
                            }
                        }
                        MSG_DESTROY -> {
                            speakerHelper = null
                            fileOutputStream?.let {
                                it.flush()
                                it.close()
                                fileOutputStream = null
                            }

                            // quitSafely stops the looper once earlier queued messages are done,
                            // and the cleanup below still runs in this call.
                            ttsHandlerThread?.quitSafely()

                            //删除pcm文件
                            if (outFile.exists()) {
                                outFile.delete()
                            }
                            // This is the same path rule uploadFile uses: every "pcm" in the path
                            // becomes "wav", so ".../tts/stream_tts_7.pcm" becomes
                            // ".../tts/stream_tts_7.wav".
                            val wavFilePath =
                                outFile.absolutePath.replace("pcm", "wav")
                            val wavFile = File(wavFilePath)
                            if (wavFile.exists()) {
                                wavFile.delete()
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        }
    }

    private fun isTTSMute(): Boolean {
        synchronized(syncObj) {
            return isMute
        }
    }

    private fun text2TTS(text: String, scene: String?): ByteArray? {
        val requestJson = JSONObject()
        try {
            requestJson.put("Text", text)
            val metaInfo = JSONObject()
            // The scene sent comes from getScene on the app type, not from the scene parameter.
            val scene = getScene(AppInstanceHelper.getAppHelper().appType)
            metaInfo.put("Scene", scene)
            metaInfo.put("Src", AppInstanceHelper.getAppHelper().appType)
            requestJson.put("MetaInfo", metaInfo)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        try {

            val result = HttpEngine.getInstance().request(
                "/aiagentapi/base/aiagent/stream/tts", requestJson, 60, null, false
            )
            // Each non-empty response body is appended to the file before it is returned. A failed
            // request, an empty body or an exception returns null, and nothing is played.
            if (result.success) {
                if (fileOutputStream == null){
                    fileOutputStream = FileOutputStream(outFile)
                }

                result.bytes?.let {
                    if (it.isNotEmpty()) {
                        fileOutputStream?.write(it)
                        return result.bytes
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }


    private fun uploadFile() {
        val wavFilePath = outFile.absolutePath.replace("pcm", "wav")

        // The conversion treats the file as 16000 Hz, mono, 16-bit PCM.
        val pcmToWavUtil = PcmToWavUtil(16000, AudioFormat.CHANNEL_IN_MONO, AUDIO_ENCODING)
        pcmToWavUtil.pcmToWav(outFile.absolutePath, wavFilePath)

        val uploadFiles: MutableList<HttpEngine.UploadFile> = ArrayList()
        uploadFiles.add(
            HttpEngine.UploadFile(
                File(copyFileToSandBox(wavFilePath, "audio/wav")),
                "data", "audio/wav"
            )
        )

        val bussJson = JSONObject()
        bussJson.put("busstype", "rendavel_im_audio")

        // mute runs whether or not the upload succeeds, so the destroy step then deletes the local
        // PCM and WAV files.
        val listener = HttpTask.Listener {
            if (it.result.success) {
                stopSpeakCallback?.invoke(id, it.result.json.optString("url"))
            }
            // 停止播放
            mute()
        }
        val uploadTask =
            UploadTask("/upload/onceaudio", null, uploadFiles, bussJson, listener)
        uploadTask.execute()
    }

    fun mute() {
        try {
            synchronized(syncObj) {
                isMute = true
            }

            // Removing MSG_TEXT also drops an end marker that is still queued, so no upload
            // happens for it.
            ttsHandler?.removeMessages(MSG_TEXT)
            ttsHandler?.sendEmptyMessage(MSG_DESTROY)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun speakText(text: String, scene: String, isEnd: Boolean) {
        // Empty text is queued only when it marks the end; after mute every call returns here
        // without queuing anything.
        if (isEnd || !TextUtils.isEmpty(text)) {
            if (isTTSMute()) return

            initTTSHandler()
            val message = Message.obtain()
            message.what = MSG_TEXT
            message.obj = text

            val bundle = Bundle()
            bundle.putString(PCM_SCENE, scene)
            bundle.putBoolean(PCM_IS_END, isEnd)
            message.data = bundle
            ttsHandler?.sendMessage(message)
        }
    }


}
