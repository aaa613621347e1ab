/*
 * Decides whether to show the official WeChat dialog and, if so, queues it as a routed service.
 * parseData must run before startService, because source and courseType are read later, when the
 * dialog is built and the QR code is fetched. When the asynchronous check says yes, a popup is
 * pushed whose builder creates the dialog and passes the popup's dismiss handle in as its
 * listener.
 */
package cn.obvalia.common.advertise

import android.app.Activity

import cn.obvalia.common.advertise.dialog.OfficialWeChatDilaog
import cn.obvalia.common.advertise.wechat.OfficialWechatOperation

import com.alibaba.android.arouter.facade.annotation.Route
import com.obvalia.baselogic.arse.InterStudentHelper
import com.obvalia.baselogic.popup.popuplist.OnDialogDismiss
import com.obvalia.baselogic.popup.popuplist.PopupManager
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.route.RouteResult
import com.obvalia.talk.baseservice.service.RendaVelProvider

@Route(path = "/advertise/service/official/wechat")
class OfficialWechatServiceImpl : RendaVelProvider() {

    var source: Int = 0
    var courseType: Int = 0

    override fun parseData(param: Param) {
        // Both fields stay at 0 when their keys are absent.
        source = param.getInt("source", 0)
        courseType = param.getInt("ctype", 0)
    }

    /**
     * The dialog shows itself on construction, so it appears before the QR lookup returns; the
     * image is filled in later from the callback.
     */
    fun showOfficeialWeChatDilaog(activity: Activity, listener: OnDialogDismiss? = null) {
        val dialog = OfficialWeChatDilaog(activity, source, listener)
        OfficialWechatOperation.getOperationInfo(activity, courseType, object : OfficialWechatOperation.GetQrCodeListener {
            override fun getGetQrCode(qrcode: String) {
                dialog.setQrCodeImageView(qrcode)
            }
        })
    }


    override fun startService(activity: Activity?): RouteResult {
        // Inter-students get success straight away, with no check and no dialog.
        if (InterStudentHelper.isInterStudent()) {
            return RouteResult(true)
        }
        OfficialWechatOperation.checkShow(activity, object : OfficialWechatOperation.IsShowListener {
            override fun isShow(show: Boolean) {
                if (show && activity != null) {
                    PopupManager.instance().push(
                            false,
                            501) { _, dismiss ->
                        showOfficeialWeChatDilaog(activity, dismiss)
                    }
                }
            }
        })
        // Success is returned at once, whatever the asynchronous check decides later.
        return RouteResult(true)
    }
}
