/*
 * Carries out each login data-store call through the account task that
 * AccountHelper.getAccountTask() returns. Calls follow three patterns. Some hand result straight
 * to a task method. Some adapt a typed task callback into result.onTaskFinished with code 0 and a
 * JSONObject payload. The rest pass executeTask an anonymous BaseAccountTask that supplies a
 * request body through getPostData and a path through getSuffix. No state is kept between calls;
 * the companion constants are JSON keys shared by the email bodies.
 */
package com.obvalia.junior_login.data

import com.obvalia.account.UserRegisterFields
import com.obvalia.account.UserRegisterFieldsV2
import com.obvalia.account.callback.AccountTaskCallbackExpanded
import com.obvalia.account.entity.KVerifyCodeType
import com.obvalia.account.tasks.BaseAccountTask
import com.obvalia.baselogic.base.AccountHelper

import org.json.JSONObject

class LoginDataStoreImpl: LoginDataStoreDataStore {
    /**
     * Checks the code against the registration-check path, then builds the payload with verifyCode
     * written first and every ext entry copied after it. If ext also holds a verifyCode key, its
     * value replaces the caller's.
     */
    override fun checkRegisterVCode(countryCode: String?, phone: String?, verifyCode: String?, result: AccountTaskCallbackExpanded) {
        AccountHelper.getAccountTask().verifyCodeByAccount(
            countryCode,phone,verifyCode,
            "/account/vcode/login/regist/check"
        ) { success, _, _, errorMsg, ext ->

            val selfData = JSONObject()
            selfData.put("verifyCode",verifyCode)
            ext.forEach {
                selfData.apply {
                    put(it.key,it.value)
                }
            }
            // The task's second and third callback values are dropped and 0 is always passed as
            // the code, so callers can tell outcomes apart only by success and errorMsg.
            result.onTaskFinished(
                success,
                0,
                errorMsg,
                selfData
            )
        }

    }

    /**
     * Works like checkRegisterVCode but for a typed check, and the payload holds only the ext
     * entries without echoing verifyCode. An empty ext yields an empty JSONObject.
     */
    override fun checkVerifyCode(countryCode: String?, phone: String?, verifyCode: String?, type: KVerifyCodeType?, result: AccountTaskCallbackExpanded) {

        AccountHelper.getAccountTask().checkVerifyCode(
            countryCode,
            phone,
            verifyCode,
            type
        ) { success, _, _, errorMsg, ext ->
            var jsonObject = JSONObject()
            ext.forEach {
                jsonObject.apply {
                    put(it.key, it.value)
                }

            }

            result.onTaskFinished(
                success,
                0,
                errorMsg,
                jsonObject
            )
        }


    }

