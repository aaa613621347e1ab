/*
 * Declares one check that decides, from lesson and teacher details, whether to remind about a
 * class.
 */
package com.rendavel.classroom.base.bridge.callback;

public interface RemindClassCallback {
    boolean shouldRemindClass(long lessonId, String teacherName, String title, String content);
}
