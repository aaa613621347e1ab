package com.rendavel.classroom.old.listeners;

import com.obvalia.talk.baseservice.course.ClassCourseLevel;

/**
 * Told that a student's level is to be set (the level, when the message names one).
 */
public interface OnStartLevelSet {
    void onStartLevelSet(long userId, ClassCourseLevel level);
}
