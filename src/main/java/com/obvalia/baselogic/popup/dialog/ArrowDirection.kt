/*
 * Limits annotated Int parameters, at lint time only, to DIRECTION_UP or DIRECTION_DOWN.
 */
package com.obvalia.baselogic.popup.dialog

import androidx.annotation.IntDef

/**
 * 箭头方向
 */
@IntDef(
    DIRECTION_UP,
    DIRECTION_DOWN
)
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.VALUE_PARAMETER)
annotation class ArrowDirection