    /**
     * Builds the body from the companion keys with cate and atype both fixed at 1, then posts it
     * to the email register path.
     */
    override fun emailVCodeLoginTask(email: String?, verifyCode: String?, vtype: String?, result: AccountTaskCallbackExpanded) {

        AccountHelper.getAccountTask().executeTask(object : BaseAccountTask(result) {
            override fun getPostData(): JSONObject {
                val data = JSONObject()
                // With org.json, putting a null value removes the key, so a null email, verifyCode
                // or vtype is left out of the body rather than sent as null. Any exception is only
                // printed, and the partly filled body is still returned.
                try {
                    //email cate
                    data.put(CATE, 1)
                    data.put(EMAIL, email)
                    data.put(ATYPE, 1)
                    data.put(CODE, verifyCode)
                    data.put(VTYPE, vtype)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return data
            }

            override fun getSuffix(): String {
                return "/baseapi/base/account/email/register"
            }
        })


    }

    /**
     * vtype is fixed to email_login. pictureCodeId and pictureCode go under captchaid and
     * captchacode, and either key is dropped when its value is null.
     */
    override fun getEmailVerifyCode(email: String?, pictureCodeId: Long?, pictureCode: String?, result: AccountTaskCallbackExpanded) {

        AccountHelper.getAccountTask().executeTask(object : BaseAccountTask(result) {
            // Declared nullable, unlike the other anonymous tasks, but this body always returns a
            // JSONObject.
            override fun getPostData(): JSONObject? {
                val data = JSONObject()
                try {
                    //email cate
                    data.put(CATE, 1)
                    data.put(EMAIL, email)
                    data.put(
                        VTYPE,
                        "email_login"
                    )
                    data.put(
                        "captchaid",pictureCodeId
                    )
                    data.put(
                        "captchacode",pictureCode
                    )


                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return data
            }

            override fun getSuffix(): String {
                return "/baseapi/base/account/email/vcode/get"
            }
        })

    }

    /**
     * Phone counterpart of getEmailVerifyCode. It writes literal keys rather than the companion
     * constants, and its path begins with /base, as readingLogin's does, not /baseapi.
     */
    override fun getRegisterVerifyCode(countryCode: String?, phone: String?, pictureCodeId: Long?, pictureCode: String?, result: AccountTaskCallbackExpanded) {
        AccountHelper.getAccountTask().executeTask(object : BaseAccountTask(result) {
            override fun getPostData(): JSONObject {
                val data = JSONObject()
                try {
                    data.put("area", countryCode)
                    data.put("phone", phone)
                    //phone cate
                    data.put("cate", 1)
                    data.put("captchaid", pictureCodeId)
                    data.put("captchacode", pictureCode)
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
                return data
            }

            override fun getSuffix(): String {
                //phone cate 接口
                return "/base/account/vcode/login/regist/get"
            }
        })

    }

    /**
     * A null pictureCodeId becomes 0L before the call. The lambda's pictureCodeId shadows the
     * parameter, so the payload carries the task's value: if the caller passed 5 and the task
     * reports 9, the JSON holds 9.
     */
    override fun getVerifyCode(countryCode: String?, phone: String?, type: KVerifyCodeType?, pictureCodeId: Long?, pictureCode: String?, result: AccountTaskCallbackExpanded) {
        AccountHelper.getAccountTask()
            .requestVerifyCode(countryCode, phone, type, pictureCodeId ?: 0L, pictureCode) { success, needPictureCode, pictureCodeId, pictureUrl, _, errorMsg ->

                val json = JSONObject()
                json.put("needPictureCode", needPictureCode)
                json.put("pictureCodeId", pictureCodeId)
                json.put("pictureUrl", pictureUrl)
                // The fifth callback value is dropped; success and errorMsg pass through with code
                // 0.
                result.onTaskFinished(success, 0, errorMsg, json)

            }


    }

    /**
     * Hands the fields and result unchanged to loginRegister, the same call registerLogin makes,
     * so the two methods behave alike.
     */
    override fun loginRegister(registerData: UserRegisterFields, result: AccountTaskCallbackExpanded) {

        AccountHelper.getAccountTask().loginRegister(registerData, result)
    }

    /**
     * Every argument, including isSavedAccount, goes straight to loginByPhone, which reports to
     * result itself.
     */
    override fun passwordLoginTask(countryCode: String?, phone: String?, password: String?, isSavedAccount: Boolean, result: AccountTaskCallbackExpanded) {
        AccountHelper.getAccountTask().loginByPhone(
            countryCode,
            phone,
            password,
            isSavedAccount,
            result
        )
    }

    /**
     * Packs the phone login into UserRegisterFieldsV2 with accountType fixed at 0 and category at
     * 1, then calls registerV2. The email body, by contrast, sends atype 1.
     */
    override fun phoneVCodeLoginTask(countryCode: String?, phone: String?, verifyCode: String?, vtype: String?, result: AccountTaskCallbackExpanded) {
        val userRegisterFieldsV2 = UserRegisterFieldsV2()
        userRegisterFieldsV2.area = countryCode
        userRegisterFieldsV2.phone = phone
        userRegisterFieldsV2.code = verifyCode
        userRegisterFieldsV2.accountType = 0
        userRegisterFieldsV2.category = 1
        userRegisterFieldsV2.verifyType = vtype
        AccountHelper.getAccountTask()
            .registerV2(userRegisterFieldsV2, result)
    }


    /**
     * The body holds only authcode, so a null authCode leaves it empty.
     */
    override fun readingLogin(authCode: String?, result: AccountTaskCallbackExpanded) {
        AccountHelper.getAccountTask().executeTask(object : BaseAccountTask(result) {
            override fun getPostData(): JSONObject {
                val data = JSONObject()
                data.put("authcode", authCode)
                return data
            }

            override fun getSuffix(): String {
                return "/base/account/authcode/login"
            }
        })

    }

    /**
     * Same delegation as loginRegister.
     */
    override fun registerLogin(data: UserRegisterFields, result: AccountTaskCallbackExpanded) {
        AccountHelper.getAccountTask()
            .loginRegister(data, result)
    }

    /**
     * modifyPassword reports only success and errorMsg, so result always receives code 0 and an
     * empty JSONObject.
     */
    override fun setNewFassword(countryCode: String?, phone: String?, verifyCode: String?, password: String?, result: AccountTaskCallbackExpanded) {
        AccountHelper.getAccountTask()
            .modifyPassword(countryCode, phone, verifyCode, password) { success, errorMsg ->
                result.onTaskFinished(success, 0, errorMsg, JSONObject())
            }
    }



    /**
     * Keys used by the email bodies; getRegisterVerifyCode writes the same cate key as a literal.
     */
    companion object {
        const val EMAIL = "email"
        const val CATE = "cate"
        const val VTYPE = "vtype"
        const val ATYPE = "atype"
        const val CODE = "code"
        const val PW = "pw"

    }




}
