/*
 * Builds one lesson from the JSON object of a lesson detail reply; fields are set only in parse,
 * and the getters read them or derive values such as the course type or the start time in
 * milliseconds. Parse settles the teacher id, the student lists and the course ware the lesson
 * opens on in one pass, so later lookups such as getUser and getStudentCount work on those lists.
 */
package com.rendavel.classroom.old.model;

import com.obvalia.account.image.MemberInfo;
import com.obvalia.course.base.Course;
import com.obvalia.course.courseware.CourseWare;
import com.obvalia.talk.baseservice.course.CourseType;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A lesson of the older classroom as its detail reply gives it: the room, the teacher and students,
 * the course and its course wares. Handed to the classroom screen as the "ExtraKeyLesson" extra.
 */
public class Lesson implements Serializable {
    /**
     * Zero when the reply lacks "lessonid", since optLong defaults to 0; the other numeric ids
     * read in parse behave the same.
     */
    private long lessonId;
    private long roomId;
    private long classId;
    private long courseId;
    private long teacherId;
    private long dialogId;
    private String title = "";
    private long startTime;
    private int level;
    private boolean trial;
    private Course course;
    private MemberInfo teacher;
    /**
     * Kept in step with studentIds: parse adds to both for each entry, so the count and the id
     * list match the member list.
     */
    private final ArrayList<MemberInfo> students = new ArrayList<>();
    private final ArrayList<Long> studentIds = new ArrayList<>();
    private final ArrayList<CourseWare> courseWares = new ArrayList<>();
    private CourseWare originCourseWare;
    private ClassRoomCourseWareStatus courseWareStatus;

    /**
     * Reads the "ent" object of a lesson detail reply. The start time is in seconds; the course
     * type is the course's "ctype", or the given one where the reply names none.
     */
    public static Lesson parse(JSONObject json, CourseType courseType) {
        Lesson lesson = new Lesson();
        lesson.lessonId = json.optLong("lessonid");
        lesson.roomId = json.optLong("roomid");
        lesson.classId = json.optLong("classid");
        lesson.teacherId = json.optLong("teaid");
        lesson.dialogId = json.optLong("dialogid");
        lesson.title = json.optString("title");
        lesson.startTime = json.optLong("start");
        lesson.level = json.optInt("level");
        lesson.trial = json.optBoolean("istrial");
        // The course is built from the top-level "kid" and the given type, then filled from the
        // "course" object; courseId is then taken from that course rather than read from the reply
        // directly.
        lesson.course = new Course(json.optLong("kid"), courseType).parse(json.optJSONObject("course"));
        lesson.courseId = lesson.course.getCourseId();
        // When a "teacher" object is present, its id replaces the "teaid" value read above;
        // without one, teacher stays null and the "teaid" value stands.
        JSONObject teacherJson = json.optJSONObject("teacher");
        if (teacherJson != null) {
            lesson.teacher = new MemberInfo().parseJson(teacherJson);
            lesson.teacherId = lesson.teacher.getId();
        }
        JSONArray students = json.optJSONArray("students");
        // A missing array leaves both student lists empty rather than failing.
        for (int i = 0; students != null && i < students.length(); i++) {
            MemberInfo student = new MemberInfo().parseJson(students.optJSONObject(i));
            lesson.students.add(student);
            lesson.studentIds.add(student.getId());
        }
        JSONArray wares = json.optJSONArray("coursewares");
        for (int i = 0; wares != null && i < wares.length(); i++) {
            lesson.courseWares.add(new CourseWare().parseJson(wares.optJSONObject(i)));
        }
        long chapterId = json.optLong("chapterid");
        // The first ware is taken by default, then any ware whose lesson id equals "chapterid"
        // replaces it, so the last match wins. With wares of lesson ids 5, 7 and 9 and chapterid
        // 7: 5 is taken, 7 replaces it, 9 is skipped, leaving 7.
        for (CourseWare ware : lesson.courseWares) {
            if (lesson.originCourseWare == null || ware.getLessonId() == chapterId) {
                lesson.originCourseWare = ware;
            }
        }
        // With no wares the status is built for lesson id 0.
        lesson.courseWareStatus = new ClassRoomCourseWareStatus(lesson.classId,
                lesson.originCourseWare == null ? 0 : lesson.originCourseWare.getLessonId());
        return lesson;
    }

    public long getLessonId() {
        return lessonId;
    }

    public long getRoomId() {
        return roomId;
    }

    public long getClassId() {
        return classId;
    }

    public long getCourseId() {
        return courseId;
    }

    public long getTeacherId() {
        return teacherId;
    }

    public long getDialogId() {
        return dialogId;
    }

    public String getTitle() {
        return title;
    }

    /** The start time in seconds, as the server gives it. */
    public long getStartTime() {
        return startTime;
    }

    /**
     * Seconds to milliseconds: a start of 90 becomes 90000.
     */
    public long getStartTimeLocalMs() {
        return startTime * 1000L;
    }

    public int getLevel() {
        return level;
    }

    public boolean isTrial() {
        return trial;
    }

    public Course getCourse() {
        return course;
    }

    /**
     * kAll when no course was parsed, so isSingleClass and isOfficialClass both answer false then.
     */
    public CourseType courseType() {
        return course == null ? CourseType.kAll : course.getCourseType();
    }

    public boolean isSingleClass() {
        return courseType() == CourseType.kSingleClass;
    }

    public boolean isOfficialClass() {
        return courseType() == CourseType.kOfficialClass;
    }

    public MemberInfo getTeacher() {
        return teacher;
    }

    public int getStudentCount() {
        return studentIds.size();
    }

    /**
     * Returns the lesson's own list, so changes made by the caller change the lesson.
     */
    public ArrayList<Long> getStudentIds() {
        return studentIds;
    }

    /** The teacher or the student with that id, or null. */
    public MemberInfo getUser(long uid) {
        // The teacher is checked before the students, so an id found in both resolves to the
        // teacher.
        if (teacher != null && teacher.getId() == uid) {
            return teacher;
        }
        for (MemberInfo student : students) {
            if (student.getId() == uid) {
                return student;
            }
        }
        return null;
    }

    public ArrayList<CourseWare> getCourseWares() {
        return courseWares;
    }

    public CourseWare getOriginCourseWare() {
        return originCourseWare;
    }

    public ClassRoomCourseWareStatus getCourseWareStatus() {
        return courseWareStatus;
    }
}
