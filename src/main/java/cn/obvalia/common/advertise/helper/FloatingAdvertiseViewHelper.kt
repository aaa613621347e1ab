/*
 * Places a tagged floating ad button on the root view of a Fragment or Activity and lets the user
 * drag it. Each public method resolves the root from the same attach object. The view's tag is the
 * only key: createView sets it, addViewToRootView reads it to avoid duplicates, and the find and
 * remove methods look it up. setViewLayoutParams clamps the top margin and snaps the button to the
 * nearer side when a drag ends.
 */
package cn.obvalia.common.advertise.helper

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import cn.cydevex.ResourcesUtils
import com.obvalia.baselogic.activity.RendaVelBaseActivity
import com.obvalia.talk.baselogic.R
import com.obvalia.talk.baseservice.service.FloatingViewConfig
import com.obvalia.talk.baseui.utils.ViewMoveUtil
import com.obvalia.talk.baseui.widgets.CommonAdFloatingButton
import com.obvalia.utils.AndroidPlatformUtil
import com.obvalia.utils.UiUtil

object FloatingAdvertiseViewHelper {

    private fun getRootView(attach: Any): ViewGroup? {
        // A Fragment yields its view only if that is a ViewGroup, an Activity goes through
        // UiUtil.c, and any other type gives null, making every public method a no-op.
        return if (attach is Fragment) {
            attach.view as? ViewGroup
        } else {
            if (attach is Activity) {
                UiUtil.c(attach)
            } else {
                null
            }
        }
    }

    fun addViewToRootView(attach: Any, view: View, viewConfig: FloatingViewConfig) {
        // The view must carry a non-null tag, otherwise this throws before anything is added.
        val tag = view.tag!!
        // Skips the add when a view with this tag is already under the root, so repeated calls
        // never stack duplicates.
        if (findViewFromRootView(attach, tag) == null) {
            getRootView(attach)?.let { rootView ->
                val layoutParams = if (rootView is ConstraintLayout) {
                    // ConstraintLayout needs its own params so the constraints below pin the
                    // button to the parent's top-left; MATCH_PARENT is overwritten by the config.
                    ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                } else {
                    ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                }

                (layoutParams as? ViewGroup.MarginLayoutParams)?.also { lp ->
                    lp.height = viewConfig.height
                    lp.width = viewConfig.width
                    lp.topMargin = viewConfig.marginTop
                    lp.leftMargin = viewConfig.marginLeft
                    (lp as? ConstraintLayout.LayoutParams)?.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
                    (lp as? ConstraintLayout.LayoutParams)?.topToTop =
                        ConstraintLayout.LayoutParams.PARENT_ID
                }

                // Added last, so the button draws above the root's existing children.
                rootView.addView(view, layoutParams)
            }
        }
    }

    fun createView(context: Context?, tag: Any): CommonAdFloatingButton? {
        var floatingButton: CommonAdFloatingButton? = null
        context?.let { ctx ->
            if (ctx !is Activity || !RendaVelBaseActivity.isDestroy(ctx as? Activity)) {
                floatingButton = CommonAdFloatingButton(ctx)
                floatingButton?.tag = tag
            }
        }
        return floatingButton
    }

    fun findViewFromRootView(attach: Any, tag: Any): CommonAdFloatingButton? {
        // Checks the root and its descendants for the first view whose tag equals the given one.
        return getRootView(attach)?.findViewWithTag(tag)
    }

    fun removeFloatingView(attach: Any, tag: Any) {
        getRootView(attach)?.removeView(findViewFromRootView(attach, tag))
    }

    fun setViewLayoutParams(context: Context, view: View) {
        ViewMoveUtil.Builder(view)
            .setMarginDirection("LeftTop")
            .setOnMarginChangeListener(object: ViewMoveUtil.OnMarginChangeListener {

                // Nothing happens while dragging; all position correction is done on release.
                override fun onActionMove(
                    newLeftMargin: Int,
                    newTopMargin: Int,
                    newRightMargin: Int,
                    newBottomMargin: Int
                ) {
                }

                override fun onActionUp(
                    newLeftMargin: Int,
                    newTopMargin: Int,
                    newRightMargin: Int,
                    newBottomMargin: Int
                ) {
                    val layoutParams: ViewGroup.MarginLayoutParams? =
                        view.layoutParams as? ViewGroup.MarginLayoutParams

                    layoutParams?.let {
                        // Keep the view vertically within the allowed band
                        val topMin = ResourcesUtils.getDimension(context, R.dimen.s).toInt()
                        val topMax = AndroidPlatformUtil.getScreenHeight(context) -
                                ResourcesUtils.getDimension(context, R.dimen.n).toInt()
                        // Out-of-band values are clamped; a newTopMargin between topMin and topMax
                        // leaves topMargin untouched here.
                        if (newTopMargin > topMax) {
                            it.topMargin = topMax
                        } else if (newTopMargin < topMin) {
                            it.topMargin = topMin
                        }

                        // Snap to the nearer horizontal screen edge
                        val leftMargin = ResourcesUtils.getDimension(context, R.dimen.k).toInt()
                        // Example: screen width 1080, view width 200, k giving 30: a release at
                        // left 600 exceeds 540 and snaps to 1080 - 200 - 30 = 850, while 500 snaps
                        // to 30.
                        if (newLeftMargin > AndroidPlatformUtil.getScreenWidth(context) / 2) {
                            it.leftMargin = AndroidPlatformUtil.getScreenWidth(context) - view.width - leftMargin
                        } else {
                            it.leftMargin = leftMargin
                        }

                        // Assigning the params back makes the view lay out again with the
                        // corrected margins.
                        view.layoutParams = it
                    }
                }
            })
            .build()
    }
}
