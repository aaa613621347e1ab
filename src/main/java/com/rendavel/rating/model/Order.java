/*
 * Turns one JSON object into an Order with parse, which writes every JSON-backed field and returns
 * the same instance, so a caller can chain new Order().parse(json). parse never touches the course
 * fields; they come only from setCourseData, while setRoomId and setStarCount overwrite what parse
 * read. The three translation strings start empty and change only through their setters. Every
 * getter returns the stored value unchanged.
 */
package com.rendavel.rating.model;

import com.alvevel.reading.book.model.PictureBook;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.talk.baseservice.course.CourseType;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One finished class or call as the rating pages read it: the order the server returns when the
 * room closes ("/rating/service/start"), with the peer in "userinfo". The course data and the
 * room/stars of an official class are set by the caller after parse. Times in milliseconds,
 * duration in seconds, payment in yuan. An order of the customer's class records also carries its
 * recording, the student's comment and the teacher's reply, the report of an assessment or trial,
 * the homework or picture book, and the translations the list fetched for its texts.
 */
public class Order implements Serializable {
    private long id;
    private long roomId;
    private long lessonId;
    private long courseWareId;
    private long startTime;
    private long durationSecs;
    private double payment;
    private String discount;
    private String remark;
    private int starCount;
    private MemberInfo userInfo;

    private boolean purchased;
    private long courseId;
    /**
     * Defaults to kAll, and setCourseData maps null to kAll, so getCourseType never returns null.
     */
    private CourseType courseType = CourseType.kAll;
    private String courseName;

    private String lessonTitle;
    private String audioUrl;
    private long previewId;
    private int classType;
    private int rtcVersion;
    /**
     * The kNon defaults hold only until parse, which always replaces both fields with the result
     * of fromValue.
     */
    private OrderType orderType = OrderType.kNon;
    private VideoStatus videoStatus = VideoStatus.kNon;
    private boolean opened;
    private boolean aiClass;
    private boolean studentAbsent;
    private String comment;
    private String commentReply;
    private String evalReportLink;
    private boolean reporterTreated;
    private boolean showExpire;
    private long leftSeconds;
    private String homeWorkRoute;
    private boolean homeworkFinished;
    private String taskRoute;
    private long pictureBookId;
    private long pictureBookProductId;
    /**
     * Marked transient, so it is not written when an Order is serialized. A deserialized copy
     * returns null from getPictureBook while pictureBookId and pictureBookProductId keep their
     * values.
     */
    private transient PictureBook pictureBook;
    /**
     * These start empty rather than null. Only their setters can make them null.
     */
    private String remarkTranslate = "";
    private String commentTranslation = "";
    private String commentReplyTranslation = "";

    /**
     * Missing keys leave 0, false or an empty string, which the opt getters return as fallbacks,
     * and a numeric string such as "120" still reads as a number. The object is filled in place,
     * so fields that parse does not write, such as the course data and the translations, survive a
     * second call.
     */
    public Order parse(JSONObject json) {
        id = json.optLong("orderid");
        roomId = json.optLong("roomid");
        lessonId = json.optLong("lessonid");
        courseWareId = json.optLong("coursewareid");
        startTime = json.optLong("starttime");
        durationSecs = json.optLong("duration");
        // An absent or non-numeric payment reads as 0.0 through the explicit fallback.
        payment = json.optDouble("payment", 0);
        discount = json.optString("discount");
        remark = json.optString("remark");
        starCount = json.optInt("starcount");
        JSONObject user = json.optJSONObject("userinfo");
        // userInfo stays null when "userinfo" is absent or is not an object, so callers of
        // userInfo() must allow for null.
        userInfo = user == null ? null : new MemberInfo().parseJson(user);
        lessonTitle = json.optString("lessontitle");
        audioUrl = json.optString("audiourl");
        previewId = json.optLong("previewid");
        classType = json.optInt("classtype");
        rtcVersion = json.optInt("rtcversion");
        // A missing ordertype reads as 0 and is passed to fromValue like any other number. The
        // same holds for videostatus.
        orderType = OrderType.fromValue(json.optInt("ordertype"));
        videoStatus = VideoStatus.fromValue(json.optInt("videostatus"));
        // The JSON key openrecord feeds the opened flag, which setOpened can later change without
        // reparsing.
        opened = json.optBoolean("openrecord");
        aiClass = json.optBoolean("isaiclass");
        studentAbsent = json.optBoolean("isabsent");
        comment = json.optString("comment");
        commentReply = json.optString("reply");
        evalReportLink = json.optString("evalreportlink");
        reporterTreated = json.optBoolean("reporttreated");
        showExpire = json.optBoolean("showexpire");
        leftSeconds = json.optLong("leftseconds");
        homeWorkRoute = json.optString("homeworkroute");
        homeworkFinished = json.optBoolean("homeworkfinished");
        taskRoute = json.optString("taskroute");
        pictureBookId = json.optLong("picturebookid");
        pictureBookProductId = json.optLong("picturebookproductid");
        JSONObject book = json.optJSONObject("picturebook");
        // Built only when "picturebook" is an object; otherwise it is null, even when the ids
        // above are nonzero.
        pictureBook = book == null ? null : new PictureBook().parse(book);
        return this;
    }

