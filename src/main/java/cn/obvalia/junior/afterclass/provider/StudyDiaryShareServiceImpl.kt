/*
 * Shares a class report image through WeChat. show requires WeChat to be installed, and otherwise
 * shows a toast without ever calling onClose. showDialog sets up a ViewModuleShare whose return
 * listener reports isSuc 1 or 0 through onClose. It then loads the report image, and only with a
 * loaded bitmap does it log the display event, fetch share messages for the order and show
 * StudyDiaryShareMessageDlg. Confirming that dialog shares to the kWeiXinCircle target. Every
 * dismissal logs a close event.
 */
package cn.obvalia.junior.afterclass.provider

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color

import cn.obvalia.junior.afterclass.R
import cn.obvalia.junior.afterclass.dialog.StudyDiaryShareMessageDlg
import cn.obvalia.junior.afterclass.operation.JuniorOrderOperation

import com.alibaba.android.arouter.facade.annotation.Route
import com.rendavel.web.callback.OnShareReturnListener
import com.obvalia.baselogic.share.SocialType
import com.obvalia.baselogic.share.ViewModuleShare
import com.obvalia.baselogic.social.WeiXinHelper
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.image.imageloader.ImageLoadUtil
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.service.StudyDiaryShareService
import com.obvalia.talk.baseui.toast.RendavelToastUtils

import java.util.ArrayList

import org.json.JSONObject

@Route(path = "/junior_afterclass/service/class/report/share")
class StudyDiaryShareServiceImpl : StudyDiaryShareService {
    override fun init(context: Context?) {

    }

    override fun show(jsonObject: JSONObject, context: Activity, onClose: (param: Param) -> Unit) {
        if (WeiXinHelper.isWeiXinInstalled(context)) {
            showDialog(jsonObject, context, onClose)
        } else {
            RendavelToastUtils.showLENGTH_LONG(R.string.weixin_not_installed)
        }
    }

    private fun showDialog(message: JSONObject, activity: Activity, onClose: (param: Param) -> Unit) {
        // Replaces the field on each call, so callbacks from an earlier dialog act on the newest
        // instance.
        viewModuleShare = ViewModuleShare(activity, ViewModuleShare.WXMediaType.kImage)
        viewModuleShare?.setReturnListener(object : OnShareReturnListener {
            override fun onShareClick(index: Int) {

            }

            // Only a successful share logs the success event. Both outcomes call onClose.
            override fun onShareReturn(success: Boolean, type: Int) {
                if (success) {
                    val param = Param()
                    param.put("isSuc", 1)
                    onClose(param)
                    UMAnalyticsHelper.onEvent(
                        KPopup_Show_Classreport_Share_Success,
                        "分享成功"
                    )
                } else {
                    val param = Param()
                    param.put("isSuc", 0)
                    onClose(param)
                }
            }
        })
        // An absent imgUrl gives an empty string and an absent orderId gives 0.
        val imgUrl = message.optString("imgUrl")
        val orderId = message.optLong("orderId")
        // The fallback applies when the key is absent or its value cannot be parsed as a colour.
        val shareBackColor = message.optString("sharebackcolor", "#32D2FF")
        // For example, "#12" is not a valid colour string, so parseColor throws and the fallback
        // colour is used.
        val backColor = try {
            Color.parseColor(shareBackColor ?: "#32D2FF")
        } catch (e: Exception) {
            Color.parseColor("#32D2FF")
        }
        // The cache path of the image URL is set as the share image path before the image itself
        // is loaded.
        viewModuleShare?.setLocalImagePath(ImageLoadUtil.getInstance().getCachePath(imgUrl))
        viewModuleShare?.setMediaType(ViewModuleShare.WXMediaType.kImage)

        // If loading fails or yields no bitmap, no dialog appears and onClose is not called.
        ImageLoadUtil.getInstance().loadImage(imgUrl) { isSuc, bmp, _ ->
            if (isSuc && bmp != null) {
                viewModuleShare?.setShareContent("", "", "", bmp, "")
                UMAnalyticsHelper.onEvent(KPopup_Show_Classreport, "课程报告弹框展现")

                JuniorOrderOperation.getShareImageMessage(activity, orderId){
                    // Copies the fetched messages into a new list for the dialog.
                    val messageList = ArrayList(it)

                    StudyDiaryShareMessageDlg.show(activity, 0,messageList, bmp,backColor, object : StudyDiaryShareMessageDlg.OnDismiss {
                        override fun onDismiss(isConfirm: Boolean, selectIndex: Int) {
                            if (isConfirm) {
                                UMAnalyticsHelper.onEvent(KPopup_Click_Classreport_Share, "课程报告弹框分享点击")
                                // Sharing goes through the listener set above, which later calls
                                // onClose.
                                viewModuleShare?.shareIfAvailable(SocialType.kWeiXinCircle)
                            }
                            // Logged on every dismissal, including after a confirmed share.
                            UMAnalyticsHelper.onEvent(KPopup_Click_Classreport_Close, "课程报告弹框关闭点击")
                        }

                    })
                }

            }
        }
    }

    /**
     * Shared between showDialog and its callbacks. It stays null until the first showDialog call.
     */
    var viewModuleShare: ViewModuleShare? = null

    /**
     * Event ids passed to UMAnalyticsHelper.onEvent together with a readable label.
     */
    companion object {
        const val KPopup_Show_Classreport = "Popup_Show_Classreport_0_0"
        const val KPopup_Click_Classreport_Share = "Popup_Click_Classreport_Share_0"
        const val KPopup_Click_Classreport_Close = "Popup_Click_Classreport_Close_0"
        const val KPopup_Click_Growthreport_Check = "Popup_Click_Growthreport_Check_0"
        const val KPopup_Show_Classreport_Share_Success = "Popup_Show_Classreport_Share_Success"
    }
}
