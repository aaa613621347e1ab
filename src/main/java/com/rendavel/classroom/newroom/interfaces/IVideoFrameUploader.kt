package com.rendavel.classroom.newroom.interfaces

import androidx.lifecycle.LifecycleOwner

/**
 * Takes camera frames in which a face was found and uploads some of them; says whether it wants more
 * and whether a frame must hold a face.
 */
interface IVideoFrameUploader {
    fun needFrameWithFace(): Boolean

    fun needMorePicture(): Boolean

    fun onFaceDetected(
        lifecycleOwner: LifecycleOwner?,
        faceCount: Int,
        frameData: ByteArray?,
        width: Int,
        height: Int,
        isYuv420Frame: Boolean
    )

    fun release()
}
