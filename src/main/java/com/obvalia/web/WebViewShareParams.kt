/*
 * Holds one WebView share request as an immutable value: text, links, image, target SocialType,
 * action, route and two display fields.
 */
package com.obvalia.web

import com.obvalia.baselogic.share.SocialType

data class WebViewShareParams(
    val title: String,
    val description: String,
    val avatar: String,
    val socialType: SocialType,
    val imageUrl: String,
    val url: String,
    val action: String,
    val route: String,
    val showType: Int,
    val showRendaVel: Boolean
)
