/*
 * Reports the chosen local pictures, or that taking a photo or getting permission failed.
 */
package cn.obvalia.picture.local

import com.obvalia.talk.baseservice.picture.Picture

interface SelectLocalCallback {
    fun onSelectLocalPictures(pictures: ArrayList<Picture>)
    fun onTakePhotoFailed();
    fun onPermissionFailed();
}
