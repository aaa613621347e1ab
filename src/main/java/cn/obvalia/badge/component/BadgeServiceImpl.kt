/*
 * Exposes badge features through a routed service: it opens the badge detail dialog and, when the
 * caller gives no show-off action, falls back to requesting a share image for the badge. The share
 * path shows a progress indicator first and relies on the operation's callbacks to dismiss it,
 * reporting failures as a long toast.
 */
package cn.obvalia.badge.component

import android.app.Activity
import android.content.Context

import cn.cydevex.ui.widget.XCProgressHUD
import cn.weldalor.im.picture.PictureMessageContent
import cn.obvalia.badge.dialog.BadgeDetailDialog
import cn.obvalia.badge.operation.BadgeOperation

import com.alibaba.android.arouter.facade.annotation.Route
import com.obvalia.account.image.MemberInfo
import com.obvalia.talk.baseservice.badge.Badge
import com.obvalia.talk.baseservice.service.BadgeService
import com.obvalia.talk.baseui.toast.RendavelToastUtils

@Route(path = "/common_badge/service")
class BadgeServiceImpl : BadgeService {

    override fun init(context: Context?) {
    }

    /**
     * Both callbacks dismiss the indicator shown here, so either outcome of the request clears it;
     * the returned QR code, image and content are not used.
     */
    fun getBadgeSharePicture(activity: Activity?, badge: Badge) {
        XCProgressHUD.show(activity)
        BadgeOperation.shareBadgeImage(
            activity,
            badge.id,
            object : BadgeOperation.OnGetBadgeShareImage {
                override fun onGetBadgeShareImage(
                    qrCode: String?,
                    image: String?,
                    content: PictureMessageContent?
                ) {
                    XCProgressHUD.dismiss(activity)
                }

                override fun onGetBadgeShareImageFailed(msg: String?) {
                    XCProgressHUD.dismiss(activity)
                    RendavelToastUtils.showLENGTH_LONG(msg)
                }

            })
    }

    override fun showBadgeDetailDialog(
        activity: Activity,
        mUserInfo: MemberInfo?,
        mBadge: Badge,
        mOnShowOff: (() -> Unit)?
    ) {
        BadgeDetailDialog.showDlg(activity, mUserInfo, mBadge, object : BadgeDetailDialog.OnShowOff {
            override fun onShowOff() {
                // A caller-supplied action replaces the share request entirely; only a null action
                // leads to getBadgeSharePicture.
                if (mOnShowOff == null) {
                    getBadgeSharePicture(activity, mBadge)
                } else {
                    mOnShowOff()
                }
            }
        })
    }
}
