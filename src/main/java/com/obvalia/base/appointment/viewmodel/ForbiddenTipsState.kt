/*
 * Holds the ForbiddenTips and a visible flag, defaulting to hidden with null tips.
 */
package com.obvalia.base.appointment.viewmodel

import com.obvalia.base.appointment.module.ForbiddenTips

data class ForbiddenTipsState(
    val visible: Boolean = false,
    val tips: ForbiddenTips? = null
)
