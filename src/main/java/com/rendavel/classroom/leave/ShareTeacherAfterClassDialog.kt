/*
 * Builds and shows the after-class poster share dialog from a layout, attaching one view holder
 * per view id; each holder fills its view when the dialog creates it. show computes one image size
 * from the screen width and the title background's aspect ratio. That size is passed to the
 * holders for the title, the background and the margin. A single ViewModuleShare is shared between
 * the button holder, which starts the share, and the title holder, which listens for its result.
 */
package com.rendavel.classroom.leave

import android.app.Activity
import cn.cydevex.ResourcesUtils
import com.rendavel.classroom.R
import com.obvalia.baselogic.share.ViewModuleShare
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog
import com.obvalia.utils.AndroidPlatformUtil
import com.obvalia.utils.bitmap.BitmapUtil

/**
 * 课后分享老师图片弹窗
 */
class ShareTeacherAfterClassDialog {

    /**
     * onClickShare fires when the button starts a share. onShareTeacherAfterClassDismissed fires
     * when the share returns, with its success flag, right after the dialog is dismissed.
     */
    interface OnShareTeacherAfterClassDismissed {
        fun onShareTeacherAfterClassDismissed(success: Boolean, imageUrl: String)
        fun onClickShare(imageUrl: String)
    }

    companion object {

        fun show(activity: Activity, title: String, imageUrl: String, showStar: Boolean, onDismissListener: OnShareTeacherAfterClassDismissed?) {

            // 弹窗的宽度
            val dialogWidth = AndroidPlatformUtil.getScreenWidth(activity) - ResourcesUtils.getDimension(activity, R.dimen.share_dialog_horizontal_margin).toInt() * 2

            val titleBackgroundDrawable = BitmapUtil.getDrawable(activity, R.drawable.share_title_background)
            // A missing drawable, or one with no intrinsic size, leaves imageHeight and imageWidth
            // at 0. The title and margin holders then keep their layout defaults.
            val titleBackgroundDrawableHeight = titleBackgroundDrawable?.intrinsicHeight ?: 0
            val titleBackgroundDrawableWidth = titleBackgroundDrawable?.intrinsicWidth ?: 0
            var imageHeight = 0
            var imageWidth = 0
            // E.g. screen 1080 with dialog margin 40 gives dialogWidth 1000; image margin 20 gives
            // imageWidth 960. A 600×200 background then gives 960*200/600 = 320. Multiplying
            // before dividing keeps integer precision.
            if (0 != titleBackgroundDrawableHeight && 0 != titleBackgroundDrawableWidth) {

                // 分享图片宽度即为弹窗的宽度减去左右两边的 Margin
                imageWidth = dialogWidth - ResourcesUtils.getDimension(activity, R.dimen.share_image_horizontal_margin).toInt() * 2

                // 根据分享图片宽度及title背景图大小，按比例缩放获取分享图片的高度
                imageHeight = imageWidth * titleBackgroundDrawableHeight / titleBackgroundDrawableWidth
            }

            // The same instance goes to ShareTitleHolder and ShareButtonHolder, so the return
            // listener set by one applies to the share started by the other.
            val viewModuleShare = ViewModuleShare(activity, ViewModuleShare.WXMediaType.kImage)
            // Can be cancelled with back or a touch outside; in that case this code sends no
            // dismiss callback.
            object : RendaVelDialog(activity, R.layout.dialog_share_teacher_after_class) {}
                .addViewHolder(ShareTitleHolder(title, imageHeight, viewModuleShare, onDismissListener, imageUrl, R.id.text_title))
                .addViewHolder(ShareStarHolder(showStar, R.id.view_star))
                .addViewHolder(ShareBackgroundHolder(imageHeight, imageWidth, titleBackgroundDrawable, R.id.image_title_background))
                .addViewHolder(ShareImageHolder(imageUrl, R.id.image_share))
                .addViewHolder(ShareMarginHolder(imageHeight, R.id.layout_share_content))
                .addViewHolder(ShareButtonHolder(imageUrl, activity, viewModuleShare, onDismissListener, R.id.layout_share_button))
                .setCancelAble(true)
                .setCancelableOutSide(true)
                .show()
        }

    }

}
