/*
 * Sends three account-setup requests: an invite code, a country code, and an audition application
 * built from the current account's phone and uid plus fixed values. Each hands its response to a
 * matching callback object, and only applyAudition passes caller lambdas on.
 */
package com.obvalia.login.viewmodel

import com.obvalia.login.account.AccountManager
import com.obvalia.talk.baseui.utils.BaseServerHelper
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import com.obvalia.utils.toast.ToastHelper

import org.json.JSONException
import org.json.JSONObject

class RegisterViewModel : RendaVelViewModel() {
    fun applyInviteCode(inviteCode: String) {
        BaseServerHelper.instance().post("/specialoffer/set/refer", JSONObject().apply {
            try {
                put("code", inviteCode)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }, ReferCallback)
    }

    fun setCountry(countryCode: String) {
        BaseServerHelper.instance().post("/account/set/country", JSONObject().apply {
            try {
                put("country", countryCode)
                put("countrypictures", null)
            } catch (e: JSONException) {
            }
        }, CountryCallback)
    }

    /**
     * phone and uid are read from AccountManager at call time. If building the body throws, the
     * message is toasted and the request is still sent with whatever fields were already put.
     */
    fun applyAudition(success: () -> Unit, failed: (errorMsg: String?) -> Unit) {
        BaseServerHelper.instance().post("/teacherapi/audition/official/applyaudition/add", JSONObject().apply {
            try {
                put("area", "")
                put("phone", AccountManager.currentAccount().phone())
                put("kid", 173108934578178L)
                put("channel", 29)
                put("refer", 0)
                put("uid", AccountManager.currentAccount().uid())
            } catch (e: JSONException) {
                ToastHelper.show(e.message)
            }
        }, AuditionCallback(success, failed))
    }
}
