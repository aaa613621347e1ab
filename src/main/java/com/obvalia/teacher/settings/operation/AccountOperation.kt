package com.obvalia.teacher.settings.operation

import android.app.Activity
import androidx.lifecycle.LifecycleOwner
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import com.obvalia.account.profile.ServerAccountProfile
import com.obvalia.teacher.settings.model.TeacherCertification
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

    /**
     * Sets the teacher's auto-reply audio to the uploaded clip ("url") and its length in seconds
     * ("duration"), the keys the profile's "autoreply" reads back; on success the profile is
     * fetched again so the page shows the new clip. localPath is the clip's file on this phone.
     */
    @JvmStatic
    fun setAutoReplyRadio(lifecycleOwner: LifecycleOwner?, localPath: String?, url: String?,
                          duration: Int, callback: OnUpdateResult) {
        send(HttpTaskBuilder("/account/autoreply/set")
            .addParam("url", url)
            .addParam("duration", duration), lifecycleOwner) { result, message ->
            if (result) {
                ServerAccountProfile.getInstance()?.requestProfile()
            }
            callback.onResult(result, message)
        }
    }

    interface OnGetCertification {
        fun onFailure(error: String?)
        fun onSuccess(certifications: ArrayList<TeacherCertification>)
    }

    interface OnSetCertification {
        fun onSuccess()
        fun onFailure(msg: String?)
    }

    /** The teacher's handed-in certificates, from "ent.items". */
    @JvmStatic
    fun getCertifications(lifecycleOwner: LifecycleOwner?, callback: OnGetCertification) {
        HttpTaskBuilder("/teacherapi/teacherapply/certification/list")
            .setLifecycleOwner(lifecycleOwner)
            .setListener { task ->
                val result = task.result
                if (result.success) {
                    val list = ArrayList<TeacherCertification>()
                    val items = result.data?.optJSONObject("ent")?.optJSONArray("items")
                    if (items != null) {
                        for (i in 0 until items.length()) {
                            items.optJSONObject(i)?.let { list.add(TeacherCertification.fromJson(it)) }
                        }
                    }
                    callback.onSuccess(list)
                } else {
                    callback.onFailure(result.errorMessage())
                }
            }.execute()
    }

    /** Hands in one certificate: its number, its uploaded picture and its kind. */
    @JvmStatic
    fun setCertification(activity: Activity?, identify: String?, pictureUrl: String?,
                         type: Int, callback: OnSetCertification) {
        send(HttpTaskBuilder("/teacherapi/teacherapply/certification/set")
            .addParam("identify", identify)
            .addParam("picture_url", pictureUrl)
            .addParam("type", type), activity as? LifecycleOwner) { result, message ->
            if (result) callback.onSuccess() else callback.onFailure(message)
        }
    }
}
