/*
 * Shows a popup that lists stored phone numbers as masked rows, so the user can pick one or remove
 * one. Builder collects layout, shadow and callback settings, and build copies them into a fresh
 * dialog object whose fields are read only when showDlg binds its views. showDlg wires three view
 * holders: one dismisses on tap, one applies the configured margins and a shadow background, and
 * one gets a LoginAccountAdapter over the number list. A row tap reports the number to
 * OnAccountClick with a delete flag and then dismisses, and the dismiss listener reports
 * onAccountCancel.
 */
package com.obvalia.junior_login.ui.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import cn.wj.android.shadow.ShadowDrawable

import com.obvalia.junior_login.R
import com.obvalia.talk.baseservice.util.PhoneNumberUtil
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog
import com.obvalia.talk.baseui.dialog.base.PopupDismissListener

/**
 * Holds the settings copied in by Builder.build. Anything left unset stays zero, which means no
 * margin, no padding, no shadow offset and a transparent color int.
 */
class LoginAccountListDlg {
    /**
     * Null until showDlg runs, so onBackPressed does nothing before then.
     */
    private var dialog: RendaVelDialog? = null
    /**
     * The same list object the builder received, also handed to the adapter, so its contents are
     * read when rows bind rather than copied at build time.
     */
    private var phoneNumbers = arrayListOf<String>()
    private var topMargin = 0
    private var leftMargin = 0
    private var rightMargin = 0
    private var bottomMargin = 0
    private var textLeftMargin = 0
    private var shadowWidth = 0
    private var cornerRadius = 0
    private var shadowColor = 0
    private var offsetX = 0
    private var offsetY = 0
    private var backgroundColor = 0
    private var mOnAccountClick: OnAccountClick? = null

    /**
     * delete is false when the number text is tapped and true when the row's close icon is tapped.
     */
    interface OnAccountClick {
        fun onAccountClick(account: String, delete: Boolean)
        fun onAccountCancel()
    }

    fun onBackPressed() {
        dialog?.dismiss(true)
    }

    /**
     * Creates and shows a new popup on each call and replaces the held reference. The view holders
     * read the configuration fields when they bind, so Builder.build must have set them first.
     */
    fun showDlg(activity: Activity) {
        dialog = object : RendaVelDialog(activity, R.layout.b) {}
                .addViewHolder(object : RendaVelDialog.Companion.ViewHolder<View>(R.id.j) {
                    override fun onGetView(dialog: RendaVelDialog?, view: View) {
                        view.setOnClickListener {
                            dialog?.dismiss(true)
                        }
                    }
                })
                .addViewHolder(object : RendaVelDialog.Companion.ViewHolder<View>(R.id.b) {
                    override fun onGetView(dialog: RendaVelDialog?, view: View) {
                        // The cast requires this view's parent layout to be a FrameLayout. Any
                        // other parent type throws ClassCastException here.
                        val layoutParams = view.layoutParams as FrameLayout.LayoutParams
                        layoutParams.topMargin = topMargin
                        layoutParams.leftMargin = leftMargin
                        layoutParams.rightMargin = rightMargin
                        layoutParams.bottomMargin = bottomMargin
                        // Padding equal to shadowWidth on every side matches the shadow radius set
                        // below, which leaves room inside the view's bounds for the shadow around
                        // the content.
                        view.setPadding(shadowWidth, shadowWidth, shadowWidth, shadowWidth)
                        ShadowDrawable.Builder(view)
                                .setColor(backgroundColor)
                                .setCornerRadius(cornerRadius)
                                .setShadowColor(shadowColor)
                                .setShadowRadius(shadowWidth)
                                .setOffsetX(offsetX)
                                .setOffsetY(offsetY)
                                .apply()
                    }
                })
                .addViewHolder(object : RendaVelDialog.Companion.ViewHolder<ListView>(R.id.d) {
                    override fun onGetView(dialog: RendaVelDialog?, view: ListView) {
                        // Built on each bind from the shared phoneNumbers list. An empty list
                        // gives an empty ListView.
                        view.adapter =
                                LoginAccountAdapter(activity, phoneNumbers)

                    }
                })
                .setCancelAble(true)
                .setCancelableOutSide(true)
                .setWindowBackgroundP(0f)
        // Ignores goNext, so every dismissal it is told about is reported as a cancel in the same
        // way.
        dialog?.setOnPopupDismissListener(object : PopupDismissListener {
            override fun onDismiss(goNext: Boolean) {
                mOnAccountClick?.onAccountCancel()
            }
        })
        dialog?.show()
    }

