package cn.obvalia.picture.operation

import com.obvalia.account.image.InnerPhoto

/**
 * index is the photo's position in the list given to uploadInnerPhotos.
 */
interface OnePhotoUploadListener {

    fun onePhotoUploadSuccess(index: Int, innerPhoto: InnerPhoto)

    fun onPhotoUploadFailed(index: Int, msg: String?)
}
