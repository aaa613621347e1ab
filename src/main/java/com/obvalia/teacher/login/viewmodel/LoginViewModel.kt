/*
 * Drives phone verification for login and phone-number changes: each public method starts one
 * account request and posts its outcome to one of three LiveData fields that observers watch.
 * checkVerifyCodeTask and getVerifyCode use the account task's own helpers. The three methods
 * ending in WithSecurity instead build anonymous BaseAccountTask subclasses that supply a JSON
 * body and a path suffix, and they turn the callback's JSONObject into a result. The ticket that
 * modifyPhoneNumberWithSecurity sends comes from the success result of
 * checkVerifyCodeWithSecurity. No method returns a value; results arrive only through the
 * callbacks.
 */
package com.obvalia.teacher.login.viewmodel

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.obvalia.account.AccountImpl
import com.obvalia.account.callback.AccountTaskCallbackExpanded
import com.obvalia.account.entity.KVerifyCodeType
import com.obvalia.account.tasks.BaseAccountTask
import com.obvalia.baselogic.base.AccountHelper
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import org.json.JSONException
import org.json.JSONObject

class LoginViewModel : RendaVelViewModel() {
    /**
     * Shared by getVerifyCode and getVerifyCodeWithSecurity, so an observer cannot tell which call
     * produced a given value.
     */
    val verifyCodeResult = MutableLiveData<GetVerifyCodeTaskResult>()
    /**
     * Fed by both checkVerifyCodeTask and checkVerifyCodeWithSecurity; only the latter fills the
     * last field, and only on success.
     */
    val checkVerifyCodeResult = MutableLiveData<CheckVerifyCodeTaskResult>()
    /**
     * Set only by modifyPhoneNumberWithSecurity, after the stored account has been updated on
     * success.
     */
    val modifyPhoneNumberResult = MutableLiveData<PhoneNumberModifiedTaskResult>()

    fun checkVerifyCodeTask(
        countryCode: String,
        phone: String,
        verifyCode: String,
        type: KVerifyCodeType
    ) {
        // The callback's second value is ignored and the entered verifyCode is echoed into the
        // result. The last field is null here, where checkVerifyCodeWithSecurity puts its ticket.
        // Assigning value requires the main thread, so the callback must arrive there.
        AccountHelper.getAccount().accountTask.checkVerifyCode(
            countryCode,
            phone,
            verifyCode,
            type
        ) { bSucc, _, bExist, errMsg, ext ->
            checkVerifyCodeResult.value = CheckVerifyCodeTaskResult(
                bSucc, verifyCode, bExist, errMsg, ext, null
            )
        }
    }

    fun getVerifyCode(
        countryCode: String,
        phone: String,
        type: KVerifyCodeType,
        pictureCodeId: Long,
        pictureCode: String
    ) {
        // The callback arguments pass to GetVerifyCodeTaskResult in the same order, so a failure
        // reaches observers through the same LiveData with bSucc false.
        AccountHelper.getAccount().accountTask
            .requestVerifyCode(
                countryCode, phone, type, pictureCodeId, pictureCode
            ) { bSucc, bNewCreate, createSince1970, retryTime, bToVoice, errMsg ->
                verifyCodeResult.value =
                    GetVerifyCodeTaskResult(
                        bSucc, bNewCreate, createSince1970, retryTime!!, bToVoice, errMsg
                    )
            }
    }


