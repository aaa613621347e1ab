package com.obvalia.live.common.model

import com.obvalia.account.image.InnerPhoto
import com.obvalia.baselogic.model.RendaVelLink
import com.rendavel.profile.domain.ServicerProfile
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
    /** Planned length, in seconds, as the create page sends it. */
    var lessonDuration = 0
        private set
    /** Planned length, in whole minutes, as the pages show it. */
    val duration: Long
        get() = lessonDuration / 60L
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
    /** 0 when the room has no category. */
    var categoryId = 0
        private set
    /** The room's introduction. */
    var description: String = ""
        private set
    /** The room's photo album. */
    var photos = ArrayList<InnerPhoto>()
        private set
    /** The album photo the host's whiteboard shows ("idx", as the host's page sets it). */
    var currentPhotoIndex = 0
        private set
    /** Whether only teachers may watch. */
    var isTeacherOnly = false
        private set
    /** The host, as a servicer profile (set from the room's "owner" or from the users a reply lists). */
    var owner: ServicerProfile? = null
    /** The price of a question, in cents; 0 asks for free. */
    var questionPrice = 0
        private set
    /** The uids of the room's assistants. */
    var assistants = ArrayList<Long>()
        private set
    /** The lessons of a series. */
    var lessons: ArrayList<SeriesDirectBroadcastingLesson>? = null
        private set
    var isFollowed = false
        private set
    /** The total of rewards given in the room, in cents. */
    var tip = 0
        private set
    var enrollCount = 0
        private set
    var commentCount = 0
        private set
    var rendaVelLink: RendaVelLink? = null
        private set
    private var dialogId = 0L

    /**
     * Reads "id", "uid", "title", "preface", "status" (0 not started, 1 live, 2 ended),
     * "play_count", "online_count", "start_time", "duration", "price", "live_type", "good",
     * "enrolled", "processing", "playback", "playback_lesson", "lesson_title", "lesson_count",
     * "category_name", "category_id", "desc", "photos", "idx", "istesview" (1 teachers only), "owner", "question_price", "assistants", "lessons", "isfollowed", "tip",
     * "enroll_count", "comment_count", "dialogid" and "link"; missing keys keep their defaults.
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
        lessonDuration = json.optInt("duration", lessonDuration)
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
        categoryId = json.optInt("category_id", categoryId)
        description = json.optString("desc", description)
        json.optJSONArray("photos")?.let { items ->
            photos = ArrayList((0 until items.length()).map { InnerPhoto().parseJson(items.optJSONObject(it)) })
        }
        currentPhotoIndex = json.optInt("idx", currentPhotoIndex)
        isTeacherOnly = json.optInt("istesview", if (isTeacherOnly) 1 else 2) == 1
        json.optJSONObject("owner")?.let { owner = ServicerProfile().parseJson(it) }
        questionPrice = json.optInt("question_price", questionPrice)
        json.optJSONArray("assistants")?.let { ids ->
            assistants = ArrayList((0 until ids.length()).map { ids.optLong(it) })
        }
        json.optJSONArray("lessons")?.let { items ->
            lessons = ArrayList((0 until items.length()).map { SeriesDirectBroadcastingLesson().parse(items.optJSONObject(it)) })
        }
        isFollowed = json.optBoolean("isfollowed", isFollowed)
        tip = json.optInt("tip", tip)
        enrollCount = json.optInt("enroll_count", enrollCount)
        commentCount = json.optInt("comment_count", commentCount)
        dialogId = json.optLong("dialogid", dialogId)
        json.optJSONObject("link")?.let { rendaVelLink = RendaVelLink().parse(it) }
        return this
    }

    fun isFree(): Boolean = price <= 0

    /** The id of the room's chat group: "dialogid", else the room's id. */
    fun dialogId(): Long = if (dialogId > 0) dialogId else roomId

    /** The question price in yuan, e.g. 150 cents gives 1.5. */
    fun getQuestionPriceFloat(): Double = questionPrice / 100.0

    /** The first lesson of a series, 0 when it has none. */
    fun getFirstLessonId(): Long = lessons?.firstOrNull()?.lessonId ?: 0L

    fun setEnrolled() {
        isEnroll = true
    }

    fun increaseComment() {
        commentCount++
    }

    fun decreaseComment() {
        if (commentCount > 0) commentCount--
    }

    /** The price in yuan with two decimals, e.g. 1250 cents gives "12.50". */
    fun priceNumberStr(): String = String.format(Locale.US, "%.2f", price / 100.0)

    /** Whether the recording of an ended room can be played. */
    fun canLPlayback(): Boolean = playback

    fun hasPlaybackLesson(): Boolean = playbackLesson

    /** A room that has not started but whose planned end has passed shows as ended. */
    fun showStop(): Boolean = status == Status.kIdle && lessonDuration > 0 &&
            (startTime + lessonDuration) * 1000 < System.currentTimeMillis()

    /** The planned start as month-day hour:minute, e.g. "03-08 19:30". */
    fun getStartTimeStr(): String =
        SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(Date(startTime * 1000))

    companion object {
        private const val serialVersionUID = 1L
    }
}
