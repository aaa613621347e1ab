/*
 * A view holder that gives its view an empty click listener, so taps do nothing.
 */
package com.obvalia.pay.coupon.dialog

import android.view.View
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog

class NoopClickHolder(id: Int) : RendaVelDialog.Companion.ViewHolder<View>(id) {
    override fun onGetView(dialog: RendaVelDialog?, view: View) {
        view.setOnClickListener { }
    }
}