    /**
     * Requests a code through a custom task instead of requestVerifyCode; type is sent as a raw
     * string under vtype, and cate is fixed at 1.
     */
    fun getVerifyCodeWithSecurity(
        countryCode: String,
        type: String,
        phone: String,
        pictureCodeId: Long,
        pictureCode: String
    ) {
        // The callback object goes to the BaseAccountTask constructor, while the subclass
        // overrides supply body and path; both close over this method's parameters.
        AccountHelper.getAccountTask()
            .executeTask(object : BaseAccountTask(object :
                AccountTaskCallbackExpanded {
                override fun onTaskFinished(
                    res: Boolean,
                    errorCode: Int,
                    errorMessage: String?,
                    data: JSONObject
                ) {
                    // On success the values are read from the ent object: a status of 1 sets
                    // bNewCreate, captchaid fills the second value and captchaurl fills the third.
                    // The opt calls give 0 or an empty string for missing keys, so an absent
                    // status yields bNewCreate false.
                    if (res) {
                        val subData = data.optJSONObject("ent")
                        val bNewCreate = subData.optInt("status") == 1
                        val createSince1970 = subData.optLong("captchaid")
                        val retryTime = subData.optString("captchaurl")
                        // This branch never reports a voice fallback or an error message.
                        val bToVoice: Boolean = false
                        val errMsg = ""
                        verifyCodeResult.setValue(
                            GetVerifyCodeTaskResult(
                                true, bNewCreate, createSince1970, retryTime!!, bToVoice, errMsg
                            )
                        )
                    } else {
                        // Failure posts fixed defaults together with the server's errorMessage,
                        // which may be null.
                        val bNewCreate = false
                        val createSince1970: Long = 0
                        val retryTime = ""
                        val bToVoice = false
                        verifyCodeResult.setValue(
                            GetVerifyCodeTaskResult(
                                false, bNewCreate, createSince1970, retryTime, bToVoice, errorMessage
                            )
                        )
                    }
                }
            }) {
                // Builds the request body; a JSONException is only printed, and the object is
                // returned with whichever keys were already added.
                override fun getPostData(): JSONObject {
                    val jsonObject = JSONObject()
                    try {
                        jsonObject.put("area", countryCode)
                        jsonObject.put("phone", phone)
                        jsonObject.put("cate", 1)
                        jsonObject.put("captchaid", pictureCodeId)
                        jsonObject.put("captchacode", pictureCode)
                        jsonObject.put("vtype", type)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    return jsonObject
                }

                // Endpoint path for this task, separate from the check and set paths below.
                override fun getSuffix(): String {
                    return "/base/account/auth/vcode/get"
                }
            })
    }

    /**
     * Checks a code with the same custom-task pattern; on success the result carries the ticket
     * that modifyPhoneNumberWithSecurity later sends.
     */
    fun checkVerifyCodeWithSecurity(
        countryCode: String,
        type: String,
        phone: String,
        verifyCode: String
    ) {
        AccountHelper.getAccountTask()
            .executeTask(object : BaseAccountTask(object :
                AccountTaskCallbackExpanded {
                override fun onTaskFinished(
                    res: Boolean,
                    errorCode: Int,
                    errorMessage: String?,
                    data: JSONObject
                ) {
                    // ext starts empty and stays empty on failure, so this method always posts a
                    // non-null map.
                    val ext = HashMap<String, Any>()
                    if (res) {
                        // optString gives an empty string when ticket is missing, so a success
                        // result can hold an empty ticket.
                        val ticket = data.optJSONObject("ent").optString("ticket")
                        val extData = data.optJSONObject("ext")
                        // Each key of ext is copied unchanged; for example, ext of {a: 1} gives
                        // the map {a=1}. An absent ext leaves the map empty.
                        if (extData != null) {
                            val iterator = extData.keys()
                            while (iterator.hasNext()) {
                                val key = iterator.next()
                                ext[key] = extData.opt(key)
                            }
                        }
                        // Success always reports false for the third field and a null message.
                        checkVerifyCodeResult.setValue(
                            CheckVerifyCodeTaskResult(
                                true, verifyCode, false, null, ext, ticket
                            )
                        )
                    } else {
                        // Only errorCode -4 sets the third field true; any other code leaves it
                        // false.
                        checkVerifyCodeResult.setValue(
                            CheckVerifyCodeTaskResult(
                                false, verifyCode, errorCode == -4, errorMessage, ext, null
                            )
                        )
                    }
                }
            }) {
                // Sends the entered code under code, with cate fixed at 1 as in the request.
                override fun getPostData(): JSONObject {
                    val jsonObject = JSONObject()
                    try {
                        jsonObject.put("area", countryCode)
                        jsonObject.put("phone", phone)
                        jsonObject.put("cate", 1)
                        jsonObject.put("vtype", type)
                        jsonObject.put("code", verifyCode)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    return jsonObject
                }

                override fun getSuffix(): String {
                    return "/base/account/phone/code/security/check"
                }
            })
    }

    /**
     * Sets a new phone number using a ticket from checkVerifyCodeWithSecurity and, on success,
     * writes the result into the stored account.
     */
    fun modifyPhoneNumberWithSecurity(
        countryCode: String,
        phoneNumber: String,
        password: String,
        vertifyNumber: String,
        ticket: String
    ) {
        AccountHelper.getAccountTask()
            .executeTask(object : BaseAccountTask(object :
                AccountTaskCallbackExpanded {
                override fun onTaskFinished(
                    res: Boolean,
                    errorCode: Int,
                    errorMessage: String?,
                    resData: JSONObject
                ) {
                    if (res) {
                        // With a null fallback, a missing phone yields null, and that null is
                        // still assigned to the account.
                        val phone = resData.optJSONObject("ent").optString("phone", null)
                        // An empty password leaves the stored one unchanged, although the empty
                        // value is still sent as pw.
                        if (!TextUtils.isEmpty(password)) {
                            AccountImpl.getImpl().password = password
                        }
                        AccountImpl.getImpl().phone = phone
                        // Both fields are assigned before saveToStorage so the saved state
                        // includes them; the LiveData is posted only afterwards.
                        AccountImpl.getImpl().saveToStorage()
                        modifyPhoneNumberResult.setValue(
                            PhoneNumberModifiedTaskResult(true, null)
                        )
                    } else {
                        // No account fields change on failure.
                        modifyPhoneNumberResult.setValue(
                            PhoneNumberModifiedTaskResult(false, errorMessage)
                        )
                    }
                }
            }) {
                // vertifyNumber is sent as code, and password is sent as pw even when it is empty.
                override fun getPostData(): JSONObject {
                    val jsonObject = JSONObject()
                    try {
                        jsonObject.put("area", countryCode)
                        jsonObject.put("phone", phoneNumber)
                        jsonObject.put("ticket", ticket)
                        jsonObject.put("pw", password)
                        jsonObject.put("code", vertifyNumber)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    return jsonObject
                }

                override fun getSuffix(): String {
                    return "/base/account/phone/security/set"
                }
            })
    }
}
