/*
 * Provides the course coupon exchange screen, routed as a fragment, which takes an inviter id and
 * a coupon code, checks them on the client and hands valid input to a view model shared through
 * the host activity. Feedback goes out as long toasts, and a successful exchange closes the
 * hosting activity.
 */
package com.obvalia.pay.coupon

import android.text.TextUtils
import android.view.View

import cn.cydevex.ResourcesUtils
import cn.wj.android.shadow.ShadowDrawable

import com.alibaba.android.arouter.facade.annotation.Route
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.baselogic.fragment.BaseFragment
import com.obvalia.pay.R
import com.obvalia.pay.coupon.viewmodel.CourseCouponViewModel
import com.obvalia.pay.databinding.FragmentCourseCouponBinding
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import com.obvalia.talk.baseui.toast.RendavelToastUtils

@Route(path = "/pay/coupon/fragment/mycoupon/course")
class CourseCouponFragment : BaseFragment<FragmentCourseCouponBinding>() {

    override fun getLayoutResId(): Int {
        return R.layout.fragment_course_coupon
    }

    /**
     * Scoped to the host activity when attached, so the activity and its fragments can share one
     * instance; it falls back to the fragment itself when detached.
     */
    private val courseCouponViewModel: CourseCouponViewModel by lazy {
        RendaVelViewModel.instance(BaseApp.getApplication(),
                activity ?: this,
                CourseCouponViewModel::class.java,
                activity ?: this)
    }

    override fun getNavBar(): View {
        return dataBindingView.navBar
    }

    override fun initViews() {
        ShadowDrawable.Builder(dataBindingView.vgContent)
                .setColor(ResourcesUtils.getColor(context, R.color.course_coupon_title))
                .setCornerRadius(ResourcesUtils.getDimension(context, R.dimen.course_coupon_corner_radius).toInt())
                .setShadowColor(ResourcesUtils.getColor(context, R.color.course_coupon_shadow))
                .setShadowRadius(ResourcesUtils.getDimension(context, R.dimen.course_coupon_shadow_radius).toInt())
                .setOffsetX(0)
                .setOffsetY(ResourcesUtils.getDimension(context, R.dimen.course_coupon_shadow_offset).toInt())
                .apply()
        dataBindingView.navBar.setTitleTextColor(
                ResourcesUtils.getColor(context, R.color.course_coupon_title)
        )
        dataBindingView.btnExchange.setOnClickListener {
            // A null text becomes an empty string, so the length checks below reject it instead of
            // failing.
            val inviterId = dataBindingView.etInviterId.text?.toString() ?: ""
            val code = dataBindingView.etCode.text?.toString() ?: ""
            // the id must be 9 digits and the code 20 characters
            if (TextUtils.isEmpty(inviterId) || inviterId.length != 9 || !TextUtils.isDigitsOnly(inviterId)) {
                RendavelToastUtils.showLENGTH_LONG(R.string.course_coupon_invalid_id)
            } else if (TextUtils.isEmpty(code) || code.length != 20) {
                RendavelToastUtils.showLENGTH_LONG(R.string.course_coupon_invalid_code)
            } else {
                // The id is already checked to be exactly nine digits, so at most 999999999, which
                // fits in an Int before conversion.
                courseCouponViewModel.exchange(code, inviterId.toInt()) { success, errorMsg ->
                    if (success) {
                        RendavelToastUtils.showLENGTH_LONG(R.string.course_coupon_exchange_success)
                        // Only the failure branch stays on screen; on success the whole activity
                        // is finished, not just this fragment.
                        mActivity?.finish()
                    } else {
                        RendavelToastUtils.showLENGTH_LONG(errorMsg)
                    }
                }
            }
        }
    }
}
