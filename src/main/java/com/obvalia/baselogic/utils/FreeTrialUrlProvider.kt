/*
 * Builds the free-trial page URL for the current app variant and entry screen. Two variants get
 * fixed paths on the share base URL and ignore the position. All other variants fill a localized
 * format template with the user id and a channel number chosen from the position. Every result
 * then has the user's area appended as a query parameter.
 */
package com.obvalia.baselogic.utils

import com.obvalia.account.AccountImpl
import com.obvalia.baselogic.constants.RendaVelAppUrlSuffix
import com.obvalia.baselogic.constants.RendaVelShareUrlSuffix
import com.obvalia.utils.AppInstanceHelper
import java.util.Locale

/// 免费试听页面
object FreeTrialUrlProvider {

    fun getFreeTrialJuniorUrl(
        @FreeTrialPosition position: Int
    ): String {
        val suffix: String
        val url: String
        // The Chinese-app check runs first, so it wins if both variant checks are true.
        if (AppInstanceHelper.getInstance().isChineseApp()) {
            suffix = RendaVelShareUrlSuffix.getBaseUrl(false)
            url = "${suffix}/main/activity/referral/chinese/?entrance=src28Myschedule"
        } else if (AppInstanceHelper.getInstance().isGodsPenTrialApp()) {
            suffix = RendaVelShareUrlSuffix.getBaseUrl(false)
            url = "${suffix}/weldalor-gods-pen/view/339846?uid=${AccountImpl.getInstance().getUserId()}&channel=8042"
        } else {
            val locale = Locale.getDefault()
            val javaFormat =
                RendaVelAppUrlSuffix.kOfficialCourseFreeTrialJunior.value()

            // Example: KID_AFTER_CLASS_LIST gives 150002 when usesNewTrialChannel is true and
            // 11002 otherwise. Any value outside the listed cases reaches else and also gives
            // 11002.
            val routine: Int = when (position) {
                FreeTrialPosition.TEACHER_PROFILE -> {// 老师详情
                    11030
                }
                FreeTrialPosition.COURSE_CATEGORY_DETAIL, FreeTrialPosition.OFFICIAL_COURSE_DETAIL -> {// 正课或课程详情
                    20
                }
                FreeTrialPosition.MY_COURSE_PURCHASE_LIST -> {// 课内订单已购买课程
                    11006
                }
                FreeTrialPosition.MY_COURSE_APPOINTMENT_LIST -> {// 课内订单 预约试听列表入口
                    if (AppInstanceHelper.getInstance().usesNewTrialChannel()) {
                        150010
                    } else {
                        11002
                    }
                }
                FreeTrialPosition.KID_STUDENT_APPOINTMENT_HEADER -> {// 预约试听顶部入口
                    if (AppInstanceHelper.getInstance().usesNewTrialChannel()) {
                        150003
                    } else {
                        11004
                    }
                }
                FreeTrialPosition.KID_AFTER_CLASS_LIST -> {// 课后订单
                    if (AppInstanceHelper.getInstance().usesNewTrialChannel()) {
                        150002
                    } else {
                        11002
                    }
                }
                else -> {
                    11002
                }
            }

            // The template receives the user id first and the channel number second, formatted
            // with the default locale.
            url = String.format(
                locale,
                javaFormat,
                AccountImpl.getInstance().getUserId(),
                routine
            )
        }
        // Both fixed URLs already carry a query string, so "&" joins the area parameter onto it.
        return "$url&area=${AccountImpl.getInstance().getArea()}"
    }
}
