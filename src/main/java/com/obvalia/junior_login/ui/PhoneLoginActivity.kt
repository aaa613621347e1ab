/*
 * Picks the login page's screen adaptation from the current window size. When
 * LoginScreenAdaptation reports a large window, the base size becomes 768 and is not width-based.
 * Otherwise both values come from BaseLoginActivity, and each override re-reads the configuration
 * on every call.
 */
package com.obvalia.junior_login.ui

import androidx.compose.runtime.Composable

import com.alibaba.android.arouter.facade.annotation.Route
import com.obvalia.compose.theme.NoIndicationTheme
import com.obvalia.junior_login.ui.base.BaseLoginActivity

@Route(path = "/login/junior/enter")
class PhoneLoginActivity : BaseLoginActivity() {
    // 大屏窗口下不再按宽度适配，改用 768dp 作为基准尺寸
    private fun useLargeScreenAdaptation(): Boolean {
        // With no base context or resources there is nothing to measure, so the normal adaptation
        // is kept.
        val configuration = baseContext?.resources?.configuration ?: return false
        return LoginScreenAdaptation.isLargeScreenWindow(
            configuration.screenWidthDp,
            configuration.screenHeightDp
        )
    }

    override fun getBaseSizeInDP(): Float {
        return if (useLargeScreenAdaptation()) {
            768.0f
        } else {
            super.getBaseSizeInDP()
        }
    }

    override fun checkIsBaseOnWidth(): Boolean {
        return if (useLargeScreenAdaptation()) {
            false
        } else {
            super.checkIsBaseOnWidth()
        }
    }

    @Composable
    override fun SetComposeContent() {
        NoIndicationTheme {
            ComposableSingletonsPhoneLoginActivityKt.`lambda-1`()
        }
    }
}
