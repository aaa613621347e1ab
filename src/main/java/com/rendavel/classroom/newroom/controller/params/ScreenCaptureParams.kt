/*
 * Groups an optional Activity and ClassroomPresenter with five Long identifiers into one immutable
 * value.
 */
package com.rendavel.classroom.newroom.controller.params

import android.app.Activity
import com.rendavel.classroom.presenter.ClassroomPresenter

/**
 * Data class equality compares all seven fields, including the Activity reference.
 */
data class ScreenCaptureParams(
    val activity: Activity?,
    val presenter: ClassroomPresenter?,
    val lessonId: Long,
    val localUid: Long,
    val sectionId: Long,
    val sheetId: Long,
    val roomId: Long
)
