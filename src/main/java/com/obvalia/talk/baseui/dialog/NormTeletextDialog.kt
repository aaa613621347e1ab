/*
 * Builds a dialog with an image banner, two optional text lines, an optional cancel button, a main
 * button and an optional close view, and shows it at once. The Builder, or the companion build
 * helper, collects the settings, and the private constructor copies them into properties. Init
 * then registers one view holder per view id, each setting visibility, text and click handling,
 * and calls show(). Button callbacks receive the dialog itself, and the outer dismiss listener
 * runs only when the dismiss callback reports goNext as true.
 */
package com.obvalia.talk.baseui.dialog

import android.app.Activity
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.obvalia.image.imageloader.ImageLoadUtil
import com.obvalia.talk.baselogic.R
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog
import com.obvalia.talk.baseui.dialog.base.PopupDismissListener
import com.obvalia.talk.baseui.dialog.base.PopupEntity
import com.obvalia.utils.dialog.widget.BYCornerImageView

/**
 * Each instance shows itself while being constructed, so callers get back an already visible
 * dialog from build() and never call show() themselves.
 */
class NormTeletextDialog private constructor(
    val activity: Activity,
    val imageUrl: String,
    val stressTipContent: String,
    val tipContent: String,
    val cancelContent: String,
    val normalContent: String,
    val cancelListener: ((NormTeletextDialog) -> Unit)?,
    val normalListener: (NormTeletextDialog) -> Unit,
    hideCancelButton: Boolean,
    val hideX: Boolean,
    cancelAble: Boolean,
    cancelAbleOutside: Boolean,
    dismissListener: (() -> Unit)?
) : RendaVelDialog(activity, R.layout.t), PopupEntity {
    /**
     * Kept as a property; the cancel view holder reads it together with cancelContent.
     */
    val hideCancelButton: Boolean = hideCancelButton

    init {
        setCancelAble(cancelAble)
        setCancelableOutSide(cancelAbleOutside)
        // Dismissals that report goNext as false leave dismissListener uncalled; the close view
        // and the default cancel action below both dismiss with true.
        setOnPopupDismissListener(object : PopupDismissListener {
            override fun onDismiss(goNext: Boolean) {
                if (goNext) {
                    dismissListener?.invoke()
                }
            }
        })

        addViewHolder(object : RendaVelDialog.Companion.ViewHolder<View>(R.id.r) {
            override fun onGetView(dialog: RendaVelDialog?, rootView: View) {
                // With hideX set, the close view is removed from layout; otherwise tapping it
                // dismisses with true.
                if (hideX) {
                    rootView.visibility = View.GONE
                } else {
                    rootView.visibility = View.VISIBLE
                    rootView.setOnClickListener{ dismiss(true) }
                }
            }
        })

        addViewHolder(object : RendaVelDialog.Companion.ViewHolder<BYCornerImageView>(R.id.A0) {
            override fun onGetView(dialog: RendaVelDialog?, rootView: BYCornerImageView) {
                val url = imageUrl
                // The first load only learns the bitmap's size; if loading fails or returns no
                // bitmap, the view is left as laid out and nothing is displayed.
                ImageLoadUtil.getInstance().loadImage(url) { success, bitmap, _ ->
                    if (success && bitmap != null) {
                        val imageWidth = bitmap.width
                        val imageHeight = bitmap.height
                        // Posted to the view so its width is read later on its UI thread, when a
                        // layout pass has usually given it a size.
                        rootView.post {
                            // Scale the view height to keep the image's aspect ratio at the view's width
                            val width = rootView.width
                            // Multiplying before dividing keeps integer precision: an 800x400
                            // bitmap in a 600-pixel-wide view gives 400*600/800 = 300, whereas
                            // dividing 400/800 first would give 0.
                            val height = imageHeight * width / imageWidth
                            val layoutParams = rootView.layoutParams
                            // The safe calls skip the size change when the view has no layout
                            // params yet.
                            layoutParams?.run {
                                this.width = width
                            }
                            layoutParams?.run {
                                this.height = height
                            }
                            rootView.layoutParams = layoutParams
                            val corner =
                                activity.resources.getDimension(R.dimen.o).toInt()
                            rootView.c(corner, corner, 0, 0)
                            // The same URL is displayed into the view only after its size and
                            // corners are set.
                            ImageLoadUtil.getInstance().displayImage(url, rootView)
                        }
                    }
                }
            }
        })

        addViewHolder(object : RendaVelDialog.Companion.ViewHolder<TextView>(R.id.i2) {
            override fun onGetView(dialog: RendaVelDialog?, rootView: TextView) {
                // An empty string, the builder default, hides this line; the tip holder below
                // follows the same rule.
                if (TextUtils.isEmpty(stressTipContent)) {
                    rootView.visibility = View.GONE
                } else {
                    rootView.visibility = View.VISIBLE
                    rootView.text = stressTipContent
                }
            }
        })

        addViewHolder(object : RendaVelDialog.Companion.ViewHolder<TextView>(R.id.j2) {
            override fun onGetView(dialog: RendaVelDialog?, rootView: TextView) {
                if (TextUtils.isEmpty(tipContent)) {
                    rootView.visibility = View.GONE
                } else {
                    rootView.visibility = View.VISIBLE
                    rootView.text = tipContent
                }
            }
        })

        addViewHolder(object : RendaVelDialog.Companion.ViewHolder<TextView>(R.id.e2) {
            override fun onGetView(dialog: RendaVelDialog?, rootView: TextView) {
                // Either an empty label or the hide flag removes the cancel button.
                if (TextUtils.isEmpty(cancelContent) || hideCancelButton) {
                    rootView.visibility = View.GONE
                } else {
                    rootView.visibility = View.VISIBLE
                    rootView.text = cancelContent
                    rootView.setOnClickListener {
                        // A set cancel listener replaces the default action, so it must dismiss
                        // the dialog itself if that is wanted; without one, the button dismisses
                        // with true.
                        cancelListener?.run {
                            this.invoke(this@NormTeletextDialog)
                        } ?: run {
                            dismiss(true)
                        }
                    }
                }
            }
        })

        addViewHolder(object : RendaVelDialog.Companion.ViewHolder<TextView>(R.id.f2) {
            override fun onGetView(dialog: RendaVelDialog?, rootView: TextView) {
                // The main button is always shown, even with empty text. Its click never dismisses
                // by itself; normalListener gets the dialog and decides.
                rootView.text = normalContent
                rootView.setOnClickListener{ normalListener.invoke(this@NormTeletextDialog) }
            }
        })

        // Called last, after every holder and listener is registered, so build() returns a dialog
        // that is already showing.
        show()
    }

    /**
     * Reads normalListener directly; if the builder never received setNormalListener, this
     * lateinit read throws UninitializedPropertyAccessException.
     */
    private constructor(builder: Builder) : this(
        builder.getActivity(),
        builder.getImageUrl(),
        builder.getStressTipContent(),
        builder.getTipContent(),
        builder.getCancelContent(),
        builder.getNormalContent(),
        builder.cancelListener,
        builder.normalListener,
        builder.getHideCancelButton(),
        builder.getHideX(),
        builder.getCancelAble(),
        builder.getCancelAbleOutside(),
        builder.getDismissListener()
    )

    /**
     * Collects settings through chainable setters. Text fields default to empty, which hides the
     * matching optional views. Every flag defaults to false, so unless set, the dialog is neither
     * cancelable nor closed by outside touches.
     */
    class Builder(
        private val activity: Activity,
        private val dismissListener: (() -> Unit)? = null
    ) {
        private var imageUrl: String = ""

        private var stressTipContent: String = ""

        private var tipContent: String = ""

        private var cancelContent: String = ""

        private var normalContent: String = ""

        var cancelListener: ((NormTeletextDialog) -> Unit)? = null

        // Has no default and must be set before build().
        lateinit var normalListener: (NormTeletextDialog) -> Unit

        private var hideCancelButton: Boolean = false

        private var hideX: Boolean = false

        private var cancelAble: Boolean = false

        private var cancelAbleOutside: Boolean = false

        fun getActivity(): Activity {
            return activity
        }

        fun getImageUrl(): String {
            return imageUrl
        }

        fun getStressTipContent(): String {
            return stressTipContent
        }

        fun getTipContent(): String {
            return tipContent
        }

        fun getCancelContent(): String {
            return cancelContent
        }

        fun getNormalContent(): String {
            return normalContent
        }

        fun getHideCancelButton(): Boolean {
            return hideCancelButton
        }

        // Does the same as hideCancelButton() below but without chaining; setHideX pairs with
        // hideX() in the same way.
        fun setHideCancelButton(hideCancelButton: Boolean) {
            this.hideCancelButton = hideCancelButton
        }

        fun getHideX(): Boolean {
            return hideX
        }

        fun setHideX(hideX: Boolean) {
            this.hideX = hideX
        }

        fun getCancelAble(): Boolean {
            return cancelAble
        }

        fun getCancelAbleOutside(): Boolean {
            return cancelAbleOutside
        }

        fun getDismissListener(): (() -> Unit)? {
            return dismissListener
        }

        fun hideCancelButton(): Builder {
            hideCancelButton = true
            return this
        }

        fun hideX(): Builder {
            hideX = true
            return this
        }

        fun setImageUrl(imageUrl: String): Builder {
            this.imageUrl = imageUrl
            return this
        }

        fun setStressTipContent(stressTip: String): Builder {
            this.stressTipContent = stressTip
            return this
        }

        fun setTipContent(tip: String): Builder {
            this.tipContent = tip
            return this
        }

        fun setCancelContent(cancelContent: String): Builder {
            this.cancelContent = cancelContent
            return this
        }

        fun setNormalContent(normalContent: String): Builder {
            this.normalContent = normalContent
            return this
        }

        fun setCancelListener(cancelListener: ((NormTeletextDialog) -> Unit)?): Builder {
            this.cancelListener = cancelListener
            return this
        }

        fun setNormalListener(normalListener: (NormTeletextDialog) -> Unit): Builder {
            this.normalListener = normalListener
            return this
        }

        fun setCancelAble(cancelAble: Boolean): Builder {
            this.cancelAble = cancelAble
            return this
        }

        fun setCancelAbleOutside(cancelAbleOutside: Boolean): Builder {
            this.cancelAbleOutside = cancelAbleOutside
            return this
        }

        fun build(): NormTeletextDialog {
            return NormTeletextDialog(this)
        }
    }

    companion object {
        /**
         * Unlike the Builder constructor, this helper requires a dismiss listener. The block
         * configures the builder and must call setNormalListener, and the dialog is already shown
         * when it is returned.
         */
        fun build(activity: Activity, dismissListener: (() -> Unit), block: (Builder) -> Unit): NormTeletextDialog {
            return Builder(activity, dismissListener).apply(block).build()
        }
    }
}
