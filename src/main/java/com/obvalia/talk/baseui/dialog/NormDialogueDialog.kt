/*
 * Builds a message dialog on RendaVelDialog's R.layout.s layout and shows it as soon as it is
 * constructed. Builder collects the texts, gravities, flags and listeners, and the private
 * constructor copies them into the primary constructor. init then sets cancelability, installs the
 * dismiss listener and registers one ViewHolder per view id. Each holder sets its view's
 * visibility, text and click handling. Only after that does init call show(), so every
 * NormDialogueDialog that is built is displayed immediately.
 */
package com.obvalia.talk.baseui.dialog

import android.app.Activity
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.obvalia.talk.baselogic.R
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog.Companion.ViewHolder
import com.obvalia.talk.baseui.dialog.base.PopupDismissListener
import com.obvalia.talk.baseui.dialog.base.PopupEntity

class NormDialogueDialog private constructor(
    val activity: Activity,
    val title: String,
    val titleGravity: Int,
    val subhead: String,
    val content: String,
    val contentGravity: Int,
    val cancelContent: String,
    val normalContent: String,
    val cancelListener: ((dialog: NormDialogueDialog) -> Unit)?,
    val normalListener: (dialog: NormDialogueDialog) -> Unit,
    val hideCancelButton: Boolean,
    val hideX: Boolean,
    cancelAble: Boolean,
    cancelAbleOutside: Boolean,
    dismissListener: (() -> Unit)?
) : RendaVelDialog(activity, R.layout.s), PopupEntity {

    companion object {
        /**
         * The block runs on the builder before build(), so it must assign normalListener. The
         * dismissListener here cannot be null, while Builder itself accepts null.
         */
        fun build(
            activity: Activity,
            dismissListener: () -> Unit,
            block: Builder.() -> Unit
        ): NormDialogueDialog {
            return Builder(activity, dismissListener).apply(block).build()
        }
    }

    class Builder(
        val activity: Activity, val dismissListener: (() -> Unit)? = null
    ) {

        /**
         * An empty string hides the matching view: title, subhead, content or cancel text.
         */
        var title = ""
            private set
        /**
         * Unlike most fields, titleGravity has a public setter and no set method, so it is
         * assigned directly, for example titleGravity = Gravity.START inside the build block.
         */
        var titleGravity = Gravity.CENTER
        var subhead = ""
            private set
        var content = ""
            private set
        var contentGravity = Gravity.CENTER
            private set
        var cancelContent = ""
            private set
        var normalContent = ""
            private set
        var cancelListener: ((Dialog: NormDialogueDialog) -> Unit)? = null
        /**
         * Must be assigned before build(). Otherwise reading it in the private constructor throws
         * UninitializedPropertyAccessException.
         */
        lateinit var normalListener: ((Dialog: NormDialogueDialog) -> Unit)
        var hideCancelButton = false
            private set
        var hideX = false
            private set

        var cancelAble = false
            private set
        var cancelAbleOutside = false
            private set

        fun setTitle(title: String): Builder {
            this.title = title
            return this
        }

        fun setSubhead(subhead: String): Builder {
            this.subhead = subhead
            return this
        }

        fun setContent(content: String): Builder {
            this.content = content
            return this
        }

        fun setContentGravity(contentGravity: Int): Builder {
            this.contentGravity = contentGravity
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

        fun setCancelListener(cancelListener: ((Dialog: NormDialogueDialog) -> Unit)?): Builder {
            this.cancelListener = cancelListener
            return this
        }

        fun setNormalListener(normalListener: (Dialog: NormDialogueDialog) -> Unit): Builder {
            this.normalListener = normalListener
            return this
        }

        /**
         * This only switches the flag on. No Builder method turns it back off.
         */
        fun hideCancelButton(): Builder {
            hideCancelButton = true
            return this
        }

        fun hideX(): Builder {
            hideX = true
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

        /**
         * Construction also shows the dialog, because init ends with show().
         */
        fun build(): NormDialogueDialog {
            return NormDialogueDialog(this)
        }
    }

    /**
     * Copies the builder's fields in order into the primary constructor. cancelAble,
     * cancelAbleOutside and dismissListener are plain parameters, used only in init and not kept
     * as properties.
     */
    private constructor(builder: Builder) : this(
        builder.activity,
        builder.title,
        builder.titleGravity,
        builder.subhead,
        builder.content,
        builder.contentGravity,
        builder.cancelContent,
        builder.normalContent,
        builder.cancelListener,
        builder.normalListener,
        builder.hideCancelButton,
        builder.hideX,
        builder.cancelAble,
        builder.cancelAbleOutside,
        builder.dismissListener
    )

    init {
        setCancelAble(cancelAble)
        setCancelableOutSide(cancelAbleOutside)

        setOnPopupDismissListener(object : PopupDismissListener {
            // dismissListener runs only for dismissals reported with realClick true. Within this
            // class, both the X view and the default cancel action call dismiss(true).
            override fun onDismiss(realClick: Boolean) {
                if (realClick) {
                    dismissListener?.invoke()
                }
            }
        })

        // The view with id R.id.o acts as a close control. It is hidden when hideX is set;
        // otherwise a click on it calls dismiss(true).
        addViewHolder(object : ViewHolder<View>(R.id.o) {
            override fun onGetView(dialog: RendaVelDialog?, view: View) {
                if (hideX) {
                    view.visibility = View.GONE
                } else {
                    view.visibility = View.VISIBLE
                    view.setOnClickListener { this@NormDialogueDialog.dismiss(true) }
                }
            }
        })

        addViewHolder(object : ViewHolder<TextView>(R.id.E1) {
            override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                if (TextUtils.isEmpty(title)) {
                    view.visibility = View.GONE
                } else {
                    view.visibility = View.VISIBLE
                    view.text = title
                }
                // The gravity is applied even when the title is hidden.
                view.gravity = titleGravity
            }
        })

        addViewHolder(object : ViewHolder<TextView>(R.id.D1) {
            override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                // The subhead appears only when both title and subhead are non-empty. For example,
                // title "" with subhead "Note" hides it.
                if (TextUtils.isEmpty(title) || TextUtils.isEmpty(subhead)) {
                    view.visibility = View.GONE
                } else {
                    if (!TextUtils.isEmpty(subhead)) {
                        view.visibility = View.VISIBLE
                        view.text = subhead
                    }
                }
            }
        })

        addViewHolder(object : ViewHolder<TextView>(R.id.C1) {
            override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                if (TextUtils.isEmpty(content)) {
                    view.visibility = View.GONE
                } else {
                    view.visibility = View.VISIBLE
                    view.text = content
                }
                view.gravity = contentGravity
            }
        })

        addViewHolder(object : ViewHolder<TextView>(R.id.A1) {
            override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                // Either an empty cancelContent or a call to hideCancelButton is enough to hide
                // the cancel button.
                if (TextUtils.isEmpty(cancelContent) || hideCancelButton) {
                    view.visibility = View.GONE
                } else {
                    view.visibility = View.VISIBLE
                    view.text = cancelContent
                    // Without a cancel listener the button simply closes the dialog
                    view.setOnClickListener {
                        // Copied to a local so the null check and the call use the same value.
                        // When a listener is set, the dialog is not dismissed here, and closing is
                        // left to that listener.
                        val cancel = cancelListener
                        if (null == cancel) {
                            this@NormDialogueDialog.dismiss(true)
                        } else {
                            cancel.invoke(this@NormDialogueDialog)
                        }
                    }
                }
            }
        })

        addViewHolder(object : ViewHolder<TextView>(R.id.B1) {
            override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                // The confirm button is never hidden. Its text stays empty if setNormalContent was
                // never called.
                view.text = normalContent
                // This click does not dismiss the dialog. normalListener receives the dialog and
                // must close it if needed.
                view.setOnClickListener { normalListener.invoke(this@NormDialogueDialog) }
            }
        })

        // show() runs last, after every holder above has been registered.
        show()
    }
}
