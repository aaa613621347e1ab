package com.obvalia.teacher.settings.operation

import androidx.lifecycle.LifecycleOwner
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import org.json.JSONArray

/**
 * The account settings' requests to the API server.
 */
object AccountOperation {

    /**
     * Reads the account's email from "ent.email". The callback gets (true, email) on success and
     * (false, "") when the request fails.
     */
    @JvmStatic
    fun getEmail(lifecycleOwner: LifecycleOwner?, callback: (Boolean, String) -> Unit) {
        HttpTaskBuilder("/baseapi/base/account/email/get")
            .setLifecycleOwner(lifecycleOwner)
            .setListener { task ->
                val result = task.result
                if (result.success) {
                    callback(true, result.data?.optJSONObject("ent")?.optString("email").orEmpty())
                } else {
                    callback(false, "")
                }
            }.execute()
    }

    /** Hears whether a request succeeded and, when it failed, the server's message. */
    fun interface OnUpdateResult {
        fun onResult(result: Boolean, message: String?)
    }

    private fun send(builder: HttpTaskBuilder, lifecycleOwner: LifecycleOwner?, callback: OnUpdateResult) {
        builder.setLifecycleOwner(lifecycleOwner)
            .setListener { task ->
                val result = task.result
                callback.onResult(result.success, if (result.success) null else result.errorMessage())
            }.execute()
    }

    /**
     * Sets the account's country ("country") with its identity type ("idtype") and the uploaded
     * country pictures ("countrypictures", null when there are none).
     */
    @JvmStatic
    fun updateCountry(lifecycleOwner: LifecycleOwner?, identityId: Int, country: String?,
                      pictures: JSONArray?, callback: OnUpdateResult) {
        send(HttpTaskBuilder("/account/set/country")
            .addParam("country", country)
            .addParam("idtype", identityId)
            .addParam("countrypictures", pictures), lifecycleOwner, callback)
    }

    /**
     * Sets the account's identity type ("idtype") with the country the user typed ("country")
     * and its kind ("type").
     */
    @JvmStatic
    fun updateIdentity(lifecycleOwner: LifecycleOwner?, identityId: Int, country: String?,
                       type: Int, callback: OnUpdateResult) {
        send(HttpTaskBuilder("/account/country/idtype/set")
            .addParam("idtype", identityId)
            .addParam("country", country)
            .addParam("type", type), lifecycleOwner, callback)
    }
}
