/*
 * One banner: a local drawable or image URL, a route, and an optional click callback.
 */
package com.rendavel.customer.model

import androidx.annotation.DrawableRes

data class HomeCenterBanner(
    @DrawableRes val drawableId: Int = 0,
    val imageUrl: String? = null,
    val route: String = "",
    val onClick: (() -> Unit)?
)
