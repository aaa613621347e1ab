package com.obvalia.course.base;

import com.obvalia.account.image.MemberInfo;
import com.obvalia.talk.baseservice.course.CourseType;

import org.json.JSONException;
import com.rendavel.profile.domain.ServicerProfile;
import com.rendavel.profile.domain.ServicerStatus;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * What the user has bought of a course (the "buyinfo" of a detail reply): the purchase id and
 * service type the call and schedule requests send, the lessons left, the expiry (seconds) and the
 * teacher it is tied to. Prices are in cents.
 */
public class CoursePurchase implements Serializable {

    public enum Flag {
        kNormal(0),
        kExpired(1),
        kRefunded(2),
        kClosed(3);

        private final int value;

        Flag(int value) {
            this.value = value;
        }

        public static Flag fromValue(int value) {
            for (Flag flag : values()) {
                if (flag.value == value) {
                    return flag;
                }
            }
            return kNormal;
        }
    }

    private long id;
    private int serviceType;
    private boolean bought;
    private int remainCount;
    private long expireTime;
    private Flag flag = Flag.kNormal;
    private long teacherId;
    private long price;
    private long levelId;
    private boolean levelRequired;
    private long courseId;
    /** The course bought, when the reply carries it (an unfinished-course list does). */
    private Course course;
    /** Null when the purchase does not name its course's type. */
    private CourseType courseType;
    private int purchaseType;
    private int totalMinutes;
    private int durationSecs;
    /** The buyer, on a course's list of buyers. */
    private MemberInfo member;
    private MemberInfo teacher;
    private int lessonCount;
    private int classCount;
    private int lessonNumber;
    private int classNumber;
    private long deadline;
    private long completedTime;
    /** The teacher's state as the purchased-course list gives it. */
    private ServicerStatus statusInfo = ServicerStatus.kOffline;
    private int k12Grade;
    /** The class bought, for a class course. */
    private CourseClass courseClass;
    private int leftLessonCount;
    private int leftGiftCount;
    private int appointableCount;
    private long lessonId;
    private String subIds = "";
    /** A route that a tap on the purchase opens instead of the course's page; empty for none. */
    private String jumproute = "";
    private boolean disabled;
    private String disabledMessage = "";

    public CoursePurchase() {
    }

    /** A purchase naming only its course, as a lesson's leave/end request hands it on. */
    public CoursePurchase(long courseId, CourseType courseType) {
        this.courseId = courseId;
        this.courseType = courseType;
    }

    public CoursePurchase parse(JSONObject json) {
        if (json != null) {
            id = json.optLong("id");
            serviceType = json.optInt("stype");
            bought = json.optBoolean("bought", id != 0);
            remainCount = json.optInt("left");
            expireTime = json.optLong("expire");
            flag = Flag.fromValue(json.optInt("flag"));
            teacherId = json.optLong("teacher");
            price = json.optLong("price");
            levelId = json.optLong("level");
            levelRequired = json.optBoolean("needlevel");
            courseId = json.optLong("kid");
            courseType = json.has("ctype") ? CourseType.fromValue(json.optInt("ctype")) : null;
            purchaseType = json.optInt("ptype");
            totalMinutes = json.optInt("total");
            durationSecs = json.optInt("dur");
            JSONObject buyer = json.optJSONObject("member");
            member = buyer == null ? null : new MemberInfo().parseJson(buyer);
            lessonCount = json.optInt("lesson_count");
            classCount = json.optInt("class_count");
            lessonNumber = json.optInt("lesson_number");
            classNumber = json.optInt("class_number");
            deadline = json.optLong("deadline");
            completedTime = json.optLong("completed_time");
            JSONObject teacherInfo = json.optJSONObject("teacherinfo");
            if (teacherInfo != null) {
                setTeacher(new MemberInfo().parseJson(teacherInfo));
            }
            statusInfo = ServicerStatus.fromValue(json.optInt("sstatus", ServicerStatus.kOffline.getValue()));
            k12Grade = json.optInt("k12grade");
            JSONObject classInfo = json.optJSONObject("classinfo");
            courseClass = classInfo == null ? null : new CourseClass().parse(classInfo);
            leftLessonCount = json.optInt("leftlesson");
            leftGiftCount = json.optInt("leftgift");
            appointableCount = json.optInt("appointable");
            lessonId = json.optLong("lessonid");
            subIds = json.optString("subids");
            jumproute = json.optString("jumproute");
            disabled = json.optBoolean("disabled");
            disabledMessage = json.optString("disabledmsg");
        }
        return this;
    }

