/*
 * Wires the dialog's share button. A click loads the poster image, then shares it to the
 * kWeiXinCircle target through the shared ViewModuleShare. The share outcome is reported by the
 * return listener that ShareTitleHolder sets on that same instance.
 */
package com.rendavel.classroom.leave

import android.app.Activity
import android.text.TextUtils
import android.widget.LinearLayout
import cn.cydevex.ui.widget.XCProgressHUD
import com.obvalia.baselogic.share.SocialType
import com.obvalia.baselogic.share.ViewModuleShare
import com.obvalia.image.imageloader.ImageLoadUtil
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog

/**
 * 按钮
 */
internal class ShareButtonHolder(
    private val imageUrl: String,
    private val activity: Activity,
    private val viewModuleShare: ViewModuleShare,
    private val onDismissListener: ShareTeacherAfterClassDialog.OnShareTeacherAfterClassDismissed?, viewId: Int
) : RendaVelDialog.Companion.ViewHolder<LinearLayout>(viewId) {

    override fun onGetView(
        dialog: RendaVelDialog?,
        view: LinearLayout
    ) {
        // With an empty imageUrl the click does nothing.
        view.setOnClickListener {
            // 验证图片地址
            if (!TextUtils.isEmpty(imageUrl)) {
                // The load completes in a callback, which first dismisses any progress HUD on the
                // activity and then goes on only with a non-null bitmap.
                ImageLoadUtil.getInstance().loadImage(imageUrl) { success, bitmap, _ ->
                    XCProgressHUD.dismiss(activity)
                    if (success && bitmap != null) {
                        // Both the cached file path and the bitmap are handed over, with empty
                        // text fields, matching the kImage media type the instance was built with.
                        viewModuleShare.setLocalImagePath(ImageLoadUtil.getInstance().getCachePath(imageUrl))
                        viewModuleShare.setShareContent("", "", "", bitmap, "")

                        // onClickShare fires only when shareIfAvailable returns true; otherwise no
                        // callback is made.
                        if (viewModuleShare.shareIfAvailable(SocialType.kWeiXinCircle)) {
                            onDismissListener?.onClickShare(imageUrl)
                        }
                    }
                }
            }
        }
    }

}
