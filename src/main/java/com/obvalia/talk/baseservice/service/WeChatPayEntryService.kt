/*
 * Handles WeChat pay entry intents and maps an error code to message text.
 */
package com.obvalia.talk.baseservice.service

import android.content.Intent

import com.alibaba.android.arouter.facade.template.IProvider

interface WeChatPayEntryService : IProvider {

    fun handleWXIntent(intent: Intent)

    fun getErrorMessage(errorCode: Int): String
}
