/*
 * Shows a dismissible list of saved phone-number accounts in a RendaVelDialog and reports which
 * account was picked or marked for removal. Builder.build copies the margins, shadow styling,
 * number list and callback into a new instance. showDlg reads those fields when the dialog's view
 * holders bind: one dismisses on a tap of R.id.d0, one positions and shadows R.id.a, and one
 * attaches LoginAccountAdapter to the ListView R.id.u. A tap on a row reports the account to
 * OnAccountClick and then dismisses the shared dialog field, which onBackPressed also dismisses.
 */
package com.obvalia.teacher.login.dialog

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

import androidx.compose.runtime.internal.StabilityInferred

import cn.wj.android.shadow.ShadowDrawable

import com.obvalia.talk.baseservice.util.PhoneNumberUtil
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog
import com.obvalia.talk.baseui.dialog.base.PopupDismissListener
import com.obvalia.teacher.login.R

@StabilityInferred(parameters = 0)
class LoginAccountListDlg {

    /**
     * delete is true when a row's close icon was tapped and false when its number text was;
     * onAccountCancel comes from the dialog's dismiss listener.
     */
    interface OnAccountClick {
        fun onAccountClick(account: String, delete: Boolean)
        fun onAccountCancel()
    }

    /**
     * Call on an instance from build so the styling fields are set; each call replaces the dialog
     * field, so later dismissals reach only the newest dialog.
     */
    fun showDlg(activity: Activity) {
        dialog = object : RendaVelDialog(activity, R.layout.f) {}
            .addViewHolder(DismissClickHolder(R.id.d0))
            .addViewHolder(object : RendaVelDialog.Companion.ViewHolder<View>(R.id.a) {
                override fun onGetView(dialog: RendaVelDialog?, view: View) {
                    // The cast needs R.id.a to sit directly in a FrameLayout, otherwise it throws
                    // ClassCastException.
                    val params = view.layoutParams as FrameLayout.LayoutParams
                    params.topMargin = topMargin
                    params.leftMargin = leftMargin
                    params.rightMargin = rightMargin
                    params.bottomMargin = bottomMargin
                    // The padding equals the shadow radius passed below, e.g. shadowWidth 10
                    // insets the content by 10 on every edge.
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
            .addViewHolder(object : RendaVelDialog.Companion.ViewHolder<ListView>(R.id.u) {
                override fun onGetView(dialog: RendaVelDialog?, view: ListView) {
                    // The adapter gets the same list instance the Builder was given.
                    view.adapter = LoginAccountAdapter(activity, phoneNumbers)
                }
            })
            .setCancelAble(true)
            .setCancelableOutSide(true)
            .setWindowBackgroundP(0.0f)

        // goNext is ignored, so any dismissal this listener is told of reports onAccountCancel.
        dialog?.setOnPopupDismissListener(object : PopupDismissListener {
            override fun onDismiss(goNext: Boolean) {
                mOnAccountClick?.onAccountCancel()
            }
        })



        dialog?.show()

    }

    /**
     * No-op before showDlg, since dialog is still null.
     */
    fun onBackPressed() {
        dialog?.dismiss(true)
    }

    /**
     * Filled in by Builder.build; a value stays 0 or empty when its setter was never called.
     */
    private var dialog: RendaVelDialog? = null
    private var mOnAccountClick: OnAccountClick? = null
    private var phoneNumbers = ArrayList<String>()
    private var topMargin = 0
    private var leftMargin = 0
    private var rightMargin = 0
    private var bottomMargin = 0
    private var textLeftMargin = 0
    private var shadowWidth = 0
    private var cornerRadius = 0
    private var shadowColor = 0
    private var backgroundColor = 0
    private var offsetX = 0
    private var offsetY = 0

    /**
     * Each setter returns this for chaining; build hands the settings to a fresh
     * LoginAccountListDlg.
     */
    class Builder {
        private var mOnAccountClick: OnAccountClick? = null
        private var phoneNumbers = ArrayList<String>()
        private var topMargin = 0
        private var leftMargin = 0
        private var rightMargin = 0
        private var bottomMargin = 0
        private var textLeftMargin = 0
        private var shadowWidth = 0
        private var cornerRadius = 0
        private var shadowColor = 0
        private var backgroundColor = 0
        private var offsetX = 0
        private var offsetY = 0

        fun build(): LoginAccountListDlg {
            val dialog = LoginAccountListDlg()
            // The reference is assigned, not copied, so the Builder, the dialog and the adapter
            // share one list.
            dialog.phoneNumbers = phoneNumbers
            dialog.topMargin = topMargin
            dialog.leftMargin = leftMargin
            dialog.rightMargin = rightMargin
            dialog.bottomMargin = bottomMargin
            dialog.textLeftMargin = textLeftMargin
            dialog.shadowWidth = shadowWidth
            dialog.cornerRadius = cornerRadius
            dialog.shadowColor = shadowColor
            dialog.backgroundColor = backgroundColor
            dialog.offsetX = offsetX
            dialog.offsetY = offsetY
            dialog.mOnAccountClick = mOnAccountClick
            return dialog
        }

        fun setAccountClick(mOnAccountClick: OnAccountClick): Builder {
            this.mOnAccountClick = mOnAccountClick
            return this
        }

        fun setMargin(
            leftMargin: Int,
            topMargin: Int,
            rightMargin: Int,
            bottomMargin: Int
        ): Builder {
            this.topMargin = topMargin
            this.leftMargin = leftMargin
            this.rightMargin = rightMargin
            this.bottomMargin = bottomMargin
            return this
        }

        /**
         * Used as the left padding of each row's number text, not as a margin.
         */
        fun setTextLeftMargin(leftMargin: Int): Builder {
            this.textLeftMargin = leftMargin
            return this
        }

        fun setPhoneNumbers(phoneNumbers: ArrayList<String>): Builder {
            this.phoneNumbers = phoneNumbers
            return this
        }

        fun setShadow(
            shadowWidth: Int,
            cornerRadius: Int,
            shadowColor: Int,
            backgroundColor: Int,
            offsetX: Int,
            offsetY: Int
        ): Builder {
            this.shadowWidth = shadowWidth
            this.cornerRadius = cornerRadius
            this.shadowColor = shadowColor
            this.backgroundColor = backgroundColor
            this.offsetX = offsetX
            this.offsetY = offsetY
            return this
        }
    }

    /**
     * Inner class so rows can reach the outer textLeftMargin, mOnAccountClick and dialog.
     */
    inner class LoginAccountAdapter(
        private val mContext: Context,
        private val phoneNumbers: ArrayList<String>
    ) : BaseAdapter() {

        private inner class ViewHolder {
            var tvPhoneNumber: TextView? = null
            var imvClose: ImageView? = null
        }

        override fun getCount(): Int {
            return phoneNumbers.size
        }

        override fun getItem(position: Int): Any {
            return phoneNumbers[position]
        }

        override fun getItemId(position: Int): Long {
            return 0
        }

        @SuppressLint("InflateParams")
        override fun getView(
            position: Int,
            convertView: View?,
            parent: ViewGroup
        ): View {
            var view = convertView
            // Only a new row inflates the layout and caches its child views in a ViewHolder stored
            // as the tag; a recycled convertView reuses that tag.
            val holder: ViewHolder? = if (view == null) {
                val v = LayoutInflater.from(mContext).inflate(R.layout.h, null)
                val h = ViewHolder()
                h.tvPhoneNumber = v.findViewById(R.id.O)
                h.imvClose = v.findViewById(R.id.p)
                // Set once per inflated row, since textLeftMargin is the same for all rows; the
                // other three paddings become 0.
                h.tvPhoneNumber?.setPadding(textLeftMargin, 0, 0, 0)
                v.tag = h
                view = v
                h
            } else {
                view.tag as ViewHolder
            }

            val account = getItem(position) as String
            holder?.tvPhoneNumber?.text = PhoneNumberUtil.getPhoneWithAsterisk(account)
            // Listeners are rebound on every bind so a recycled row acts on its current account;
            // each tap reports, then dismisses.
            holder?.tvPhoneNumber?.setOnClickListener {
                mOnAccountClick?.onAccountClick(account, false)
                dialog?.dismiss(true)
            }
            holder?.imvClose?.setOnClickListener {
                mOnAccountClick?.onAccountClick(account, true)
                dialog?.dismiss(true)
            }
            // Non-null here: either convertView was given or the inflated view was assigned above.
            return view!!
        }
    }

}
