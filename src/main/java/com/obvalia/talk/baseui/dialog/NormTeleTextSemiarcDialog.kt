/*
 * Shows a dialog with a top image, an optional close view, an optional cancel text and a main
 * action text. Callers fill a Builder, whose getters feed the private constructor. The init block
 * registers one view holder per view id and then calls show(), so building a dialog also shows it.
 * The image view is resized after the image loads so that it keeps the image's aspect ratio at the
 * view's measured width. The dismiss callback is forwarded only when onDismiss receives goNext =
 * true.
 */
package com.obvalia.talk.baseui.dialog

import android.app.Activity
import android.graphics.Bitmap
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
 * 半圆角 文字取消 自定义文字
 */
class NormTeleTextSemiarcDialog private constructor(
    val activity: Activity,
    val imageUrl: String,
    val cancelContent: String,
    val normalContent: String,
    val cancelListener: ((NormTeleTextSemiarcDialog) -> Unit)?,
    val normalListener: (NormTeleTextSemiarcDialog) -> Unit,
    val hideCancelButton: Boolean,
    val hideX: Boolean,
    cancelAble: Boolean,
    cancelAbleOutside: Boolean,
    dismissListener: (() -> Unit)?,
) : RendaVelDialog(activity, R.layout.u), PopupEntity {
    /**
     * Copies every Builder value. normalListener is lateinit, so reading it throws
     * UninitializedPropertyAccessException unless setNormalListener was called before build().
     */
    private constructor(
        builder: Builder
    ) : this(
        activity = builder.getActivity(),
        imageUrl = builder.getImageUrl(),
        cancelContent = builder.getCancelContent(),
        normalContent = builder.getNormalContent(),
        cancelListener = builder.cancelListener,
        normalListener = builder.normalListener,
        hideCancelButton = builder.getHideCancelButton(),
        hideX = builder.getHideX(),
        cancelAble = builder.getCancelAble(),
        cancelAbleOutside = builder.getCancelAbleOutside(),
        dismissListener = builder.getDismissListener(),
    )

    init {
        setCancelAble(cancelAble)
        setCancelableOutSide(cancelAbleOutside)
        // Only dismissals flagged goNext reach the caller's dismissListener. Both the close view
        // and the default cancel path call dismiss(true).
        setOnPopupDismissListener(object : PopupDismissListener {
            override fun onDismiss(goNext: Boolean) {
                if (goNext) {
                    dismissListener?.invoke()
                }
            }
        })
        addViewHolder(object : RendaVelDialog.Companion.ViewHolder<View>(R.id.q) {
            override fun onGetView(dialog: RendaVelDialog?, view: View) {
                // When hideX is true the view is GONE and gets no click listener. Otherwise a
                // click dismisses with goNext = true.
                if (hideX) {
                    view.visibility = View.GONE
                } else {
                    view.visibility = View.VISIBLE
                    view.setOnClickListener {
                        dismiss(true)
                    }
                }
            }
        })
        addViewHolder(object : RendaVelDialog.Companion.ViewHolder<BYCornerImageView>(R.id.B0) {
            override fun onGetView(dialog: RendaVelDialog?, view: BYCornerImageView) {
                val url = imageUrl
                // The first load only supplies the bitmap size. If the load fails or gives a null
                // bitmap, the view keeps its layout size and no image is displayed.
                ImageLoadUtil.getInstance()
                    .loadImage(url) { isSuccess: Boolean, bitmap: Bitmap?, _: String? ->
                        if (isSuccess && bitmap != null) {
                            val bitmapW = bitmap.width
                            val bitmapH = bitmap.height
                            // post defers the work until the view has been laid out, so view.width
                            // holds the measured width rather than 0.
                            view.post {
                                // keep the image's aspect ratio at the view's width
                                val parentW = view.width
                                // Multiplying before dividing keeps integer precision. For
                                // example, a 600x300 bitmap in a 900 px wide view gives
                                // 300*900/600 = 450 px height.
                                val parentH = bitmapH * parentW / bitmapW
                                val params = view.layoutParams
                                // layoutParams may be null. The safe calls skip the size change in
                                // that case, and the same value is assigned back.
                                params?.width = parentW
                                params?.height = parentH
                                view.layoutParams = params
                                // The dimension is truncated to whole pixels and passed twice,
                                // followed by two zeros.
                                val mRadius: Int =
                                    activity.resources.getDimension(R.dimen.o).toInt()
                                view.c(
                                    mRadius,
                                    mRadius,
                                    0,
                                    0
                                )
                                // The image is loaded a second time, now into the resized view.
                                ImageLoadUtil.getInstance().displayImage(url, view)
                            }
                        }
                    }
            }
        })
        addViewHolder(object : RendaVelDialog.Companion.ViewHolder<TextView>(R.id.g2) {
            override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                // The cancel text is hidden if either the text is empty or hideCancelButton is
                // set. Either condition alone is enough.
                if (TextUtils.isEmpty(cancelContent) || hideCancelButton) {
                    view.visibility = View.GONE
                } else {
                    view.visibility = View.VISIBLE
                    view.text = cancelContent
                    view.setOnClickListener {
                        // invoke returns Unit, which is non-null, so the run block executes only
                        // when no cancelListener was given. A supplied listener replaces the
                        // default dismiss, and the dialog stays open unless the listener closes
                        // it.
                        cancelListener?.invoke(this@NormTeleTextSemiarcDialog) ?: kotlin.run {
                            dismiss(true)
                        }
                    }
                }
            }
        })
        addViewHolder(object : RendaVelDialog.Companion.ViewHolder<TextView>(R.id.h2) {
            override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                // The main text is always shown, even when empty. A click only calls
                // normalListener and does not dismiss, so the listener decides whether to close
                // the dialog.
                view.text = normalContent
                view.setOnClickListener {
                    normalListener.invoke(this@NormTeleTextSemiarcDialog)
                }
            }
        })

        // show() runs last, after all four view holders have been added.
        show()
    }

    /**
     * Both flags default to false, and all three texts default to empty strings. The
     * dismissListener can only be given through the constructor.
     */
    class Builder(
        private val activity: Activity,
        private val dismissListener: (() -> Unit)? = null
    ) {
        /**
         * Must be assigned before build(), because the dialog's constructor reads it.
         */
        lateinit var normalListener: (NormTeleTextSemiarcDialog) -> Unit
        private var cancelAble = false
        private var cancelAbleOutside = false
        private var hideCancelButton = false
        private var hideX = false
        /**
         * If this is never set, the empty string goes to the image loader unchanged.
         */
        private var imageUrl: String = ""
        private var cancelContent: String = ""
        private var normalContent: String = ""
        var cancelListener: ((NormTeleTextSemiarcDialog) -> Unit)? = null

        fun getActivity() = activity
        fun getCancelAble(): Boolean {
            return cancelAble
        }

        fun getCancelAbleOutside(): Boolean {
            return cancelAbleOutside
        }

        fun getDismissListener():(() -> Unit)? {
            return dismissListener
        }
        fun getHideCancelButton(): Boolean {
            return hideCancelButton
        }

        fun getHideX(): Boolean {
            return hideX
        }

        fun getImageUrl(): String = imageUrl
        fun getCancelContent(): String = cancelContent
        fun getNormalContent(): String = normalContent

        //以下为dialog的setting设置
        fun setCancelAble(cancelAble: Boolean): Builder {
            this.cancelAble = cancelAble
            return this
        }

        fun setCancelAbleOutside(cancelAbleOutside: Boolean): Builder {
            this.cancelAbleOutside = cancelAbleOutside
            return this

        }


        fun hideCancelButton(): Builder {
            this.hideCancelButton = true
            return this

        }

        /**
         * Returns Unit, unlike hideCancelButton(), so it cannot be chained.
         */
        fun setHideCancelButton(hideCancelButton: Boolean) {
            this.hideCancelButton = hideCancelButton
        }


        fun hideX(): Builder {
            this.hideX = true
            return this
        }

        /**
         * Returns Unit as well, so it cannot be used in a builder chain.
         */
        fun setHideX(hideX: Boolean) {
            this.hideX = hideX
        }

        fun setImageUrl(imageUrl: String): Builder {
            this.imageUrl = imageUrl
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

        fun setCancelListener(cancelListener: ((NormTeleTextSemiarcDialog) -> Unit)?): Builder {
            this.cancelListener = cancelListener
            return this
        }

        fun setNormalListener(normalListener: (NormTeleTextSemiarcDialog) -> Unit): Builder {
            this.normalListener = normalListener
            return this
        }

        /**
         * Constructing the dialog also shows it, through show() at the end of init.
         */
        fun build(): NormTeleTextSemiarcDialog {
            return NormTeleTextSemiarcDialog(this)
        }
    }

    companion object {
        /**
         * Requires a non-null dismissListener. The block configures the Builder through apply, and
         * the result is built and shown at once.
         */
        fun build(
            activity: Activity,
            dismissListener: () -> Unit,
            block: (Builder) -> Unit
        ): NormTeleTextSemiarcDialog {
            return Builder(activity, dismissListener).apply(block).run {
                this.build()
            }
        }
    }
}
