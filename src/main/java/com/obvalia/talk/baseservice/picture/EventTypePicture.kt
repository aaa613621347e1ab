package com.obvalia.talk.baseservice.picture

/**
 * Event types the local picture picker posts with the picked pictures, one per purpose the picker
 * was opened for.
 */
enum class EventTypePicture {
    // 聊天发送图片
    kMessageImageSelected,

    // 相册添加图片
    kPhotoAlbumAddImageSelected,

    // 选择图片 (InnerPhoto)
    kInnerPhotoSelected
}