    /** The purchase as parse reads it: the course info a lesson call sends to the callee. */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("stype", serviceType);
            json.put("bought", bought);
            json.put("left", remainCount);
            json.put("expire", expireTime);
            json.put("flag", flag.value);
            json.put("teacher", teacherId);
            json.put("price", price);
            json.put("level", levelId);
            json.put("needlevel", levelRequired);
            json.put("kid", courseId);
            if (courseType != null) {
                json.put("ctype", courseType.getValue());
            }
            json.put("ptype", purchaseType);
            json.put("total", totalMinutes);
            json.put("dur", durationSecs);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public long getId() {
        return id;
    }

    public int getServiceType() {
        return serviceType;
    }

    public boolean isBought() {
        return bought;
    }

    /** -1 stands for no limit. */
    public int getRemainCount() {
        return remainCount;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public Flag getFlag() {
        return flag;
    }

    public long getTeacherId() {
        return teacherId;
    }

    public long getPrice() {
        return price;
    }

    public long getLevelId() {
        return levelId;
    }

    public void setLevelId(long levelId) {
        this.levelId = levelId;
    }

    /** The buyer must pick a level before the first lesson. */
    public boolean isLevelRequired() {
        return levelRequired && levelId == 0;
    }

    /** The business a lesson call bills: the purchase itself. */
    public long getBusinessId() {
        return id;
    }

    public long getPurchaseId() {
        return id;
    }

    public long getCourseId() {
        return course != null ? course.getCourseId() : courseId;
    }

    public Course getCourse() {
        return course;
    }

    public void setCourse(Course course) {
        this.course = course;
    }

    public CourseType getCourseType() {
        return courseType;
    }

    /** For official courses, 1 is a purchase not counted in minutes. */
    public int getPurchaseType() {
        return purchaseType;
    }

    public int getTotalMinutes() {
        return totalMinutes;
    }

    public int getDurationSecs() {
        return durationSecs;
    }

    public MemberInfo getMember() {
        return member;
    }

    /** The teacher the purchase is tied to, once a screen knows their profile (null before). */
    public MemberInfo getTeacher() {
        return teacher;
    }

    public void setTeacher(MemberInfo teacher) {
        this.teacher = teacher;
        if (teacher != null) {
            teacherId = teacher.getId();
        }
    }

    /** The tied teacher's state, as their profile tells it; offline while no profile is known. */
    public ServicerStatus getTeacherState() {
        return teacher instanceof ServicerProfile ? ((ServicerProfile) teacher).getServicerStatus() : ServicerStatus.kOffline;
    }

    public int getLessonCount() {
        return lessonCount;
    }

    public int getClassCount() {
        return classCount;
    }

    public int getLessonNumber() {
        return lessonNumber;
    }

    public int getClassNumber() {
        return classNumber;
    }

    /** When the purchase must be used by (ms); 0 for none. */
    public long getDeadline() {
        return deadline;
    }

    /** When the purchase was used up; 0 while it is not. */
    public long getCompletedTime() {
        return completedTime;
    }

    public int getDurationMinutes() {
        return durationSecs / 60;
    }

    /** The purchase's own course type, else its course's. */
    public CourseType courseType() {
        return courseType != null || course == null ? courseType : course.getCourseType();
    }

    /** The purchase id, as the schedule and teacher requests send it. */
    public long getSid() {
        return id;
    }

    public int getStype() {
        return serviceType;
    }

    public long getKid() {
        return getCourseId();
    }

    /** The teacher the purchase is tied to (the same as getTeacher). */
    public MemberInfo getMemberInfo() {
        return teacher;
    }

    public void setMemberInfo(MemberInfo memberInfo) {
        setTeacher(memberInfo);
    }

    public ServicerStatus getStatusInfo() {
        return statusInfo;
    }

    public ServicerStatus getServicerStatus() {
        return statusInfo;
    }

    public int getK12Grade() {
        return k12Grade;
    }

    public CourseClass getCourseClass() {
        return courseClass;
    }

    public int getLeftLessonCount() {
        return leftLessonCount;
    }

    public int getLeftGiftCount() {
        return leftGiftCount;
    }

    public int getAppointableCount() {
        return appointableCount;
    }

    public long getLessonId() {
        return lessonId;
    }

    public String getSubIds() {
        return subIds;
    }

    public String getJumproute() {
        return jumproute;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public String getDisabledMessage() {
        return disabledMessage;
    }

    /** A level must be picked before the first lesson. */
    public boolean isNoLevel() {
        return isLevelRequired();
    }
}
