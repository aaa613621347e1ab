/*
 * Shows a purchase confirmation overlay on the activity's decor view with the item image and its
 * cost, fading it in and out over 300 ms. show reuses an overlay found by the viewGoodsBuyDialog
 * id, or inflates one, then binds the goods and the callback. The callback gets true only from the
 * confirm button. The close button, a press outside alertDlgFrame and dismissExisting all report
 * false. The listener is cleared as the fade-out starts, and the view is removed from its parent
 * when the fade ends.
 */
package cn.obvalia.talk.module.cabin.dialog

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import base.ui.res.R
import base.utils.ResourceUtils
import cn.cydevex.autoclick.AutoClick
import cn.cydevex.autoclick.ClickTracker
import com.obvalia.talk.baseui.dialog.BaseDialog
import com.obvalia.talk.baseui.widgets.CornerImageView

class GoodsBuyDialog(context: Context?, attrs: AttributeSet?) : BaseDialog(context, attrs),
    View.OnClickListener {

    private lateinit var imvImage: CornerImageView
    private lateinit var imgClose: ImageView
    private lateinit var tvCost: TextView
    private lateinit var btnConfirm: Button
    private lateinit var alertDlgFrame: View
    private var listener: ResultCallback? = null
    /**
     * True while the dialog is not shown or is fading out, which makes hideWithAnimation return
     * early. Together with the listener being nulled on hide, this means each show reports at most
     * one result.
     */
    private var hidden = true

    private fun hideWithAnimation() {
        if (hidden) {
            return
        }
        hidden = true
        listener = null
        animate().alpha(0f).setDuration(300).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                (parent as? ViewGroup)?.removeView(this@GoodsBuyDialog)
            }
        }).start()
    }

    /**
     * Fixes the image width to the space_275 dimension and derives the height from the bitmap's
     * aspect. A width of 825 px and a 400x300 image give 825*300/400 = 618.75, which is truncated
     * to 618. The params are RelativeLayout ones, so imvImage is expected to sit in a
     * RelativeLayout.
     */
    private fun bindGoods(cost: Int, image: Bitmap) {
        tvCost.text = cost.toString()
        val width = ResourceUtils.getDimension(context, R.dimen.space_275)
        val height = width * image.height / image.width.toFloat()
        imvImage.layoutParams = RelativeLayout.LayoutParams(width.toInt(), height.toInt())
        imvImage.setImageBitmap(image)
    }

    override fun getViews() {
        imvImage = findViewById(R.id.imvImage)
        imgClose = findViewById(R.id.img_close)
        tvCost = findViewById(R.id.tvCost)
        btnConfirm = findViewById(R.id.btnConfirm)
        alertDlgFrame = findViewById(R.id.alertDlgFrame)
        btnConfirm.setOnClickListener(this)
        imgClose.setOnClickListener(this)
        // Rounds only the two top corners, using the space_20 dimension in pixels.
        val round = ResourceUtils.getDimension(context, R.dimen.space_20).toInt()
        imvImage.setRadius(round, round, 0, 0)
    }

    @AutoClick
    override fun onClick(v: View?) {
        ClickTracker.trackClick(v)
        when (v?.id) {
            R.id.btnConfirm -> {
                listener?.onResult(true)
                hideWithAnimation()
            }
            R.id.img_close -> {
                listener?.onResult(false)
                hideWithAnimation()
            }
        }
    }

    /**
     * Consumes every touch so nothing beneath the overlay reacts. A press whose raw position falls
     * outside alertDlgFrame's global visible rectangle counts as a cancel.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            val r = Rect()
            val x = event.rawX.toInt()
            val y = event.rawY.toInt()
            alertDlgFrame.getGlobalVisibleRect(r)
            if (!r.contains(x, y)) {
                listener?.onResult(false)
                hideWithAnimation()
            }
        }
        return true
    }

    override fun getDialogContainer(): View? {
        return null
    }

    companion object {
        fun dismissExisting(activity: Activity): Boolean {
            val container = activity.window.decorView as FrameLayout
            container.findViewById<GoodsBuyDialog>(R.id.viewGoodsBuyDialog)?.apply {
                listener?.onResult(false)
                hideWithAnimation()
                return true
            }
            return false
        }

        fun show(activity: Activity, cost: Int, image: Bitmap, result: ResultCallback) {
            val inflater = LayoutInflater.from(activity)
            val container = activity.window.decorView as FrameLayout
            var dlg = container.findViewById<GoodsBuyDialog>(R.id.viewGoodsBuyDialog)
            if (null == dlg) {
                dlg = inflater.inflate(R.layout.view_goods_buy_dlg, container, false) as GoodsBuyDialog
                container.addView(dlg)
            }
            // Cancelling with the listener cleared stops any running fade-out without its end
            // callback removing this reused overlay.
            dlg.animate().setListener(null).cancel()
            dlg.hidden = false
            dlg.listener = result
            dlg.bindGoods(cost, image)
            dlg.alpha = 0f
            dlg.animate().alpha(1f).setDuration(300).start()
        }
    }

    /**
     * Receives true for a confirmed purchase and false for every way of dismissing the dialog.
     */
    interface ResultCallback {
        fun onResult(buy:Boolean)
    }
}
