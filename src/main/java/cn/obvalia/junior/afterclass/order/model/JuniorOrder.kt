/*
 * Holds one class entry as mutable properties that parse fills in place and then returns, so a
 * caller can write JuniorOrder().parse(item). parse reads each key with org.json's opt getters, so
 * a missing key gives 0, false or an empty string instead of throwing. Of the fields parse sets,
 * only pictureBook can end up null. The second constructor builds a card that never goes through
 * parse: only orderType and unitExamInfo are set, and everything else keeps its default. The
 * absence and textbook flags stay private and are read through their two accessors.
 */
package cn.obvalia.junior.afterclass.order.model

import com.alvevel.reading.book.model.PictureBook
import com.obvalia.account.image.MemberInfo
import com.rendavel.rating.model.OrderType
import com.rendavel.rating.model.VideoStatus
import org.json.JSONObject

/**
 * One class of a junior student's order list ("/order/student/list..."), as parse reads it from an
 * item of the server's list. The list fills teacher, student, knowledges, desc and poster from its
 * extension; the unit-exam card is a JuniorOrder built with kUnitExam and its exam info.
 * Times are in milliseconds.
 */
class JuniorOrder() {
    var orderId = 0L
    var roomId = 0L
    var lessonId = 0L
    var courseId = 0L
    var courseWareId = 0L
    var sectionId = 0L
    var teacherId = 0L
    var studentId = 0L
    var startTime = 0L
    /**
     * Holds kNon until parse or the second constructor replaces it.
     */
    var orderType = OrderType.kNon
    var videoStatus = VideoStatus.kNon
    var classType = 0
    var rtcVersion = 0
    var coursetitle: String? = null
    var lessontitle: String? = null
    var courseName: String? = null
    var levelName: String? = null
    var courseWareUrl: String? = null
    var mergeVideoUrl: String? = null
    var homeworktype = 0
    var isHomeworkFinished = false
    var homeworkRoute: String = ""
    var exerciseId = 0L
    var homeworkId = 0L
    var homeworkRewardStarCoin = 0
    var pictureBookId = 0L
    var pictureBookProductId = 0L
    var pictureBook: PictureBook? = null
    var isReadCourse = false
    var isWordClass = false
    var isAiClass = false
    var isteachmaterial = false
    var aiEntrance: String = ""
    var taskRoute: String = ""
    var toasttext: String? = null
    var afterClassReport: String? = null
    var previewID = 0L
    var reviewID = 0L
    var studentTalkTimes = 0
    var learnDays = 0
    var lessonDuration = 0
    var starCount = 0
    private var absent = false
    private var textBookInformation = false

    var teacher: MemberInfo? = null
    var student: MemberInfo? = null
    var knowledges: ArrayList<Knowledge>? = null
    var desc: String? = null
    var poster: String? = null
    var unitExamInfo: UnitExamInfo? = null

    /**
     * Skips parse entirely, so ids, titles and flags keep their zero, false or null defaults on
     * this card.
     */
    constructor(orderType: OrderType, unitExamInfo: UnitExamInfo?) : this() {
        this.orderType = orderType
        this.unitExamInfo = unitExamInfo
    }

    /**
     * Overwrites every field it reads on each call, so parsing into a reused instance replaces the
     * old values. teacher, student, knowledges, desc, poster and unitExamInfo are not touched here
     * and keep whatever was set before.
     */
    fun parse(json: JSONObject): JuniorOrder {
        orderId = json.optLong("orderid")
        roomId = json.optLong("roomid")
        lessonId = json.optLong("lessonid")
        courseId = json.optLong("kid")
        courseWareId = json.optLong("coursewareid")
        sectionId = json.optLong("secid")
        teacherId = json.optLong("teaid")
        studentId = json.optLong("stuid")
        startTime = json.optLong("starttime")
        // Both integer codes become enum values through fromValue. orderType is replaced even on
        // an instance made by the second constructor.
        orderType = OrderType.fromValue(json.optInt("ordertype"))
        videoStatus = VideoStatus.fromValue(json.optInt("videostatus"))
        classType = json.optInt("classtype")
        rtcVersion = json.optInt("rtcversion")
        coursetitle = json.optString("coursetitle")
        lessontitle = json.optString("lessontitle")
        courseName = json.optString("coursename")
        levelName = json.optString("levelname")
        courseWareUrl = json.optString("coursewareurl")
        mergeVideoUrl = json.optString("mergevideourl")
        homeworktype = json.optInt("homeworktype")
        // optBoolean gives false for a missing key, so an entry without the key counts as homework
        // not finished.
        isHomeworkFinished = json.optBoolean("homeworkfinished")
        homeworkRoute = json.optString("homeworkroute")
        exerciseId = json.optLong("exerciseid")
        homeworkId = json.optLong("homeworkid")
        homeworkRewardStarCoin = json.optInt("homeworkrewardstarcoin")
        pictureBookId = json.optLong("picturebookid")
        pictureBookProductId = json.optLong("picturebookproductid")
        // Parsed only when the key holds a JSON object. Otherwise pictureBook is set back to null,
        // which clears any earlier value.
        pictureBook = json.optJSONObject("picturebook")?.let { PictureBook().parse(it) }
        isReadCourse = json.optBoolean("isreadcourse")
        isWordClass = json.optBoolean("iswordclass")
        isAiClass = json.optBoolean("isaiclass")
        isteachmaterial = json.optBoolean("isteachmaterial")
        aiEntrance = json.optString("aientrance")
        taskRoute = json.optString("taskroute")
        toasttext = json.optString("toasttext")
        afterClassReport = json.optString("afterclassreport")
        previewID = json.optLong("previewid")
        reviewID = json.optLong("reviewid")
        studentTalkTimes = json.optInt("studenttalktimes")
        learnDays = json.optInt("learndays")
        lessonDuration = json.optInt("lessonduration")
        starCount = json.optInt("starcount")
        absent = json.optBoolean("isabsent")
        // Checks only that the key exists, so a "textbook" entry that is JSON null or empty still
        // makes hasTextBookInformation() return true.
        textBookInformation = json.has("textbook")
        return this
    }

    /** The student missed the class. */
    fun isStudentAbsent(): Boolean = absent

    /** The order carries the class's textbook entry. */
    fun hasTextBookInformation(): Boolean = textBookInformation
}
