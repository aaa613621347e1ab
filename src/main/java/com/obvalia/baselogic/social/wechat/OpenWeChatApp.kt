/*
 * Immutable value holding a WeChat app's ID, secret ID and template ID.
 */
package com.obvalia.baselogic.social.wechat

data class OpenWeChatApp(val appID: String, val secretId: String, val templateId: String)
