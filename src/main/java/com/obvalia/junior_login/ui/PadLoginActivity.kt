/*
 * Runs the login flow on large screens. It keeps the window full screen and reports a height-based
 * 768dp size base. It passes NavHostRoute a saveable offset of 100 that drops to 0 while the
 * keyboard is shown. A global layout listener, added in initData and removed in onDestroy,
 * reapplies full screen whenever the visible frame reaches the screen bottom.
 */
package com.obvalia.junior_login.ui

import android.graphics.Rect
import android.view.ViewTreeObserver
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import com.alibaba.android.arouter.facade.annotation.Route
import com.obvalia.baselogic.utils.DeviceUtils
import com.obvalia.compose.theme.NoIndicationTheme
import com.obvalia.junior_login.ui.base.BaseLoginActivity
import com.obvalia.talk.baseui.utils.ImmersionUtil
import com.obvalia.utils.AndroidPlatformUtil

@Route(path = "/login/junior/enter/pad")
class PadLoginActivity : BaseLoginActivity(), ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Assigned during composition in SetComposeContent, so onKeyboardStateChange must not run
     * before the first composition.
     */
    private lateinit var titleNavSpace: MutableState<Int>

    override fun initData(): Boolean {
        DeviceUtils.setFullScreen(this)
        ImmersionUtil.setFullScreen(this)
        // The matching removal is in onDestroy, so the decor view stops calling this activity
        // after it is destroyed.
        window.decorView.viewTreeObserver.addOnGlobalLayoutListener(this)
        return super.initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        window.decorView.viewTreeObserver.removeOnGlobalLayoutListener(this)
    }

    @Composable
    override fun SetComposeContent() {
        NoIndicationTheme {
            // rememberSaveable keeps the offset across recreation, and each composition points the
            // field at that same state object.
            titleNavSpace = rememberSaveable {
                mutableStateOf(100)
            }
            NavHostRoute(true, titleNavSpace)
        }
    }

    override fun checkIsBaseOnWidth(): Boolean {
        return false
    }

    /**
     * With checkIsBaseOnWidth returning false, this reports the 768dp height as the size base.
     */
    override fun getBaseSizeInDP(): Float {
        return LoginScreenAdaptation.LARGE_SCREEN_BASE_HEIGHT_DP
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            // Regaining focus reapplies full screen.
            ImmersionUtil.setFullScreen(this)
        }
    }

    override fun onGlobalLayout() {
        val r = Rect()
        this.window.decorView.getWindowVisibleDisplayFrame(r)
        // Zero means the visible frame ends at the screen bottom, for example height 1600 and
        // bottom 1600. With a keyboard up, bottom 1000 leaves 600 and nothing is reapplied.
        if (AndroidPlatformUtil.screenHeight(this) - r.bottom == 0) {
            ImmersionUtil.setFullScreen(this)
        }
    }

    override fun onKeyboardStateChange(isShow: Boolean) {
        super.onKeyboardStateChange(isShow)
        // Writing the shared state recomposes the shown login screen with offset 0 while the
        // keyboard is up and 100 after it hides.
        titleNavSpace.value = if (isShow) {
            0
        } else {
            100
        }
    }

    override fun needMonitorKeyboard(): Boolean {
        return true
    }
}
