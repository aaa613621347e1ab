package com.obvalia.talk.baseservice.picture;

/**
 * Event types the picture picker posts on the EventBus when the user picked pictures: for a
 * message, for the photo album, or as photos of a form (course, moment, profile and so on).
 */
public enum EventTypePicture {
    kMessageImageSelected,
    kPhotoAlbumAddImageSelected,
    kInnerPhotoSelected
}
