/*
 * Builds the pad order list's header: a title chosen by app variant, a free-trial button, an
 * appointment button, and VIP and non-VIP panels switched by isVip. Both buttons navigate the same
 * way. If the context is a FragmentTransactorOwner they go through its fragment transactor;
 * otherwise they open a web page from the context cast to Activity.
 */
package cn.obvalia.junior.afterclass.order

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.databinding.DataBindingUtil
import cn.obvalia.junior.afterclass.R
import cn.obvalia.junior.afterclass.databinding.AfterClassHeaderPadBinding
import com.obvalia.baselogic.fragment.FragmentTransactorOwner
import com.obvalia.baselogic.utils.FreeTrialUrlProvider
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.utils.AppInstanceHelper

class JuniorPadOrderListHeader @JvmOverloads constructor(context: Context,
                                                         attrs: AttributeSet? = null,
                                                         defStyle: Int = 0)
    : FrameLayout(context, attrs, defStyle) {

    /**
     * Inflated with attachToRoot true, so the layout is already this FrameLayout's child when the
     * init block below runs, because property initializers declared earlier run first.
     */
    private val dataBinding: AfterClassHeaderPadBinding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.after_class_header_pad, this, true)

    init {
        dataBinding.titleText.text =
                if (AppInstanceHelper.getInstance().isAlternateApp()) {
                    context.getString(R.string.pad_order_header_title_alternate)
                } else {
                    context.getString(R.string.pad_order_header_title)
                }
        dataBinding.freeTrialButton.setOnClickListener { openFreeTrialPage(context, it) }
        dataBinding.appointmentButton.setOnClickListener {
            val params = Param()
            params.put("method", "singleClassAppointment")
            if (context is FragmentTransactorOwner) {
                // fragmentTransactor may be null, and then the click does nothing.
                context.fragmentTransactor?.transactActivity("/junior_appointment/service/appointment/course", params)
            } else {
                // This branch needs the context to be an Activity; any other context fails the
                // cast with ClassCastException.
                RouterConstants.openWebPage(context as Activity, "/junior_appointment/service/appointment/course", params)
            }
        }
    }

    companion object {
        @JvmStatic
        fun openFreeTrialPage(context: Context, v: View) {
            val url = FreeTrialUrlProvider.getFreeTrialJuniorUrl(8)
            if (context is FragmentTransactorOwner) {
                context.fragmentTransactor?.transactActivity(url, Param())
            } else {
                RouterConstants.openWebPage(context as Activity, url)
            }
        }
    }

    fun isVip(vip: Boolean) {
        // Exactly one panel is visible at a time: true shows vipView and false shows nonVipView.
        // The other one is GONE, so it takes no layout space.
        dataBinding.vipView.visibility = if (vip) View.VISIBLE else View.GONE
        dataBinding.nonVipView.visibility = if (!vip) View.VISIBLE else View.GONE
    }
}
