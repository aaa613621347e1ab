package com.obvalia.talk.baseservice.picture

/**
 * Event types the picture picker posts with the chosen paths as data: for a chat message, for the
 * photo album, and for inner photos.
 */
enum class EventTypePicture {
    kMessageImageSelected, kPhotoAlbumAddImageSelected, kInnerPhotoSelected
}
