/*
 * Adapts a video-frame uploader to the face tracker's status listener. Tracking queries and
 * detected frames are passed straight to the uploader, together with the given lifecycle owner.
 */
package com.rendavel.classroom.newroom.calback

import androidx.lifecycle.LifecycleOwner

import com.rendavel.classroom.newroom.interfaces.IVideoFrameUploader
import com.rendavel.face.interfaces.ITrackingStatusChangedListener

fun getStudentTrackingStatusChange(
    videoFrameUploader: IVideoFrameUploader?,
    lifecycleOwner: LifecycleOwner
): ITrackingStatusChangedListener? {
    // Returns null when no uploader is given, so no listener is created. Otherwise every query and
    // frame is delegated without filtering.
    return videoFrameUploader?.let {
        object : ITrackingStatusChangedListener{
            override fun needTrackingStatusChange(): Boolean {
                return videoFrameUploader.needMorePicture()

            }

            override fun onTrackingStatusChanged(
                faceCount: Int,
                bytes: ByteArray?,
                imgWidth: Int,
                imgHeight: Int,
                isYuv420Frame: Boolean
            ) {
                videoFrameUploader.onFaceDetected(
                    lifecycleOwner,
                    faceCount,
                    bytes,
                    imgWidth,
                    imgHeight,
                    isYuv420Frame
                )
            }

            override fun trackingStatusWithFace(): Boolean {
                return videoFrameUploader.needFrameWithFace()
            }

        }
    }
}
