/*
 * Provides an overlay view that shows a gift's image, name, description and star count on top of
 * the activity's window. It is placed directly into the window's decor view rather than shown as a
 * platform dialog. show() either reuses an instance already in the decor view (found by id) or
 * inflates a new one, then fills it, attaches the listener and fades it in over 300 ms. Clicks are
 * reported to the listener as exchange or not-exchange. Dismissal clears the listener, resets the
 * gift, fades the view out and removes it from its parent. The hiding flag guards against starting
 * a dismissal twice.
 */
package cn.obvalia.talk.ui.dialog

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import cn.obvalia.talk.AppResources
import cn.obvalia.talk.common.AppContext
import cn.obvalia.talk.common.gift.Gift

class GiftDetailDialog : FrameLayout, View.OnClickListener {

    private lateinit var gift: Gift

    private lateinit var avatarView: ImageView
    private lateinit var nameView: TextView
    private lateinit var descriptionView: TextView
    private lateinit var starCountView: TextView
    private lateinit var exchangeView: TextView
    private lateinit var closeView: ImageView

    private var exchangeListener: GiftExchangeConfirmListener? = null

    /**
     * Starts as true and is set to false only by show(). While it is true, animateDismiss does
     * nothing, so repeated taps during the fade-out start no second animation.
     */
    private var hiding: Boolean = true

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    private fun animateDismiss(){
        if (hiding) {
            return
        }

        // The flag is set before animating so that any later call returns early. The listener is
        // dropped so no callback fires after dismissal begins. The gift is replaced with an empty
        // Gift because a lateinit property cannot be set to null.
        this.hiding = true
        this.exchangeListener = null
        this.gift = Gift()

        animate()
                .alpha(0f)
                .setDuration(300)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        (parent as ViewGroup).removeView(this@GiftDetailDialog)
                    }
                })
                .start()
    }

    private fun setHiding(hiding: Boolean) {
        this.hiding = hiding
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        avatarView = findViewById(AppResources.Id.avatar) as ImageView
        closeView = findViewById(AppResources.Id.ivClose) as ImageView
        nameView = findViewById(AppResources.Id.tvName) as TextView
        exchangeView = findViewById(AppResources.Id.tvExchange) as TextView
        starCountView = findViewById(AppResources.Id.tvStarCount) as TextView
        descriptionView = findViewById(AppResources.Id.tvDescription) as TextView

        exchangeView.setOnClickListener(this)
        closeView.setOnClickListener(this)
        // Taps on the root view itself, outside the child views, land in the else branch of
        // onClick and dismiss the overlay.
        this.setOnClickListener(this)
    }

    /**
     * Depends on the child views bound in onFinishInflate, so it is only usable on an instance
     * created from the layout.
     */
    fun setGift(gift: Gift) {
        this.gift = gift
        AppContext.getImageLoader().load(gift.imageUrl, this.avatarView)
        this.nameView.text = gift.name
        this.descriptionView.text = gift.description
        this.starCountView.text = gift.starCount.toString()
    }

    /**
     * An exchange tap reports true and leaves the overlay open. Every other id reports false with
     * the current gift and then starts the fade-out.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            AppResources.Id.imvClose -> {
                exchangeListener?.onConfirm(false, gift)
                animateDismiss()
            }
            AppResources.Id.tvExchange -> {
                exchangeListener?.onConfirm(true, gift)
            }
            else -> {
                exchangeListener?.onConfirm(false, gift)
                animateDismiss()
            }
        }
    }

    fun setOnGiftExchangeConfirm(onGiftExchangeConfirm: GiftExchangeConfirmListener) {
        exchangeListener = onGiftExchangeConfirm
    }

    interface GiftExchangeConfirmListener {
        fun onConfirm(exchange: Boolean, gift: Gift)
    }

    companion object {
        fun show(activity: Activity, gift: Gift, onGiftExchangeConfirm: GiftExchangeConfirmListener) {
            val inflater: LayoutInflater = LayoutInflater.from(activity)
            val decorView: FrameLayout = activity.window.decorView as FrameLayout

            // Looking up an existing instance first keeps at most one of these overlays per window
            // from calls to show().
            var dialog: GiftDetailDialog? = decorView.findViewById(AppResources.Id.viewGiftDetailDialog) as GiftDetailDialog?

            if (dialog == null) {
                dialog = inflater.inflate(AppResources.Layout.view_gift_detail_dlg, decorView, false) as GiftDetailDialog
            }

            dialog.setHiding(false)
            dialog.setGift(gift)
            dialog.setOnGiftExchangeConfirm(onGiftExchangeConfirm)

            // Adding a reused instance that still has a parent would throw an
            // IllegalStateException, so it is added only when detached.
            if (dialog.parent == null) {
                decorView.addView(dialog)
            }

            // Resetting alpha to 0 makes the fade-in start from transparent, even when the
            // instance is reused partway through a fade-out.
            dialog.alpha = 0f
            dialog.animate()
                    .setListener(null)
                    .alpha(1f)
                    .setDuration(300)
                    .start()
        }

        fun dismiss(activity: Activity): Boolean {
            return hideIfShowing(activity)
        }

        /**
         * Returns true whenever an instance is found in the decor view, even one that is already
         * fading out.
         */
        fun hideIfShowing(activity: Activity): Boolean {
            val decorView: FrameLayout = activity.window.decorView as FrameLayout
            val layDialog: GiftDetailDialog? = decorView.findViewById(AppResources.Id.viewGiftDetailDialog) as GiftDetailDialog?
            if (layDialog != null) {
                layDialog.animateDismiss()
                return true
            }
            return false
        }
    }
}
