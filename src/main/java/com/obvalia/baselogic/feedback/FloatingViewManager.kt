/*
 * Places a draggable floating icon and a close button on an activity's decor view, keeps both
 * inside the parent's bounds, and snaps the icon to the left or right edge after a drag.
 * attachFloatingView builds the pair through createFloatingView, which restores saved margins from
 * FloatIconConfig, installs a touch handler and a decor layout-change listener, then clamps once
 * the parent has been measured. clampAndApply is the shared step: it bounds the right and bottom
 * margins and keeps the close button directly above the icon with the same right margin. Two
 * weak-keyed maps hold each activity's view pair and listener so the detach calls can remove them.
 */
package com.obvalia.baselogic.feedback

import android.app.Activity
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView

import cn.cydevex.ResourcesUtils

import com.obvalia.image.imageloader.ImageLoadUtil
import com.obvalia.talk.baselogic.R
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.utils.AndroidPlatformUtil

import java.util.WeakHashMap

class FloatingViewManager : IFloatingViewManager {
    companion object {
        /**
         * Lazily created shared instance; the constructor is still public, so separate instances
         * can also be made.
         */
        val INSTANCE: FloatingViewManager by lazy {
            FloatingViewManager()
        }
    }

    /**
     * Keys are held weakly; the layout-change listener reads this map to find the views it must
     * re-clamp.
     */
    private val activityFloatingViewMap: WeakHashMap<Activity, Pair<View, View>> = WeakHashMap()
    /**
     * At most one listener per activity; createFloatingView checks this map so a second attach
     * does not register another.
     */
    private val activityLayoutListenerMap: WeakHashMap<Activity, View.OnLayoutChangeListener> = WeakHashMap()

