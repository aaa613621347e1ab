/*
 * Reports one chosen photo, which may be null, together with its position.
 */
package cn.obvalia.picture.callback

import com.obvalia.account.image.InnerPhoto

interface OnCoursePhotoSelected {
    fun onSinglePhotoSelected(
        photo: InnerPhoto?,
        selectedPosition: Int
    )
}
