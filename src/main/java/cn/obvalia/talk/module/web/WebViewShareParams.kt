/*
 * Immutable bundle of values describing what a web page shares and over which ShareChannel.
 */
package cn.obvalia.talk.module.web

import common.base.share.ShareChannel

data class WebViewShareParams(
    val title: String,
    val description: String,
    val avatar: String,
    val socialType: ShareChannel,
    val imageUrl: String,
    val url: String,
    val action: String,
    val route: String,
    val showType: Int,
    val showRendaVel: Boolean
)
