/*
 * Requests the recorded video and audio of a room by its id, tied to the optional lifecycle owner,
 * and hands the parsed result to the callback. On success the ent object's items become VideoInfo
 * entries and its audio object an AudioInfo; a failed result reports its error message instead.
 */
package com.rendavel.classroom.playback

import androidx.lifecycle.LifecycleOwner
import com.rendavel.classroom.playback.model.AudioInfo
import com.rendavel.classroom.playback.model.VideoInfo
import com.obvalia.talk.baseservice.query.HttpTaskBuilder

/**
 * 上课记录轨迹回放
 */
object PlaybackOperation {

    interface OnGetPlaybackVideo {
        fun onGetVideoList(videos: ArrayList<VideoInfo>, audioInfo: AudioInfo?)
        fun onGetVideoFailed(msg: String?)
    }

    fun getClassRoomPlaybackVideo(owner: LifecycleOwner?, roomId: Long, mOnGetPlaybackVideo: OnGetPlaybackVideo) {
        HttpTaskBuilder("/order/videoinfo").addParam("roomid", roomId).setLifecycleOwner(owner).setListener { task ->
            task.result.run {
                // When the request succeeds but data or the ent object is missing, neither
                // callback is called.
                if (this.success) {
                    this.data?.run {
                        this.optJSONObject("ent")?.run {
                            var videos: ArrayList<VideoInfo>? = null
                            this.optJSONArray("items")?.run {
                                videos = ArrayList<VideoInfo>()
                                val len = this.length()
                                for (i in 0 until len) {
                                    // optJSONObject returns null for an entry that is not an
                                    // object, so parse may receive null here.
                                    videos!!.add(VideoInfo().parse(this.optJSONObject(i)))
                                }
                            }
                            // A missing items array yields an empty list, so onGetVideoList always
                            // receives a non-null list.
                            if (videos == null) {
                                videos = ArrayList<VideoInfo>()
                            }
                            // Audio stays null when the ent object has no audio object.
                            var audio: AudioInfo? = null
                            this.optJSONObject("audio")?.apply {
                                audio = AudioInfo().parse(this)
                            }
                            mOnGetPlaybackVideo.onGetVideoList(videos!!, audio)
                        }
                    }
                } else {
                    mOnGetPlaybackVideo.onGetVideoFailed(this.errorMessage())
                }
            }
        }.execute()
    }


}
