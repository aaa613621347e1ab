/*
 * Declares a source-retained Int annotation for click action codes, whose only constant is BACK =
 * 0, used to type NavigationBar's onBackClick argument.
 */
package com.obvalia.compose.widget

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

/**
 * 点击事件通用事件
 */
@Retention(AnnotationRetention.SOURCE)
@Target(
    AnnotationTarget.FIELD,
    AnnotationTarget.FUNCTION,
    AnnotationTarget.PROPERTY_GETTER,
    AnnotationTarget.PROPERTY_SETTER,
    AnnotationTarget.VALUE_PARAMETER,
    AnnotationTarget.LOCAL_VARIABLE,
    AnnotationTarget.TYPE
)
annotation class OnClickAction {
    companion object {
        const val BACK = 0
    }
}
