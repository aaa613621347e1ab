/*
 * Reports the pictures chosen in the large view, with a flag to send them, and asks for the screen
 * to close.
 */
package cn.obvalia.picture.callback

import com.obvalia.talk.baseservice.picture.Picture

interface OnBigPictureSelected {
    fun onBigPictureSelected(selectedPictures: ArrayList<Picture>?, send: Boolean = false)
    fun finishActivity()
}
