package com.rendavel.classroom.old.listeners;

/**
 * Told when the lesson moves to another teacher's room (the new lesson's id).
 */
public interface OnChangeTeacherListener {
    void onChangeTeacher(long lessonId);
}
