/*
 * Holds string constants for analytics: three event names, each followed by the tag constants
 * listed beneath it, for the coupons page, the coupon selection page and the teacher tab. The tag
 * values are kept verbatim, so editing one changes the reported value.
 */
package com.obvalia.pay.coupon.model

class Constants {
    companion object {
        const val kEventCoupon = "MyCouponsPage"
        const val kTagCouponAvailable = "可用优惠券页面进入"
        const val kTagCouponUsed = "已用优惠券页面进入"
        const val kTagCouponOverdue = "过期优惠券页面进入"
        const val kTagCouponExchangeSuccess = "优惠码兑换成功"
        const val kTagCouponExchangeFailed = "优惠码兑换失败"
        const val kTagCouponClickRule = "优惠券使用规则按钮点击"
        const val kTagCouponExchageButtonClick = "兑换优惠券按钮点击"
        const val kTagCouponBadgeButtonClick = "分享得奖励按钮点击"

        const val kEventSelectCoupon = "SelectCouponPage"
        const val kTagSelectCouponChangeCoupon = "其他优惠券切换点击"
        const val kTagSelectCouponClickBackward = "返回按钮点击"
        const val kTagSelectCouponClickNone = "选择不使用优惠券"

        const val kEventTeacherTab = "teacher_tab"
        const val kTagTeacherTabCouponDialogShow = "优惠券弹框弹出"
        const val kTagTeacherTabCouponDialogClickOk = "查看优惠券按钮点击"
    }
}