    /**
     * Declared inner so it can read textLeftMargin, mOnAccountClick and dialog from the enclosing
     * instance.
     */
    inner class LoginAccountAdapter(
            private val mContext: Context,
            private val phoneNumbers: ArrayList<String>
    ) : BaseAdapter() {

        override fun getCount(): Int {
            return phoneNumbers.size
        }

        override fun getItem(position: Int): Any {
            return phoneNumbers[position]
        }

        /**
         * Every row id is 0. Nothing in this code relies on ids.
         */
        override fun getItemId(position: Int): Long {
            return 0;
        }

        /**
         * Rows are inflated with a null parent, so the row root's layout attributes from XML are
         * not applied at inflation.
         */
        @SuppressLint("InflateParams")
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var view = convertView
            var holder: ViewHolder
            // Only freshly inflated rows create a holder and set the text padding. textLeftMargin
            // is fixed for the dialog's lifetime, and recycled rows keep their padding.
            if (view == null) {
                holder = ViewHolder()
                view = LayoutInflater.from(mContext).inflate(R.layout.c, null)
                holder.tvPhoneNumber = view?.findViewById(R.id.i)
                holder.imvClose = view?.findViewById(R.id.c)
                holder.tvPhoneNumber?.setPadding(textLeftMargin, 0, 0, 0)
                view.tag = holder
            }
            // Reads the holder back for both new and recycled rows.
            holder = view.tag as ViewHolder

            val phoneNumber = getItem(position) as String
            // Only the displayed text is masked. The click handlers still pass the full, unmasked
            // number.
            holder.tvPhoneNumber?.text =
                    PhoneNumberUtil.getPhoneWithAsterisk(phoneNumber)

            // Listeners are reset on every bind, so a recycled row reports its current number and
            // not the one it was first created for.
            holder.tvPhoneNumber?.setOnClickListener {
                mOnAccountClick?.onAccountClick(phoneNumber, false)
                dialog?.dismiss(true)
            }
            holder.imvClose?.setOnClickListener {
                mOnAccountClick?.onAccountClick(phoneNumber, true)
                dialog?.dismiss(true)
            }

            return view
        }

        private inner class ViewHolder {
            var tvPhoneNumber: TextView? = null
            var imvClose: ImageView? = null
        }
    }

    /**
     * Each fluent setter returns the same builder. Settings that are never set stay zero or null,
     * and a null callback makes every click and cancel silent.
     */
    class Builder {
        private var phoneNumbers = arrayListOf<String>()
        private var topMargin = 0
        private var leftMargin = 0
        private var rightMargin = 0
        private var bottomMargin = 0
        private var shadowWidth = 0
        private var cornerRadius = 0
        private var shadowColor = 0
        private var offsetX = 0
        private var textLeftMargin = 0
        private var offsetY = 0
        private var backgroundColor = 0
        private var mOnAccountClick: OnAccountClick? = null

        fun setAccountClick(mOnAccountClick: OnAccountClick): Builder {
            this.mOnAccountClick = mOnAccountClick
            return this
        }

        fun setMargin(leftMargin: Int, topMargin: Int, rightMargin: Int, bottomMargin: Int): Builder {
            this.topMargin = topMargin
            this.leftMargin = leftMargin
            this.rightMargin = rightMargin
            this.bottomMargin = bottomMargin
            return this
        }

        fun setTextLeftMargin(leftMargin: Int): Builder {
            textLeftMargin = leftMargin
            return this
        }

        /**
         * Stores the caller's list by reference. Changes made to it before the rows bind appear in
         * the popup.
         */
        fun setPhoneNumbers(phoneNumbers: ArrayList<String>): Builder {
            this.phoneNumbers = phoneNumbers
            return this
        }

        /**
         * shadowWidth serves as both the view padding and the shadow radius. Both colors are color
         * ints.
         */
        fun setShadow(shadowWidth: Int, cornerRadius: Int, shadowColor: Int, backgroundColor: Int, offsetX: Int, offsetY: Int): Builder {
            this.shadowWidth = shadowWidth
            this.cornerRadius = cornerRadius
            this.shadowColor = shadowColor
            this.backgroundColor = backgroundColor
            this.offsetX = offsetX
            this.offsetY = offsetY
            return this
        }

        /**
         * Copies every setting into a new dialog. Later builder calls do not reach the returned
         * object, but the phone list stays shared.
         */
        fun build(): LoginAccountListDlg {
            val dlg = LoginAccountListDlg()
            dlg.phoneNumbers = phoneNumbers
            dlg.topMargin = topMargin
            dlg.leftMargin = leftMargin
            dlg.rightMargin = rightMargin
            dlg.bottomMargin = bottomMargin
            dlg.textLeftMargin = textLeftMargin
            dlg.shadowWidth = shadowWidth
            dlg.cornerRadius = cornerRadius
            dlg.shadowColor = shadowColor
            dlg.backgroundColor = backgroundColor
            dlg.offsetX = offsetX
            dlg.offsetY = offsetY
            dlg.mOnAccountClick = mOnAccountClick
            return dlg
        }

    }
}
