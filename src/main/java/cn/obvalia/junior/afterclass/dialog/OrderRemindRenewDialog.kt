/*
 * A renewal-reminder dialog that sets itself up entirely in init. It reports a display event,
 * fills one text view with the renewal content, wires a click handler on another view, and then
 * shows itself. Constructing an instance is therefore enough to put it on screen.
 */
package cn.obvalia.junior.afterclass.dialog

import android.app.Activity
import android.widget.TextView
import cn.obvalia.junior.afterclass.R
import com.obvalia.base.appointment.model.RenewInfo
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog
import com.obvalia.utils.Util

class OrderRemindRenewDialog(val activity: Activity, val renewInfo: RenewInfo) : RendaVelDialog(activity, R.layout.M) {
    init {

        // The display event fires during construction, before show(), so it is reported even if
        // the dialog is closed straight away.
        UMAnalyticsHelper.reportEvent(activity, false, 1,
                Util.buildParams("third_party_analytics_name",
                        "上课记录页面_上课记录页面续费弹窗展示统计"),
                "1.2_A514329_page.2_Default_area.2_A3370107_ele")


        addViewHolder(object : RendaVelDialog.Companion.ViewHolder<TextView>(R.id.N2) {
            override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                view.text = renewInfo.content
            }
        })
                .addViewHolder(object : RendaVelDialog.Companion.ViewHolder<TextView>(R.id.g) {
                    override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                        view.setOnClickListener {
                            val route = renewInfo.route
                            // With a route, the click opens it and dismisses with false. Without
                            // one, the click only dismisses, passing true instead.
                            if (route != null) {
                                RouterConstants.openUrl(activity, route)
                                dialog?.dismiss(false)
                            } else {
                                dialog?.dismiss(true)
                            }
                        }
                    }
                })
                .setCancelAble(true)
                .show()
    }
}
