package com.rendavel.classroom.old.model;

import java.io.Serializable;

/**
 * Which chapter of a class's course ware the white board shows, and at which photo.
 */
public class ClassRoomCourseWareStatus implements Serializable {
    private final long classId;
    private long chapterId;
    private int photoIndex;

    public ClassRoomCourseWareStatus(long classId, long chapterId) {
        this.classId = classId;
        this.chapterId = chapterId;
    }

    public long getClassId() {
        return classId;
    }

    public long getChapterId() {
        return chapterId;
    }

    public void setChapterId(long chapterId) {
        this.chapterId = chapterId;
    }

    public void setPhotoIndex(int photoIndex) {
        this.photoIndex = photoIndex;
    }
}
