/*
 * Click handler that turns all of the moment's photos into viewer pictures and opens
 * ShowBigPictureActivity at the tapped photo.
 */
package cn.obvalia.moments.compose.view

import android.content.Context
import android.text.TextUtils
import cn.obvalia.moments.model.Podcast
import cn.obvalia.picture.ShowBigPictureActivity
import com.obvalia.account.image.InnerPhoto
import com.obvalia.image.imageloader.ImageLoadUtil
import com.obvalia.talk.baseservice.picture.Picture
import com.obvalia.talk.baseservice.picture.ShowBigPictureOption

class OpenPhotoViewerAction(
    private val moment: Podcast,
    private val context: Context,
    private val selectedPhoto: InnerPhoto
) :
    () -> Unit {
    override fun invoke() {
        val picture: ArrayList<Picture> = arrayListOf()
        // Each entry uses the original path and is flagged by whether ImageLoadUtil returns a
        // non-empty cache path for it.
        moment.photos().forEach {
            picture.add(
                Picture(
                    it.originPath(),
                    !TextUtils.isEmpty(
                        ImageLoadUtil.getInstance().getCachePath(it.originPath())
                    )
                )
            )
        }
        // The start index is the selected photo's position in photos(). If the photo is not in the
        // list, indexOf gives -1.
        ShowBigPictureActivity.open(
            context, picture, null,
            ShowBigPictureOption().setCurrentIndex(moment.photos().indexOf(selectedPhoto)),
            0
        )
    }
}
