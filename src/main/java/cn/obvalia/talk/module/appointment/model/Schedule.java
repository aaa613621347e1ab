/*
 * Holds one bookable time slot read from a JSON object, plus the room, detail and bought lesson
 * that callers attach afterwards through setters. parseJson fills the scalar fields and returns
 * the same instance, so creating and parsing can be chained. The time helpers treat stamp as
 * seconds and multiply it by 1000 before handing it to TimeUtil. Every course-related getter goes
 * through getLesson, so a lesson whose id is 0 behaves exactly like no lesson.
 */
package cn.obvalia.talk.module.appointment.model;

import com.obvalia.talk.baseui.base.BaseApp;
import com.obvalia.utils.TimeUtil;

import cn.obvalia.talk.module.course.model.CourseBuyInfo;
import cn.obvalia.talk.module.course.model.CourseCategory;
import cn.obvalia.talk.module.course.model.CourseModel;

import app.talk.main.StringRes;

import lib.talk.business.data.rating.RatingOwner;

import java.io.Serializable;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.json.JSONObject;

public class Schedule implements Serializable {

  private long uid;
  /**
   * Any nonzero value means the slot is taken; isOccupied checks for nothing more than nonzero.
   */
  private long occupy;
  private long stamp;
  private boolean open;
  private long kid;
  private long classId;
  private long lessonId;

  private RatingOwner room;
  private ScheduleDetail detail;
  private CourseBuyInfo lesson;
  private String tip;
  private boolean highlight;
  private boolean preset;
  private boolean firstLesson;
  private boolean onlyOfficial;
  private boolean review;
  private String guideVideo;
  private ScheduleType type;
  private boolean weekly;
  private boolean doubleLesson;
  private boolean hot;

  public long getOccupy() {
    return occupy;
  }

  /**
   * Missing keys fall back to the optXxx defaults: 0, false or an empty string. The room, detail
   * and lesson fields are not touched here and stay null until their setters run.
   */
  public Schedule parseJson(JSONObject jsonObject) {
    uid = jsonObject.optLong("uid");
    occupy = jsonObject.optLong("occupy");
    stamp = jsonObject.optLong("stamp");
    open = jsonObject.optBoolean("open");
    kid = jsonObject.optLong("kid");
    classId = jsonObject.optLong("classid");
    lessonId = jsonObject.optLong("lessonid");
    tip = jsonObject.optString("tip");
    highlight = jsonObject.optBoolean("ishighlight");
    firstLesson = jsonObject.optBoolean("isfirstlesson");
    onlyOfficial = jsonObject.optBoolean("onlyofficial");
    weekly = jsonObject.optBoolean("isweekly");
    hot = jsonObject.optBoolean("ishot");
    doubleLesson = jsonObject.optBoolean("isdouble");
    review = jsonObject.optBoolean("isreview");
    preset = jsonObject.optBoolean("ispreset");
    type = ScheduleType.fromValue(jsonObject.optInt("rtype"));
    guideVideo = jsonObject.optString("guidevideo");
    return this;
  }

  public String getStartTimeText() {
    // stamp is in seconds, so a stamp of 1,000 reaches TimeUtil as 1,000,000 ms; "HH:mm" gives a
    // 24-hour clock.
    return TimeUtil.formatTime(stamp * 1000, "HH:mm");
  }

  public void setOccupy(long occupy) {
    this.occupy = occupy;
  }

  public void setDetail(ScheduleDetail detail) {
    this.detail = detail;
  }

  public void setRoom(RatingOwner room) {
    this.room = room;
  }

  public void setLesson(CourseBuyInfo lesson) {
    this.lesson = lesson;
  }

  public void setType(ScheduleType type) {
    this.type = type;
  }

  /**
   * The assignment only happens while uid is still 0, so a nonzero uid from parseJson or an
   * earlier call is never overwritten. Passing 0 leaves the field open for a later call.
   */
  public void setUid(long uid) {
    if (this.uid == 0) {
      this.uid = uid;
    }
  }

  public int getWeekday() {
    return TimeUtil.getWeekday(stamp * 1000);
  }

  public long getClassId() {
    return classId;
  }

  public CourseModel getCourse() {
    if (getLesson() != null) {
      return getLesson().getCourseModel();
    }
    return null;
  }

  public long getKid() {
    return kid;
  }

  /**
   * Prefers the course model's title, then the course group's title. Returns "" when the lesson is
   * absent, has id 0, or has neither.
   */
  public String getCourseTitle() {
    if (getLesson() != null) {
      if (getLesson().getCourseModel() != null) {
        return getLesson().getCourseModel().getTitle();
      } else if (getLesson().getCourseGroup() != null) {
        return getLesson().getCourseGroup().getTitle();
      }
    }
    return "";
  }

  /**
   * Falls back to kOrdinary when there is no usable lesson or course model.
   */
  public CourseCategory getCourseType() {
    if (getCourse() != null) {
      return getCourse().getCategory();
    }
    return CourseCategory.kOrdinary;
  }

  public long getDayStart() {
    return TimeUtil.getDayStart(stamp * 1000);
  }

  public long getLessonId() {
    return lessonId;
  }

  /**
   * Review slots use the localized interview title whatever the detail holds. Other slots use the
   * detail's title, or "" until setDetail has been called.
   */
  public String getTitle() {
    if (isReview()) {
      return BaseApp.getApplication().getString(StringRes.interview_lesson_title);
    }

    if (null == detail) {
      return "";
    }

    return detail.getTitle();
  }

  public RatingOwner getRoom() {
    return room;
  }

  /**
   * A lesson with id 0 is reported as null, so callers never see such an entry.
   */
  public CourseBuyInfo getLesson() {
    return lesson == null || lesson.getId() == 0 ? null : lesson;
  }

  public ScheduleType getType() {
    return type;
  }

  public long getStamp() {
    return stamp;
  }

  public String getTip() {
    return tip;
  }

  public String getGuideVideo() {
    return guideVideo;
  }

  public long getUid() {
    return uid;
  }

  public boolean isPreset() {
    return preset;
  }

  public boolean isDoubleLesson() {
    return doubleLesson;
  }

  public boolean isFirstLesson() {
    return firstLesson;
  }

  /**
   * A lesson type of 1 counts as single here; with no usable lesson the result is false.
   */
  public boolean isSingleLesson() {
    return getLesson() != null && getLesson().getLessonType() == 1;
  }

  public boolean isHighlight() {
    return highlight;
  }

  public boolean isHot() {
    return hot;
  }

  public boolean isReview() {
    return review;
  }

  public boolean isOpen() {
    return open;
  }

  public boolean isWeekly() {
    return weekly;
  }

  public boolean isOnlyOfficial() {
    return onlyOfficial;
  }

  public boolean isOccupied() {
    return occupy != 0;
  }

  /**
   * A memberless marker with SOURCE retention, so it is dropped at compile time.
   */
  @Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
  @Retention(RetentionPolicy.SOURCE)
  public @interface ScheduleApplyType {

  }
}
