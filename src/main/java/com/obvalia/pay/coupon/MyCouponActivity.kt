/*
 * Hosts one coupon fragment chosen by route. The routing arguments are injected in initData, which
 * also works out whether the coupon plus variant applies; initViews then builds the fragment
 * through the router with its nav bar shown.
 */
package com.obvalia.pay.coupon

import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.baselogic.activity.BaseBindingActivity
import com.obvalia.baselogic.appconfig.AppConfig
import com.obvalia.pay.R
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel

import kotlin.jvm.JvmField

@Route(path = "/pay/coupon/mycoupon")
class MyCouponActivity : BaseBindingActivity<RendaVelViewModel, ViewDataBinding>() {

    /**
     * True only when the app config enables coupon plus and the caller has not asked to close it.
     */
    private var showCouponPlus: Boolean = false

    @Autowired(name = "closeCouponPlus")
    @JvmField
    var closeCouponPlus = false

    @Autowired(name = "fragmentRoute")
    @JvmField
    var fragmentRoute: String? = null

    override fun getLayoutResId(): Int {
        return R.layout.activity_my_coupon
    }

    override fun onNavBarRightViewClick() {

    }

    override fun initData(): Boolean {
        // Injection must run first, or closeCouponPlus and fragmentRoute would still hold their
        // defaults when read below.
        ARouter.getInstance().inject(this)
        showCouponPlus = AppConfig.getBoolean("supportCouponPlus", false)
        showCouponPlus = showCouponPlus and !closeCouponPlus
        return super.initData()
    }

    override fun registerListeners() {

    }

    override fun initViews() {
        // A fragment already in the container, as after the activity is recreated, is kept so a
        // second copy is not stacked on it.
        if (supportFragmentManager.findFragmentById(R.id.fragment_container) != null) {
            return
        }
        val transaction = supportFragmentManager.beginTransaction()
        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
        // An explicit route always wins; for example, a null route with coupon plus enabled and
        // closeCouponPlus false loads the plus fragment.
        val route = if (!fragmentRoute.isNullOrEmpty())
            fragmentRoute!!
        else if (showCouponPlus)
            "/pay/coupon/fragment/mycoupon/plus"
        else
            "/pay/coupon/fragment/mycoupon"
        transaction.replace(
            R.id.fragment_container,
            ARouter.getInstance().build(route).withBoolean("fragmentShowNavBar", true)
                .navigation() as Fragment
        )
        transaction.commit()
    }


}
