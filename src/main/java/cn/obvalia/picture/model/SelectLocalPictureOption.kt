package cn.obvalia.picture.model

import java.io.Serializable

/**
 * What the local picture picker offers: pictures or videos, how many, camera and whiteboard
 * cells, whether a tap opens the big-picture viewer to confirm, and how the result is delivered
 * (mType: an event for the album, inner-photo and chat types, the activity result otherwise).
 */
class SelectLocalPictureOption : Serializable {
    enum class PictureSelectType {
        kDefault, kPhotoAlbumImage, kInnerPhoto, kChatImage
    }

    var mType = PictureSelectType.kDefault
    var mSelectCount = 1
    var bIsSelectImage = true
    var bJustTakePhoto = false
    var bShowCamera = true
    var bNeedBlankWhiteBoard = false
    var bNeedConfirmSelect = true
    var needImmersivePadding = true
    var permissionMessage: String? = null
}
