package com.obvalia.live.common.model

import org.json.JSONObject
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * One live-cast room as the server lists it: its id, owner, title, cover, state, counts, start
 * time, length and price. Screens hand it on to each other as a Serializable extra.
 */
class RoomInfo : Serializable {

    /** kIdle: not started yet; kLive: on air; kStopped: ended. */
    enum class Status {
        kIdle, kLive, kStopped
    }

    var roomId = 0L
        private set
    var ownerId = 0L
        private set
    var title: String = ""
        private set
    /** The cover picture's URL. */
    var prefaceStr: String = ""
        private set
    var status = Status.kIdle
        private set
    var playCount = 0
        private set
    var onlineCount = 0
        private set
    /** Planned start, in seconds. */
    var startTime = 0L
        private set
    /** Planned length, in seconds. */
    var duration = 0L
        private set
    /** Price in cents; 0 is free. */
    var price = 0
        private set
    /** 1 marks a series of lessons. */
    var liveType = 0
        private set
    var isGood = false
        private set
    var isEnroll = false
        private set
    var isVideoInProcessing = false
        private set
    private var playback = false
    /** Whether a series has a recorded lesson to play. */
    private var playbackLesson = false
    /** The lesson of a series that plays next. */
    var lessonTitleToPlay: String = ""
        private set
    var lessonCount = 0
        private set
    var categoryName: String = ""
        private set
    var owner: Owner? = null
        private set

    /** The teacher who hosts the room, as the room lists give them. */
    class Owner : Serializable {
        private var id = 0L
        private var name = ""
        private var avatar = ""
        private var country = ""
        private var nameIcon = false
        private var badgeLevel = 0
        private var role = 0

        /**
         * Reads "uid", "name", "avatar", "country", "name_icon", "badge_level" and "role".
         */
        fun parse(json: JSONObject): Owner {
            id = json.optLong("uid")
            name = json.optString("name")
            avatar = json.optString("avatar")
            country = json.optString("country")
            nameIcon = json.optBoolean("name_icon")
            badgeLevel = json.optInt("badge_level")
            role = json.optInt("role")
            return this
        }

        fun id(): Long = id
        fun displayName(): String = name
        fun avatarUrl(): String = avatar
        fun countryCode(): String = country
        fun hasNameIcon(): Boolean = nameIcon
        fun hasBadge(): Boolean = badgeLevel > 0
        fun badgeLevel(): Int = badgeLevel
        fun hasRole(role: Int): Boolean = this.role == role

        companion object {
            private const val serialVersionUID = 1L
        }
    }

    /**
     * Reads "id", "uid", "title", "preface", "status" (0 not started, 1 live, 2 ended),
     * "play_count", "online_count", "start_time", "duration", "price", "live_type", "good",
     * "enrolled", "processing", "playback", "playback_lesson", "lesson_title", "lesson_count",
     * "category_name" and "owner"; missing keys keep their defaults.
     */
    fun parse(json: JSONObject?): RoomInfo {
        if (json == null) return this
        roomId = json.optLong("id", roomId)
        ownerId = json.optLong("uid", ownerId)
        title = json.optString("title", title)
        prefaceStr = json.optString("preface", prefaceStr)
        status = when (json.optInt("status", status.ordinal)) {
            1 -> Status.kLive
            2 -> Status.kStopped
            else -> Status.kIdle
        }
        playCount = json.optInt("play_count", playCount)
        onlineCount = json.optInt("online_count", onlineCount)
        startTime = json.optLong("start_time", startTime)
        duration = json.optLong("duration", duration)
        price = json.optInt("price", price)
        liveType = json.optInt("live_type", liveType)
        isGood = json.optBoolean("good", isGood)
        isEnroll = json.optBoolean("enrolled", isEnroll)
        isVideoInProcessing = json.optBoolean("processing", isVideoInProcessing)
        playback = json.optBoolean("playback", playback)
        playbackLesson = json.optBoolean("playback_lesson", playbackLesson)
        lessonTitleToPlay = json.optString("lesson_title", lessonTitleToPlay)
        lessonCount = json.optInt("lesson_count", lessonCount)
        categoryName = json.optString("category_name", categoryName)
        json.optJSONObject("owner")?.let { owner = Owner().parse(it) }
        return this
    }

    fun isFree(): Boolean = price <= 0

    /** The price in yuan with two decimals, e.g. 1250 cents gives "12.50". */
    fun priceNumberStr(): String = String.format(Locale.US, "%.2f", price / 100.0)

    /** Whether the recording of an ended room can be played. */
    fun canLPlayback(): Boolean = playback

    fun hasPlaybackLesson(): Boolean = playbackLesson

    /** A room that has not started but whose planned end has passed shows as ended. */
    fun showStop(): Boolean = status == Status.kIdle && duration > 0 &&
            (startTime + duration) * 1000 < System.currentTimeMillis()

    /** The planned start as month-day hour:minute, e.g. "03-08 19:30". */
    fun getStartTimeStr(): String =
        SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(Date(startTime * 1000))

    companion object {
        private const val serialVersionUID = 1L
    }
}