    public void setCourseData(boolean purchased, long courseId, CourseType courseType, String courseName) {
        this.purchased = purchased;
        this.courseId = courseId;
        // A null course type falls back to kAll, the field's default. courseName is stored as
        // given, null included.
        this.courseType = courseType == null ? CourseType.kAll : courseType;
        this.courseName = courseName;
    }

    public void setRoomId(long roomId) {
        // Replaces the roomid read by parse. A later parse puts the JSON value back.
        this.roomId = roomId;
    }

    public void setStarCount(int starCount) {
        // Replaces the starcount from parse, and getStartCount returns this value.
        this.starCount = starCount;
    }

    public long id() {
        return id;
    }

    public long getRoomId() {
        return roomId;
    }

    public long getLessonId() {
        return lessonId;
    }

    public long getCourseWareId() {
        return courseWareId;
    }

    public long startTime() {
        return startTime;
    }

    public long durationSecs() {
        return durationSecs;
    }

    public double payment() {
        return payment;
    }

    public String discount() {
        return discount;
    }

    /**
     * Empty when the JSON lacks remark. Its translation is kept separately in remarkTranslate.
     */
    public String getRemark() {
        return remark;
    }

    /** The stars the class already gave the student. */
    public int getStartCount() {
        return starCount;
    }

    public MemberInfo userInfo() {
        return userInfo;
    }

    public boolean isPurchased() {
        return purchased;
    }

    public long getCourseId() {
        return courseId;
    }

    public CourseType getCourseType() {
        return courseType;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getLessonTitle() {
        return lessonTitle;
    }

    /** The class's recording; empty when it has none. */
    public String audioUrl() {
        return audioUrl;
    }

    public long previewId() {
        return previewId;
    }

    public int getClassType() {
        return classType;
    }

    public int getRtcVersion() {
        return rtcVersion;
    }

    public OrderType getOrderType() {
        return orderType;
    }

    public VideoStatus getVideoStatus() {
        return videoStatus;
    }

    /** Whether the recording is shown on the teacher's page. */
    public boolean isOpened() {
        return opened;
    }

    public void setOpened(boolean opened) {
        // Changes only this object's flag. A later parse resets it from openrecord.
        this.opened = opened;
    }

    public boolean isAiClass() {
        return aiClass;
    }

    public boolean isStudentAbsent() {
        return studentAbsent;
    }

    /** The student's comment on the class; empty while none is given. */
    public String comment() {
        return comment;
    }

    /** The teacher's reply to the comment. */
    public String commentReply() {
        return commentReply;
    }

    public String getEvalReportLink() {
        return evalReportLink;
    }

    public boolean isReporterTreated() {
        return reporterTreated;
    }

    /** Whether the time left to hand in the report is shown. */
    public boolean showExpire() {
        return showExpire;
    }

    public long leftSeconds() {
        return leftSeconds;
    }

    /**
     * Empty when the JSON has no homeworkroute. homeworkFinished is read separately and is false
     * when absent.
     */
    public String getHomeWorkRoute() {
        return homeWorkRoute;
    }

    public boolean homeworkFinished() {
        return homeworkFinished;
    }

    public String getTaskRoute() {
        return taskRoute;
    }

    public long getPictureBookId() {
        return pictureBookId;
    }

    public long getPictureBookProductId() {
        return pictureBookProductId;
    }

    public PictureBook getPictureBook() {
        return pictureBook;
    }

    public String getRemarkTranslate() {
        return remarkTranslate;
    }

    public void setRemarkTranslate(String remarkTranslate) {
        // Stores the translation as given, null included, replacing the empty default.
        this.remarkTranslate = remarkTranslate;
    }

    public String getCommentTranslation() {
        return commentTranslation;
    }

    public void setCommentTranslation(String commentTranslation) {
        this.commentTranslation = commentTranslation;
    }

    public String getCommentReplyTranslation() {
        return commentReplyTranslation;
    }

    public void setCommentReplyTranslation(String commentReplyTranslation) {
        this.commentReplyTranslation = commentReplyTranslation;
    }
}
