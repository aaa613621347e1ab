/*
 * Builds the dialog offering the official WeChat QR code, reports a display event and shows itself
 * as soon as it is constructed. One view holder captures the QR image view into ivQRCode.
 * setQrCodeImageView later stores the URL and loads it into that view. The add button passes the
 * stored URL to a mini program through the router. Several other views only dismiss. Since
 * construction already shows the dialog, callers can only supply the QR code afterwards, through
 * setQrCodeImageView.
 */
package cn.obvalia.common.advertise.dialog

import android.app.Activity
import android.text.TextUtils
import android.view.View
import android.widget.ImageView

import java.net.URLEncoder

import cn.obvalia.common.advertise.R

import com.obvalia.account.AccountImpl
import com.obvalia.baselogic.constants.RendaVelShareUrlSuffix
import com.obvalia.baselogic.popup.popuplist.OnDialogDismiss
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.image.imageloader.ImageLoadUtil
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog
import com.obvalia.utils.Util

/**
 * 官方微信弹窗
 */
class OfficialWeChatDilaog(activity: Activity, source: Int, listener: OnDialogDismiss?) : RendaVelDialog(activity, R.layout.g) {

    /**
     * Set only when the view holder for the QR image is bound; null before that.
     */
    private var ivQRCode: ImageView? = null
    /**
     * Last URL given to setQrCodeImageView, read by the add button's click handler.
     */
    private var qrCodeUrl: String? = null

    init {
        // The display event is reported during construction, tagged with the current user id and
        // the source passed in.
        UMAnalyticsHelper.reportEvent(activity, false, 1,
                Util.createMap(
                        "UserId", AccountImpl.getImpl().getUserId(),
                        "source", source,
                        "third_party_analytics_name", "少儿app我的页面_添加班主任微信弹窗显示统计"),
                "1.2_Me_kid_page.2_Default_area.2_A3370121_ele")
        addViewHolder(object : RendaVelDialog.Companion.ViewHolder<ImageView>(R.id.y) {
            override fun onGetView(dialog: RendaVelDialog?, view: ImageView) {
                view.setOnClickListener {
                    dialog?.dismiss(true)
                }
            }
        })
        addViewHolder(object : RendaVelDialog.Companion.ViewHolder<ImageView>(R.id.z) {
            override fun onGetView(dialog: RendaVelDialog?, view: ImageView) {
                ivQRCode = view
            }
        })
        addViewHolder(object : RendaVelDialog.Companion.ViewHolder<View>(R.id.g) {
            override fun onGetView(dialog: RendaVelDialog?, view: View) {
                view.setOnClickListener {
                    dialog?.dismiss(true)
                }
            }
        })
        addViewHolder(object : RendaVelDialog.Companion.ViewHolder<View>(R.id.f) {
            override fun onGetView(dialog: RendaVelDialog?, view: View) {
                view.setOnClickListener {
                    dialog?.dismiss(true)
                }
            }
        })

        addViewHolder(object : RendaVelDialog.Companion.ViewHolder<ImageView>(R.id.x) {
            override fun onGetView(dialog: RendaVelDialog?, view: ImageView) {
                view.setOnClickListener {
                    // A click before any QR URL has arrived is ignored: no event is reported and
                    // no navigation happens.
                    if (!TextUtils.isEmpty(qrCodeUrl)) {
                        UMAnalyticsHelper.reportEvent(activity, false, 2,
                                Util.createMap(
                                        "UserId", AccountImpl.getImpl().getUserId(),
                                        "source", source,
                                        "third_party_analytics_name", "少儿app我的页面_添加班主任微信弹窗点击一键添加"),
                                "1.2_Me_kid_page.2_Default_area.2_A3370122_ele")
                        val param = Param()
                        param.put("id", "gh_000000000000") // 原始ID
                        // The QR URL is percent-encoded as UTF-8 so it can sit as the codeurl
                        // query value inside the page URL, which is itself the url parameter of
                        // the mini program path.
                        param.put("path", "pages/selectclass/showurl/showurl?url=${RendaVelShareUrlSuffix.getBaseUrl(false)}/main/teacher/teacherwechat?codeurl=${URLEncoder.encode(qrCodeUrl ?: "", "UTF-8")}")
                        val rst = RouterConstants.openUrl(activity, "/weixin/miniprogram", param)
                        // The dialog closes only if the router reports success; otherwise it stays
                        // open.
                        if (rst.result && dialog != null) {
                            dialog.dismiss(true)
                        }
                    }
                }
            }
        })
        this.setCancelAble(true)
        this.setCancelableOutSide(true)

        // The optional listener is told of dismissals here, which lets the popup queue that
        // created this dialog learn that it closed.
        this.setOnByDialogDismissListener {
            listener?.onDismiss()
        }
        // show is called last, so every holder, the cancel settings and the dismiss listener are
        // registered before the dialog appears.
        this.show()
    }

    fun setQrCodeImageView(qrcode: String) {
        qrCodeUrl = qrcode
        // If the image view has not been captured yet, this call only stores the URL and loads no
        // image.
        ivQRCode?.let { ImageLoadUtil.getInstance().displayImage(qrcode, it) }
    }
}