    /**
     * Does nothing if the icon has no ViewGroup parent.
     */
    private fun clampAfterLayout(
        activity: Activity,
        ivMainFloating: View,
        ivClose: View,
        applySavedEdge: Boolean
    ) {
        val parent = ivMainFloating.parent as? ViewGroup ?: return
        // clampAndApply returns early on a zero-sized parent, so without this wait the first clamp
        // would be lost.
        if (parent.width <= 0 || parent.height <= 0) {
            // Wait until the parent has been measured before clamping
            parent.viewTreeObserver.addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {
                // Fires on every global layout until the parent has a size, then removes itself so
                // the clamp runs only once.
                override fun onGlobalLayout() {
                    if (parent.width > 0 && parent.height > 0) {
                        parent.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        clampAndApply(activity, ivMainFloating, ivClose, applySavedEdge)
                    }
                }
            })
            return
        }
        clampAndApply(activity, ivMainFloating, ivClose, applySavedEdge)
    }

    /**
     * With BOTTOM|RIGHT gravity, margins are measured from the bottom-right corner, so a larger
     * rightMargin moves the icon left. The right margin ranges from edgeMargin (right edge) to
     * maxRm (left edge), and the bottom margin from bottomGuard to maxBm.
     */
    private fun clampAndApply(
        activity: Activity,
        ivMainFloating: View,
        ivClose: View,
        applySavedEdge: Boolean
    ) {
        val width = (ivMainFloating.parent as? ViewGroup)?.width ?: return
        val height = (ivMainFloating.parent as? ViewGroup)?.height ?: return
        if (width <= 0 || height <= 0) return

        val lp = ivMainFloating.layoutParams as? ViewGroup.MarginLayoutParams ?: return

        val edgeMargin = ResourcesUtils.getDimension(activity, R.dimen.k).toInt()
        val bottomGuard = ResourcesUtils.getDimension(activity, R.dimen.s).toInt()
        // coerceIn throws when min exceeds max, so this floor keeps the range valid on short
        // parents. Example: height 2000, dimen n 300, bottomGuard 100 gives maxBm 1700.
        val maxBm = (height - ResourcesUtils.getDimension(activity, R.dimen.n).toInt())
            .coerceAtLeast(bottomGuard)
        val mainWidth = resolveViewWidth(ivMainFloating).coerceAtLeast(1)
        // Example: width 1080, mainWidth 150, edgeMargin 30 gives maxRm 900, which leaves the
        // icon's left side 30 px from the left edge.
        val maxRm = (width - mainWidth - edgeMargin).coerceAtLeast(edgeMargin)

        // Creation and decor resizes pass true; dragging passes false so that only the bounds are
        // applied.
        if (applySavedEdge) {
            // 0: left edge, 1: right edge, otherwise snap to the nearer edge
            when (FloatIconConfig.lastEdge) {
                0 -> lp.rightMargin = maxRm
                1 -> lp.rightMargin = edgeMargin
                else -> {
                    lp.rightMargin = lp.rightMargin.coerceIn(edgeMargin, maxRm)
                    // The left side plus half the width is the icon's centre. Example: width 1080,
                    // rightMargin 600, mainWidth 150 gives a centre of 405, which is below 540, so
                    // the icon snaps left and rightMargin becomes maxRm.
                    val leftAligned = width - lp.rightMargin - mainWidth + mainWidth / 2 < width / 2
                    lp.rightMargin = if (leftAligned) maxRm else edgeMargin
                    FloatIconConfig.saveLastEdge(leftAligned)
                    FloatIconConfig.saveLastPosRM(lp.rightMargin)
                }
            }
        } else {
            lp.rightMargin = lp.rightMargin.coerceIn(edgeMargin, maxRm)
        }

        lp.bottomMargin = lp.bottomMargin.coerceIn(bottomGuard, maxBm)
        ivMainFloating.layoutParams = lp

        // If the close view lacks margin params, it is left unchanged.
        val closeLp = ivClose.layoutParams as? ViewGroup.MarginLayoutParams
        closeLp?.let {
            it.rightMargin = lp.rightMargin
            // Keeps the close button exactly one icon height above the icon.
            it.bottomMargin = lp.bottomMargin + getMainFloatingViewHeight(activity)
            ivClose.layoutParams = it
        }
    }

    private fun createFloatingView(activity: Activity) {

        val ivMainFloating = ImageView(activity).apply {
            // The click opens FloatingFeedbackManager.skipUrl; a drag does not, because the touch
            // handler only calls performClick on short gestures.
            ImageLoadUtil.getInstance().displayImage(FloatingFeedbackManager.iconUrl, this)

            setOnClickListener {
                RouterConstants.openUrl(activity, FloatingFeedbackManager.skipUrl)
            }

            // getFloatingView looks for this id, so attachFloatingView's duplicate check depends
            // on it.
            id = R.id.t
        }
        // The -1 sizes are overwritten by the explicit height and width below.
        val ivMainFloatingFrameLayout = FrameLayout.LayoutParams(-1, -1)
            .apply {
                gravity = Gravity.BOTTOM or Gravity.RIGHT
                // A saved value of 0 counts as nothing saved, so the default dimen is used
                // instead.
                bottomMargin = if (FloatIconConfig.lastPosBM != 0)
                    FloatIconConfig.lastPosBM
                else
                    ResourcesUtils.getDimension(activity, R.dimen.a).toInt()
                rightMargin = if (FloatIconConfig.lastPosRM !=0)
                    FloatIconConfig.lastPosRM
                else
                    ResourcesUtils.getDimension(activity, R.dimen.c).toInt()
                height = getMainFloatingViewHeight(activity)
                width = ResourcesUtils.getDimension(activity, R.dimen.f).toInt()
            }
        getDecorView(activity).addView(ivMainFloating, ivMainFloatingFrameLayout)

        val ivClose = ImageView(activity).apply {
            id =
                R.id.s
            setImageResource(R.mipmap.m)
            setOnClickListener {
                FloatingFeedbackManager.closeByUser()
            }
        }
        val ivCloseFrameLayout = FrameLayout.LayoutParams(-1, -1)
            .apply {
                gravity = Gravity.BOTTOM or Gravity.RIGHT
                // Stacked one icon height above the main icon, matching what clampAndApply
                // maintains.
                bottomMargin =
                    ivMainFloatingFrameLayout.bottomMargin + getMainFloatingViewHeight(activity)
                rightMargin = ivMainFloatingFrameLayout.rightMargin
                height = ResourcesUtils.getDimension(activity, R.dimen.b).toInt()
                width = ResourcesUtils.getDimension(activity, R.dimen.b).toInt()
            }
        getDecorView(activity).addView(ivClose, ivCloseFrameLayout)


        // Must be stored before the layout listener can fire, since that listener only finds the
        // views through this map.
        activityFloatingViewMap[activity] =
            Pair(ivMainFloating, ivClose)
        setFloatingViewMove(activity, ivMainFloating, ivClose)
        clampAfterLayout(activity, ivMainFloating, ivClose, true)

        if (!activityLayoutListenerMap.containsKey(activity)) {
            val listener = View.OnLayoutChangeListener { _, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
                if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                    val pair = activityFloatingViewMap[activity]
                    if (pair != null) clampAndApply(activity, pair.first, pair.second, true)
                }
            }
            activityLayoutListenerMap[activity] = listener
            getDecorView(activity).addOnLayoutChangeListener(listener)
        }
    }

    /**
     * Persists the final position and edge so createFloatingView and clampAndApply can restore
     * them later.
     */
    private fun endMoveAndRecord(bottomMargin: Int, rightMargin: Int, snapToLeft: Boolean) {
        FloatIconConfig.saveLastPosBM(bottomMargin)
        FloatIconConfig.saveLastPosRM(rightMargin)
        FloatIconConfig.saveLastEdge(snapToLeft)
    }

    private fun getDecorView(activity: Activity) = activity.window.decorView as ViewGroup

    private fun getFloatingView(activity: Activity) = activity.findViewById<View?>(R.id.t)

    private fun getMainFloatingViewHeight(activity: Activity): Int {
        return ResourcesUtils.getDimension(activity, R.dimen.g).toInt()
    }

    private fun resolveViewHeight(view: View): Int {
        if (view.height > 0) return view.height
        val lp = view.layoutParams
        if (lp != null && lp.height > 0) return lp.height
        return 0
    }

    /**
     * Before measurement, falls back to the layout param width; returns 0 when neither is
     * positive, for example with MATCH_PARENT (-1).
     */
    private fun resolveViewWidth(view: View): Int {
        if (view.width > 0) return view.width
        val lp = view.layoutParams
        if (lp != null && lp.width > 0) return lp.width
        return 0
    }


    private fun setFloatingViewMove(
        activity: Activity,
        ivMainFloating: View,
        ivClose: View
    ) {
        // Gesture state is captured by the touch listener closure, so each icon view keeps its
        // own.
        var totalDX = 0f
        var totalDY = 0f
        var lastRawX = 0f
        var lastRawY = 0f

        ivMainFloating.setOnTouchListener { view, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    totalDX = 0f
                    totalDY = 0f
                    lastRawX = event.rawX
                    lastRawY = event.rawY
                    true
                }

                MotionEvent.ACTION_MOVE -> {
                    // Deltas are measured from the previous event. Margins grow leftward and
                    // upward, so a finger moving 20 px right lowers rightMargin by 20.
                    val deltaX = event.rawX - lastRawX
                    val deltaY = event.rawY - lastRawY
                    totalDX += deltaX
                    totalDY += deltaY

                    val params = view.layoutParams as? ViewGroup.MarginLayoutParams ?: return@setOnTouchListener false
                    params.rightMargin -= deltaX.toInt()
                    params.bottomMargin -= deltaY.toInt()
                    view.layoutParams = params

                    // Clamping rewrites the params, so the next move builds on the bounded values
                    // rather than on raw finger travel.
                    clampAndApply(activity, ivMainFloating, ivClose, false)
                    lastRawX = event.rawX
                    lastRawY = event.rawY
                    true
                }

                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    // A gesture that barely moved counts as a click
                    if (Math.abs(totalDX) < 10f && Math.abs(totalDY) < 10f) {
                        if (event.actionMasked == MotionEvent.ACTION_UP) view.performClick()
                        return@setOnTouchListener false
                    }

                    // Falls back to the screen width when the icon has no parent.
                    val width = (ivMainFloating.parent as? ViewGroup)?.width
                        ?: AndroidPlatformUtil.getScreenWidth(activity)

                    val lp = ivMainFloating.layoutParams as? ViewGroup.MarginLayoutParams ?: return@setOnTouchListener true

                    val edgeMargin = ResourcesUtils.getDimension(activity, R.dimen.k).toInt()
                    val mainWidth = resolveViewWidth(ivMainFloating)
                    val maxRm = (width - mainWidth - edgeMargin).coerceAtLeast(edgeMargin)
                    // Same centre test as in clampAndApply: icons left of the midpoint snap to
                    // maxRm, the others to edgeMargin.
                    val snapToLeft = (width - lp.rightMargin - mainWidth + mainWidth / 2 < width / 2)
                    lp.rightMargin = if (snapToLeft) maxRm else edgeMargin
                    ivMainFloating.layoutParams = lp
                    clampAndApply(activity, ivMainFloating, ivClose, false)
                    // Saved after clamping, so only in-bounds margins are persisted.
                    endMoveAndRecord(lp.bottomMargin, lp.rightMargin, snapToLeft)
                    true
                }

                else -> false
            }
        }
    }

    private fun updateViewLayout(view: View?, newBottomMargin: Int, newRightMargin: Int) {
        val params = view?.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        params.run {
            bottomMargin = newBottomMargin
            rightMargin = newRightMargin
        }
        view?.layoutParams = params
    }

    /**
     * Skipped when the activity is null, already shows the icon (found by view id), or
     * FloatingFeedbackManager disallows attaching.
     */
    override fun attachFloatingView(activity: Activity?) {
        if (
            activity == null ||
            getFloatingView(activity) != null ||
            !FloatingFeedbackManager.canAttachFloatingView
        ) {
            return
        }
        createFloatingView(activity)
    }

    /**
     * Unregisters every layout listener, then removes every stored view pair, and clears both
     * maps.
     */
    override fun detachAll() {
        activityLayoutListenerMap.forEach { (activity, listener) ->
            if (activity != null && listener != null) {
                getDecorView(activity).removeOnLayoutChangeListener(listener)
            }
        }
        activityLayoutListenerMap.clear()
        activityFloatingViewMap.forEach {
            it.key?.let { _ ->
                getDecorView(it.key).removeView(it.value.first)
                getDecorView(it.key).removeView(it.value.second)
            }
        }
        activityFloatingViewMap.clear()
    }

    /**
     * Removes the views, the map entry and the listener; does nothing for an activity with no
     * stored views or listener.
     */
    override fun detachFloatingView(activity: Activity?) {
        activity?.let {
            activityFloatingViewMap[it]?.let {
                getDecorView(activity).removeView(it.first)
                getDecorView(activity).removeView(it.second)
            }

            activityFloatingViewMap.remove(activity)

            activityLayoutListenerMap.remove(activity)?.let { listener ->
                getDecorView(activity).removeOnLayoutChangeListener(listener)
            }
        }
    }
}
