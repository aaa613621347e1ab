/*
 * Runs the engine's captured texture frames through a face renderer before they are sent on. Each
 * texture frame is drawn by the renderer on a TextureBufferHelper, which is created lazily from
 * the first frame's EGL context, and the output texture replaces the frame's buffer. A frame
 * passes through unchanged if it has no texture data or no renderer or output texture is
 * available. Only the post-capture position is observed, and the other frame callbacks return
 * false.
 */
package com.rendavel.rtc.agora.videoconsumer

import com.rendavel.face.entity.TextureDataType
import com.rendavel.face.interfaces.IFaceRender
import io.agora.base.TextureBufferHelper
import io.agora.base.VideoFrame
import io.agora.rtc2.video.IVideoFrameObserver

/**
 * The provider is called on every frame, so the renderer may change or be null at any time.
 */
class VideoFrameObserver(private val faceRenderProvider: () -> IFaceRender?) :
    IVideoFrameObserver {

    private var mTextureBufferHelper: TextureBufferHelper? = null

    private fun processSingleInput(texBuffer: VideoFrame.TextureBuffer): VideoFrame.TextureBuffer? {
        val width = texBuffer.width
        val height = texBuffer.height
        // The helper is created once from the first frame's EGL context and reused for later
        // frames.
        if (mTextureBufferHelper == null) {
            mTextureBufferHelper =
                io.agora.base.TextureBufferHelper.create("STRender", texBuffer.eglBaseContext)
        }
        // Runs the draw on the helper's thread and takes its texture id; 0 means there was no
        // renderer or no output.
        val dstId = mTextureBufferHelper?.invoke {
            faceRenderProvider()?.onDrawFrameSingleInputTex(
                texBuffer.textureId,
                if (texBuffer.type === VideoFrame.TextureBuffer.Type.RGB) {
                    TextureDataType.COMMON_TEXTURE
                } else {
                    TextureDataType.EXTERNAL_OES_TEXTURE
                },
                width,
                height
            ) ?: 0
        } ?: 0
        if (dstId == 0) {
            return null
        }
       // Wraps the output with the input's size, type and transform matrix so that later stages
       // see the same geometry.
       return mTextureBufferHelper?.wrapTextureBuffer(
           width,
           height, texBuffer.type, dstId, texBuffer.transformMatrix
       )
    }

    /** Disposes the helper's thread and EGL context; a later texture frame creates a new one. */
    fun release() {
        mTextureBufferHelper?.dispose()
        mTextureBufferHelper = null
    }

    /**
     * Read-write mode is what lets onCaptureVideoFrame replace the frame's buffer.
     */
    override fun getVideoFrameProcessMode(): Int {
        return IVideoFrameObserver.PROCESS_MODE_READ_WRITE
    }

    override fun getVideoFormatPreference(): Int {
        return IVideoFrameObserver.VIDEO_PIXEL_DEFAULT
    }

    override fun getRotationApplied(): Boolean {
        return false
    }

    override fun getMirrorApplied(): Boolean {
        return false
    }

    /**
     * Limits processing to frames taken straight after capture, that is, the local source.
     */
    override fun getObservedFramePosition(): Int {
        return IVideoFrameObserver.POSITION_POST_CAPTURER
    }

    override fun onCaptureVideoFrame(sourceType: Int, videoFrame: VideoFrame?): Boolean {
        val buffer: VideoFrame.Buffer? = videoFrame?.buffer
        if (videoFrame == null || buffer !is VideoFrame.TextureBuffer) {
            // Returning true keeps the frame flowing, here left as it is.
            return true
        }
        val newBuffer = processSingleInput(buffer)
        if (newBuffer == null) {
            return true
        }
        // Keeps the original rotation and timestamp and swaps only the pixel buffer.
        videoFrame.replaceBuffer(
            newBuffer,
            videoFrame.rotation,
            videoFrame.timestampNs
        )
        return true
    }

    override fun onPreEncodeVideoFrame(sourceType: Int, videoFrame: VideoFrame?): Boolean {
        return false
    }

    override fun onRenderVideoFrame(channelId: String?, uid: Int, videoFrame: VideoFrame?): Boolean {
        return false
    }

    override fun onMediaPlayerVideoFrame(videoFrame: VideoFrame?, mediaPlayerId: Int): Boolean {
        return false
    }

}
