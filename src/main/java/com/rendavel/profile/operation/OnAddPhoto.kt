/*
 * Callback reporting success of a photo add request, or failure with its message.
 */
package com.rendavel.profile.operation

interface OnAddPhoto {
    fun onAddPhoto()

    fun onAddPhotoFailed(message: String?)
}
