/*
 * Immutable, serializable value describing one class to rate: teacher, course, start and end
 * times, and a remark. Instances can only be made through the nested Builder, whose setters can be
 * chained in any order before build. Fields never set on the builder stay at 0 or null. The
 * getters only read the final fields.
 */
package com.rendavel.rating.student.operation;

import java.io.Serializable;

/**
 * Every field is a long or a String, so Java serialization covers the whole object.
 */
public class RatingSingleClassOption implements Serializable {
    private final long teacherId;
    private final long startTime;
    private final long endTime;
    private final long courseId;
    private final String courseName;
    private final String teacherName;
    private final String remark;

    /**
     * The constructor is private, so build is the only way to create an instance.
     */
    private RatingSingleClassOption(long teacherId, long startTime, long endTime,
                                    long courseId, String courseName,
                                    String teacherName, String remark) {
        this.teacherId = teacherId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.courseId = courseId;
        this.courseName = courseName;
        this.teacherName = teacherName;
        this.remark = remark;
    }

    public long getTeacherId() {
        return teacherId;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public String getRemark() {
        return remark;
    }

    public long getCourseId() {
        return courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    /**
     * A mutable collector for the seven values. Each setter returns the same builder, and no value
     * is checked.
     */
    public static class Builder {
        private long teacherId;
        private long startTime;
        private long endTime;
        private long courseId;
        private String courseName;
        private String teacherName;
        private String remark;

        public Builder setCourseId(long courseId) {
            this.courseId = courseId;
            return this;
        }

        public Builder setCourseName(String courseName) {
            this.courseName = courseName;
            return this;
        }

        /**
         * Each call creates a new instance from the builder's current values. One builder can
         * therefore produce several options, and later setter calls do not affect options already
         * built.
         */
        public RatingSingleClassOption build() {
            return new RatingSingleClassOption(teacherId, startTime, endTime,
                    courseId, courseName, teacherName, remark);
        }

        public Builder setTeacherId(long teacherId) {
            this.teacherId = teacherId;
            return this;
        }


        public Builder setEndTime(long endTime) {
            this.endTime = endTime;
            return this;
        }

        public Builder setStartTime(long startTime) {
            this.startTime = startTime;
            return this;
        }


        public Builder setTeacherName(String teacherName) {
            this.teacherName = teacherName;
            return this;
        }

        public Builder setRemark(String remark) {
            this.remark = remark;
            return this;
        }
    }
}
