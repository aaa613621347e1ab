/*
 * Wraps two video intro endpoints: one reads a teacher's intro, and the other uploads a video URL
 * and cover URL. Each builds an HTTP task with the teacher id and ties it to the given lifecycle
 * owner. When the task completes, its listener gets exactly one of its interface's two methods. A
 * null listener discards the outcome.
 */
package com.obvalia.teacher.settings.video.operation

import androidx.lifecycle.LifecycleOwner
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import com.obvalia.teacher.settings.video.model.VideoIntro

object VideoIntroOperation {

    interface OnVideoIntroGet {

        fun onVideoIntroGet(videoIntro: VideoIntro?)

        fun onVideoIntroGetFailed(message: String?)
    }

    interface OnVideoIntroSet {

        fun onVideoIntroSet(status: VideoIntro.VideoIntroStatus)

        fun onVideoIntroSetFailed(message: String?)
    }

    fun videoIntroGet(
        lifecycleOwner: LifecycleOwner?,
        teacherId: Long,
        listener: OnVideoIntroGet?
    ) {
        HttpTaskBuilder("/teacherapi/teachermg/videoinfo/get")
            .addParam("teaid", teacherId)
            .setLifecycleOwner(lifecycleOwner)
            .setListener { task ->
                val result = task.result

                if (result.success) {
                    // The record sits under ent.info. If either level is missing, fromJson
                    // receives null, so onVideoIntroGet is passed null even though the call
                    // succeeded.
                    val info = result.data.optJSONObject("ent")?.optJSONObject("info")
                    listener?.onVideoIntroGet(VideoIntro.fromJson(info))
                } else {
                    listener?.onVideoIntroGetFailed(result.errorMessage())
                }
            }
            .execute()
    }

    fun videoIntroSet(
        lifecycleOwner: LifecycleOwner?,
        teacherId: Long,
        teacherName: String,
        videoUri: String,
        prefaceUrl: String,
        listener: OnVideoIntroSet?
    ) {
        HttpTaskBuilder("/teacherapi/teachermg/videoinfo/upload")
            .addParam("teaid", teacherId)
            .addParam("teaname", teacherName)
            .addParam("videourl", videoUri)
            .addParam("picurl", prefaceUrl)
            .setLifecycleOwner(lifecycleOwner)
            .setListener { task ->
                val result = task.result

                if (result.success) {
                    val obj = result.data.optJSONObject("ent")
                    // Only the new review status is returned, not a full VideoIntro. A missing ent
                    // object or status key maps to 0, which is Padding.
                    listener?.onVideoIntroSet(VideoIntro.VideoIntroStatus.fromValue(obj?.optInt("status")?:0))
                } else {
                    listener?.onVideoIntroSetFailed(result.errorMessage())
                }
            }
            .execute()
    }
}
