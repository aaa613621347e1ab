/*
 * Holds one teacher's video introduction as parsed from server JSON. Instances are built only
 * through fromJson, and every property has a private setter, so outside code can only read them.
 */
package com.obvalia.teacher.settings.video.model

import org.json.JSONObject
import java.io.Serializable

class VideoIntro private constructor() :
    Serializable {

    var videoId = 0L
        private set
    var teacherId = 0L
        private set
    var videoUrl = ""
        private set
    var prefaceUrl = ""
        private set
    var status: VideoIntroStatus = VideoIntroStatus.Padding
        private set

    enum class VideoIntroStatus(val mValue: Int) {
        Padding(0),
        Approved(1),
        Failed(2);

        companion object {
            /**
             * Searches the three constants in order. An unknown value, such as 7, falls back to
             * Padding instead of failing.
             */
            fun fromValue(value: Int): VideoIntroStatus {
                for (status in values()) {
                    if (status.mValue == value) {
                        return status
                    }
                }

                return Padding
            }
        }
    }

    companion object {
        /**
         * Returns null only when the object itself is null. Missing keys take the org.json opt
         * defaults, so an empty object gives ids of 0 and a Padding status.
         */
        fun fromJson(json: JSONObject?): VideoIntro? {
            if (json == null) {
                return null
            }

            val videoIntro = VideoIntro()
            videoIntro.videoId = json.optLong("id")
            videoIntro.teacherId = json.optLong("teaid")
            videoIntro.videoUrl = json.optString("videourl")
            videoIntro.prefaceUrl = json.optString("picurl")
            videoIntro.status = VideoIntroStatus.fromValue(json.optInt("status"))
            return videoIntro
        }
    }
}
