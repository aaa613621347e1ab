/*
 * Declares one callback that receives an escape penalty and the lesson duration.
 */
package com.rendavel.classroom.base.bridge.callback;

public interface AfterClassInfoCallback {
    void onAfterClassInfo(int escapePenalty, long lessonDuration);
}
