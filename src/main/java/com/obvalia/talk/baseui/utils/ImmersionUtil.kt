/*
 * Edge-to-edge helpers for activities and top-bar views. initImmersion sets a flag that
 * setImmersionPadding and setImmersion check first, so both do nothing until it is called with
 * true on API M or later. setImmersion makes the status bar transparent, lets content draw behind
 * the system bars, and puts an insets listener on the content view that pads its bottom.
 * setImmersionPadding adds the status bar inset to a view's height and top padding. Both listeners
 * rebuild padding from a per-view snapshot each time, so repeated inset dispatches never stack
 * extra padding.
 */
package com.obvalia.talk.baseui.utils

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.obvalia.utils.AndroidPlatformUtil
import java.util.WeakHashMap
import me.jessyan.autosize.utils.AutoSizeUtils

object ImmersionUtil {
    /**
     * While false, setImmersionPadding and setImmersion return at once; hideNavigationBar and
     * setFullScreen ignore it.
     */
    private var support = false
    /**
     * Weak keys let a snapshot go once its view is collected; each view keeps the padding first
     * recorded for it.
     */
    private val initialPaddings = WeakHashMap<View, InitialPadding>()

    @JvmOverloads
    fun setImmersionPadding(context: Context, view: View, contentHeightDp: Float = 48f) {
        if (!supportImmersion()) {
            return
        }

        // Snapshot taken before the listener, so every inset pass adds to the original padding,
        // not to the previous result.
        val initialPadding = getInitialPadding(view)
        ViewCompat.setOnApplyWindowInsetsListener(view) { target, insets ->
            val systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars())
            // A view without layout params keeps its height and only gets the padding.
            target.layoutParams?.apply {
                // If contentHeightDp becomes 144px and the status bar inset is 72px, the height is
                // 216px.
                height = AutoSizeUtils.dp2px(context, contentHeightDp) + systemBarsInsets.top
                target.layoutParams = this
            }
            target.setPadding(
                initialPadding.left,
                initialPadding.top + systemBarsInsets.top,
                initialPadding.right,
                initialPadding.bottom,
            )
            // Returned as received, with nothing consumed.
            insets
        }
        // Asks for a new dispatch so the listener runs even if insets were already delivered.
        ViewCompat.requestApplyInsets(view)
    }

    fun setImmersion(activity: Activity, statusBarBlack: Boolean = true, hideStatusBar: Boolean = false) {
        if (!supportImmersion()) {
            return
        }

        val window = activity.window
        // statusBarColor only takes effect with translucent status off and bar-background drawing
        // on.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT

        WindowCompat.setDecorFitsSystemWindows(window, false)
        WindowCompat.getInsetsController(window, window.decorView).apply {
            // True gives dark status bar icons for a light background.
            isAppearanceLightStatusBars = statusBarBlack
            // Hidden bars reappear briefly when the user swipes from the edge.
            systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            if (hideStatusBar) {
                hide(WindowInsetsCompat.Type.statusBars())
            } else {
                show(WindowInsetsCompat.Type.statusBars())
            }
        }
        // Hiding the status bar also sets the content view's bottom padding to its original value
        // with no inset added.
        applyNavigationBarInsets(activity, showNavigationBar = !hideStatusBar)
    }

    fun hideNavigationBar(activity: Activity) {
        val window = activity.window
        WindowCompat.setDecorFitsSystemWindows(window, false)
        WindowCompat.getInsetsController(window, window.decorView).apply {
            systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            hide(WindowInsetsCompat.Type.navigationBars())
        }
    }

    fun setFullScreen(activity: Activity) {
        val window = activity.window
        WindowCompat.setDecorFitsSystemWindows(window, false)
        WindowCompat.getInsetsController(window, window.decorView).apply {
            systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            hide(WindowInsetsCompat.Type.systemBars())
        }
    }

    fun initImmersion(supportImmersion: Boolean) {
        // Below M the flag stays false, whatever the caller passes.
        support = AndroidPlatformUtil.isSdkAtLeast(Build.VERSION_CODES.M) && supportImmersion
    }

    fun supportImmersion(): Boolean = support

    private fun applyNavigationBarInsets(activity: Activity, showNavigationBar: Boolean) {
        // Returns without change if the activity has no content view.
        val contentView = activity.findViewById<View?>(android.R.id.content) ?: return
        val initialPadding = getInitialPadding(contentView)
        ViewCompat.setOnApplyWindowInsetsListener(contentView) { target, insets ->
            val bottomInset = if (showNavigationBar) {
                // The larger bottom inset wins: a 48px navigation bar with an 800px keyboard gives
                // 800px of padding, lifting content above the keyboard.
                maxOf(
                    insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom,
                    insets.getInsets(WindowInsetsCompat.Type.ime()).bottom,
                )
            } else {
                0
            }
            target.setPadding(
                initialPadding.left,
                initialPadding.top,
                initialPadding.right,
                initialPadding.bottom + bottomInset,
            )
            // Consume the bottom inset after applying bottom padding to avoid double-applying the navigation bar inset.
            insets.inset(0, 0, 0, bottomInset)
        }
        ViewCompat.requestApplyInsets(contentView)
    }

    private fun getInitialPadding(view: View): InitialPadding {
        // Later calls return the stored values even if the view's padding has changed since.
        return initialPaddings.getOrPut(view) {
            InitialPadding(
                left = view.paddingLeft,
                top = view.paddingTop,
                right = view.paddingRight,
                bottom = view.paddingBottom,
            )
        }
    }

    private data class InitialPadding(
        val left: Int,
        val top: Int,
        val right: Int,
        val bottom: Int,
    )
}
