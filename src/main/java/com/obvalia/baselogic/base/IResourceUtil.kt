package com.obvalia.baselogic.base

/**
 * The app's own drawables, supplied by the Application (see BaseApp). Each returns a resource id.
 */
interface IResourceUtil {
    fun appIconResId(): Int
    fun appNotifyIconResId(): Int
    fun appRectIconResId(): Int
    fun appShareLogoRectResId(): Int
    fun appShareLogoResId(): Int
    fun appShareLogoRoundResId(): Int
    fun guidePageLogoResId(): Int
    fun shareCheckInLogo(): Int
    fun splashBackResourceId(): Int
    fun splashBottomResId(): Int
    fun splashCenterImageResId(): Int
    fun sloganResId(): Int
}
