package com.rendavel.classroom.newroom.interfaces

/**
 * Asked to let the user pick a picture from the device instead of the course's pictures.
 */
interface SelectLocalImageCallback {
    fun selectLocalImage()
}
