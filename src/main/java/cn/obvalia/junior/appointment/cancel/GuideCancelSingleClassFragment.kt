/*
 * Shows a guide card built from the times string, with that value highlighted in the message. One
 * button switches the main tab and another goes back. An empty times value makes the screen leave
 * in initData, either through the transactor or by finishing the activity.
 */
package cn.obvalia.junior.appointment.cancel

import android.text.TextUtils

import androidx.compose.runtime.internal.StabilityInferred

import cn.cydevex.ResourcesUtils
import cn.wj.android.shadow.ShadowDrawable
import cn.obvalia.junior.appointment.R
import cn.obvalia.junior.appointment.databinding.FragmentGuideCancelSingleClassBinding

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.obvalia.baselogic.MainTabController
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.baselogic.base.UIStyleController
import com.obvalia.baselogic.fragment.BaseFragment
import com.obvalia.log.lifecycle.AppLifeMgr
import com.obvalia.talk.baseservice.span.SpanUtils

import kotlin.jvm.JvmField

import me.jessyan.autosize.utils.AutoSizeUtils

@StabilityInferred(parameters = 0)
@Route(path = "/junior_appointment/cancel/guide_single_cancel/fragment")
class GuideCancelSingleClassFragment : BaseFragment<FragmentGuideCancelSingleClassBinding>() {

    @Autowired(name = "times")
    @JvmField
    var times: String? = null

    override fun getLayoutResId(): Int {
        return R.layout.fragment_guide_cancel_single_class
    }
    override fun initData(): Boolean {
        // Leaving is only requested here; super.initData() still runs afterwards.
        if (TextUtils.isEmpty(times)) {
            mFragmentTransactor?.let {
                it.transactBack()
            } ?: activity?.finish()
        }
        return super.initData()
    }

    override fun initViews() {
        val times = times ?: return
        ShadowDrawable.Builder(dataBindingView.shadowContainer)
            .setColor(ResourcesUtils.getColor(context, R.color.card_background))
            .setShadowColor(ResourcesUtils.getColor(context, R.color.card_shadow))
            .setOffsetY(AutoSizeUtils.dp2px(context, 10f))
            .setShadowRadius(AutoSizeUtils.dp2px(context, 12f))
            .apply()
        val text = getString(R.string.guide_cancel_single_class_times, times)
        // indexOf gives the start of the first occurrence of times in the formatted text. Its
        // length is passed as the second argument, so only that value gets the highlight colour.
        dataBindingView.tvTimes.text = SpanUtils.setColorSpan(
            text.indexOf(times!!), times!!.length,
            text, ResourcesUtils.getColor(activity, R.color.text_highlight)
        )
        dataBindingView.btnMainTab.setOnClickListener {
            // The tab only switches when the current activity is the top one and implements
            // MainTabController; otherwise the click does nothing.
            val activity = BaseApp.currentActivity
            if (AppLifeMgr.getInstance().isTopActivity(activity) && activity is MainTabController) {
                // Tab index by style: junior selects 2, Singapore math or global selects 1, and
                // any other style selects 0.
                val index = when {
                    UIStyleController.isJuniorStyle() -> 2
                    UIStyleController.isSingaporeMathStyle() || UIStyleController.isGlobalStyle() -> 1
                    else -> 0
                }
                activity.setCurrentItem(index)
            }
        }
        dataBindingView.btnBack.setOnClickListener {
            mFragmentTransactor?.let {
                it.transactBack()
            } ?:activity?.finish()
        }
    }

}
