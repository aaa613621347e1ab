/*
 * Wraps a BYDialog built from a layout resource as a popup. Setters store options and return this
 * so calls can be chained. show reads those options, sizes the window from the activity and builds
 * the dialog. When the dialog reports its view, the container is kept for findViewById and each
 * registered ViewHolder is bound to it in the order it was added. dismiss closes the dialog, then
 * tells the PopupDismissListener whether to show the next popup.
 */
package com.obvalia.talk.baseui.dialog.base

import android.app.Activity
import android.content.res.Configuration
import android.view.Gravity
import android.view.View
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import com.obvalia.utils.AndroidPlatformUtil
import com.obvalia.utils.dialog.BYDialog
import com.obvalia.utils.dialog.IDialog

/**
 * Options are read only when show runs, so a change made after show applies to the next show.
 * Subclasses may override the two isEnableClose methods.
 */
abstract class RendaVelDialog(
    private val activity: Activity,
    @field:LayoutRes @param:LayoutRes val layoutResId: Int,
) : PopupEntity {

    /**
     * Null until the dialog's view is created, so findViewById returns null before then.
     */
    private var viewContainer: View? = null
    private var cancelAble = false
    private var isCancelableOutside = false
    private var popupDismissListener: PopupDismissListener? = null
    private val viewHolderList: MutableList<ViewHolder<out View>> = ArrayList()
    private var windowBackgroundPercent = 0.6f
    private var gravity = Gravity.CENTER
    private var onByDialogDimiss: IDialog.OnDismissListener? = null

    private var byDialog: BYDialog? = null

    /**
     * Holders are bound only in the view-created callback, so add them before show.
     */
    fun addViewHolder(viewHolder: ViewHolder<out View>): RendaVelDialog {
        viewHolderList.add(viewHolder)
        return this
    }

    /**
     * The listener is notified even if show was never called and byDialog is null.
     */
    fun dismiss(showNext: Boolean) {
        byDialog?.dismiss()
        popupDismissListener?.onDismiss(showNext)
    }

    fun <T : View> findViewById(@IdRes viewId: Int): T? {
        return viewContainer?.findViewById<T>(viewId)
    }

    fun setCancelAble(cancelAble: Boolean): RendaVelDialog {
        this.cancelAble = cancelAble
        return this
    }

    fun setCancelableOutSide(isCancelableOutside: Boolean): RendaVelDialog {
        this.isCancelableOutside = isCancelableOutside
        return this
    }

    fun setGravity(gravity: Int): RendaVelDialog {
        this.gravity = gravity
        return this
    }

    fun setOnByDialogDismissListener(byDialogDimiss: IDialog.OnDismissListener?) {
        this.onByDialogDimiss = byDialogDimiss
    }

    override fun setOnPopupDismissListener(onDismissListener: PopupDismissListener) {
        popupDismissListener = onDismissListener
    }

    fun setWindowBackgroundP(percent: Float): RendaVelDialog {
        windowBackgroundPercent = percent
        return this
    }

    open fun isEnableCloseOnKeyBack(): Boolean = cancelAble

    open fun isEnableCloseOnTouchOutside(): Boolean = isCancelableOutside

    override fun show() {

        val width: Int
        val height: Int
        // In landscape the visible window frame is used. If the frame width is zero, width falls
        // back to the screen height; if the frame height is zero, height falls back to the screen
        // width.
        if (activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            val rect = AndroidPlatformUtil.getWindowVisibleFrame(activity)
            width = if (rect.width() > 0) rect.width() else AndroidPlatformUtil.getScreenHeight(activity)
            height = if (rect.height() > 0) rect.height() else AndroidPlatformUtil.getScreenWidth(activity)
        } else {
            width = AndroidPlatformUtil.getScreenWidth(activity)
            height = AndroidPlatformUtil.getScreenHeight(activity)
        }

        // setCancelable is called twice, and the later call passes the back-key setting. The
        // dismiss callback hands the stored byDialog to the optional listener.
        byDialog = BYDialog.Builder(activity)
            .setLayout(layoutResId)
            .setDimAmount(windowBackgroundPercent)
            .setHeightRatio(1F)
            .setWidthRatio(1F)
            .setCancelable(false)
            .setCancelable(isEnableCloseOnKeyBack())
            .setCanceledOnTouchOutside(isEnableCloseOnTouchOutside())
            .setAnimationEnabled(false)
            .setGravity(gravity)
            .setWidth(width)
            .setHeight(height)
            .setOnDismissListener { dialog: IDialog? ->
                onByDialogDimiss?.a(byDialog)
            }
            .setOnViewCreated { dialog: IDialog?, view: View?, backViewId: Int ->
                viewContainer = view
                // view!! throws if the dialog reports a null view.
                for (viewHolder in viewHolderList) {
                    viewHolder.getView(this, view!!)
                }
            }
            .show()
    }

    companion object {

        /**
         * The cast to T is unchecked. A viewId that is absent from the container throws, because
         * the lookup result is declared as a non-null View.
         */
        abstract class ViewHolder<T : View>(@IdRes val viewId: Int) {

            open fun getView(dialog: RendaVelDialog?, container: View) {
                val view: View = container.findViewById(viewId)
                onGetView(dialog, view as T)
            }

            abstract fun onGetView(dialog: RendaVelDialog?, view: T)
        }
    }
}
