/*
 * Styles an enter button for an active or inactive state. The text comes from one of two strings,
 * and the text color and background drawable are chosen by the UI style that UIStyleController
 * reports. Styles are checked in the order classic, light, compact and round, then a default, so
 * the first check that returns true decides the look. Every branch sets both the text color and
 * the background, so a view reused after a state change is fully restyled. A null view makes the
 * call do nothing.
 */
package cn.obvalia.junior.appointment.item_setter

import android.content.Context
import android.widget.TextView
import cn.cydevex.ResourcesUtils
import cn.obvalia.junior.appointment.R
import com.obvalia.baselogic.base.UIStyleController

object EnterButtonSetter {
    fun setEnterButtonStyle(context: Context, view: TextView?, isActive: Boolean) {
        // Inside the block, view and the receiver are the same non-null TextView.
        view?.apply {
            // The label depends only on isActive and is set the same way for every style.
            if (isActive) {
                text = context.getString(R.string.enter_button_active)
            } else {
                text = context.getString(R.string.enter_button_inactive)
            }
            when {
                // Classic is the only style with its own text colors; every other branch uses the
                // shared active and inactive text colors.
                UIStyleController.isClassicStyle() -> {
                    if (isActive) {
                        view.setTextColor(
                            ResourcesUtils.getColor(
                                context,
                                R.color.enter_button_classic_active_text
                            )
                        )
                        view.setBackgroundResource(R.drawable.bg_enter_button_classic_active)
                    } else {
                        view.setTextColor(
                            ResourcesUtils.getColor(
                                context,
                                R.color.enter_button_classic_inactive_text
                            )
                        )
                        view.setBackgroundResource(R.drawable.bg_enter_button_classic_inactive)
                    }
                }
                // Light has its own active background but reuses the default inactive background.
                UIStyleController.isLightStyle() -> {
                    if (isActive) {
                        view.setTextColor(
                            ResourcesUtils.getColor(
                                context,
                                R.color.enter_button_active_text
                            )
                        )
                        view.setBackgroundResource(R.drawable.bg_enter_button_light_active)
                    } else {
                        view.setTextColor(
                            ResourcesUtils.getColor(
                                context,
                                R.color.enter_button_inactive_text
                            )
                        )
                        view.setBackgroundResource(R.drawable.bg_enter_button_inactive)
                    }
                }
                // Compact has its own active background and shares the plain inactive background
                // with round.
                UIStyleController.isCompactStyle() -> {
                    if (isActive) {
                        view.setTextColor(
                            ResourcesUtils.getColor(
                                context,
                                R.color.enter_button_active_text
                            )
                        )
                        view.setBackgroundResource(R.drawable.bg_enter_button_compact_active)
                    } else {
                        view.setTextColor(
                            ResourcesUtils.getColor(
                                context,
                                R.color.enter_button_inactive_text
                            )
                        )
                        view.setBackgroundResource(R.drawable.bg_enter_button_plain_inactive)
                    }
                }
                // Round differs from compact only in its active drawable.
                UIStyleController.isRoundStyle() -> {
                    if (isActive) {
                        view.setTextColor(
                            ResourcesUtils.getColor(
                                context,
                                R.color.enter_button_active_text
                            )
                        )
                        view.setBackgroundResource(R.drawable.bg_enter_button_round_active)
                    } else {
                        view.setTextColor(
                            ResourcesUtils.getColor(
                                context,
                                R.color.enter_button_inactive_text
                            )
                        )
                        view.setBackgroundResource(R.drawable.bg_enter_button_plain_inactive)
                    }
                }
                else -> {
                    // Reached when none of the four style checks is true; its inactive background
                    // is the same one light uses.
                    if (isActive) {
                        view.setTextColor(
                            ResourcesUtils.getColor(
                                context,
                                R.color.enter_button_active_text
                            )
                        )
                        view.setBackgroundResource(R.drawable.bg_enter_button_active)
                    } else {
                        view.setTextColor(
                            ResourcesUtils.getColor(
                                context,
                                R.color.enter_button_inactive_text
                            )
                        )
                        view.setBackgroundResource(R.drawable.bg_enter_button_inactive)
                    }
                }
            }
        }
    }

}
