/*
 * Sets a TextView's label, text color and background from one flag, picking the color and drawable
 * pair by whichever UI style UIStyleController reports. A null button leaves everything untouched.
 */
package cn.obvalia.junior.appointment.item_setter.view_utils

import android.content.Context
import android.widget.TextView
import cn.cydevex.ResourcesUtils
import cn.obvalia.junior.appointment.R
import com.obvalia.baselogic.base.UIStyleController

object EnterButtonSetter {

    /**
     * The text is set before the style step, so a non-null button always gets its label, color and
     * background updated together, and a later call with the opposite flag replaces the earlier
     * look completely.
     */
    fun setButton(context: Context, button: TextView?, showEnter: Boolean) {
        button?.run {
            if (showEnter) {
                this.text = context.getString(R.string.h0)
            } else {
                this.text = context.getString(R.string.j)
            }

            UIStyleController.let {
                // The branches are tested in order and the first match wins, so if more than one
                // style check were true, the customer style would take precedence, then global,
                // and so on.
                when {
                    // Only the customer style has its own text colors, P and V. Every other branch
                    // uses b0 when showEnter is true and X otherwise.
                    it.isCustomerStyle() -> {
                        if (showEnter) {
                            this.setTextColor(ResourcesUtils.getColor(context, R.color.P))
                            this.setBackgroundResource(R.drawable.J)
                        } else {
                            this.setTextColor(ResourcesUtils.getColor(context, R.color.V))
                            this.setBackgroundResource(R.drawable.L)
                        }
                    }
                    it.isGlobalStyle() -> {
                        if (showEnter) {
                            this.setTextColor(ResourcesUtils.getColor(context, R.color.b0))
                            this.setBackgroundResource(R.drawable.B)
                        } else {
                            this.setTextColor(ResourcesUtils.getColor(context, R.color.X))
                            this.setBackgroundResource(R.drawable.F)
                        }
                    }
                    // Singapore math and sinology share drawable G for the false case, but each
                    // has its own drawable for the true case (z and A).
                    it.isSingaporeMathStyle() -> {
                        if (showEnter) {
                            this.setTextColor(ResourcesUtils.getColor(context, R.color.b0))
                            this.setBackgroundResource(R.drawable.z)
                        } else {
                            this.setTextColor(ResourcesUtils.getColor(context, R.color.X))
                            this.setBackgroundResource(R.drawable.G)
                        }
                    }
                    it.isSinologyStyle() -> {
                        if (showEnter) {
                            this.setTextColor(ResourcesUtils.getColor(context, R.color.b0))
                            this.setBackgroundResource(R.drawable.A)
                        } else {
                            this.setTextColor(ResourcesUtils.getColor(context, R.color.X))
                            this.setBackgroundResource(R.drawable.G)
                        }
                    }
                    else -> {
                        // This is the fallback when no known style matches. It reuses global's
                        // false-case drawable F but has its own true-case drawable p.
                        if (showEnter) {
                            this.setTextColor(ResourcesUtils.getColor(context, R.color.b0))
                            this.setBackgroundResource(R.drawable.p)
                        } else {
                            this.setTextColor(ResourcesUtils.getColor(context, R.color.X))
                            this.setBackgroundResource(R.drawable.F)
                        }
                    }
                }
            }
        }
    }
}
