/*
 * Holds a function that returns a ClassroomPresenter and a ScreenCaptureHelper completion callback
 * whose body ignores its result.
 */
package com.rendavel.classroom.newroom.utils

import com.rendavel.classroom.helper.ScreenCaptureHelper
import com.rendavel.classroom.presenter.ClassroomPresenter

class ScreenCaptureCompletion(val presenter:() -> ClassroomPresenter) {
    val callback = ScreenCaptureHelper.ScreenCaptureCompletionCallback { sucess, msg ->
    }
}
