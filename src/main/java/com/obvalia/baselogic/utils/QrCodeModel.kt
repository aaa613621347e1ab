/*
 * Requests a poster QR code URL for the current account as soon as an instance is built, sending
 * the uid, a channel picked from the app variant and the QR-only flag. The result is passed to
 * onResult.
 */
package com.obvalia.baselogic.utils

import androidx.lifecycle.LifecycleOwner
import com.obvalia.baselogic.base.AccountHelper
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import com.obvalia.utils.AppInstanceHelper

class QrCodeModel(
        lifecycleOwner: LifecycleOwner? = null,
        onResult: (url: String) -> Unit
) {

    init {
        HttpTaskBuilder("/market/marketapi/marketposter/poster/get")
                .addParam("uid", AccountHelper.getAccount().uid)
                .addParam("channel", getChannel())
                .addParam("isonlyqrcode", true)
                .setLifecycleOwner(lifecycleOwner)
                .setListener {
                    // onResult gets an empty string both when the request fails and when ent, info
                    // or url is missing, so callers cannot tell these cases apart.
                    if (it.result.success) {
                        val info = it.result.json?.optJSONObject("ent")
                                ?.optJSONObject("info")
                        onResult(info?.optString("url") ?: "")
                    } else {
                        onResult("")
                    }
                }
                .execute()
    }

    private fun getChannel(): String {
        return when {
            AppInstanceHelper.getInstance().isJunior() -> "4101"
            AppInstanceHelper.getInstance().isTeacher() -> "151016"
            else -> "857857"
        }
    }
}
