/*
 * Declares a single request to open courseware at a given index.
 */
package com.rendavel.classroom.base.bridge.callback;

public interface OpenMyCoursewareCallback {
    void openMyCourseware(int index);
}
