/*
 * Decides whether the logged-in student is an international user or a Japan user, using a server
 * check that is cached per account. The object registers itself as a user-change listener on first
 * use. Each change clears the cache and queries again for non-guest users. Until a server reply
 * has succeeded, the getters start a new request and answer from local hints instead: the
 * account's area code, the third-party app id and the default locale language.
 */
package com.obvalia.baselogic.arse

import android.text.TextUtils

import com.obvalia.account.AccountImpl
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import com.obvalia.utils.AppInstanceHelper
import com.obvalia.utils.BaseAccount
import com.obvalia.utils.LogEx

import java.util.Locale

/**
 * 国际版学生
 */
object InterStudentHelper : BaseAccount.OnUserChangedListener {

    /**
     * 是否为国际版学生，更改用户时自动查询
     */
    private var isInterStudent = false

    /**
     * 是否是日本用户
     */
    private var isJapanStudent = false
    private var isServerResult = false

    init {
        AccountImpl.getImpl().addOnUserChangedListener(this)
    }

    /**
     * Sends the check only for a non-guest account with a nonzero id. The Boolean only reports
     * whether a request was started, not its result. The answer arrives later, in the cached
     * fields.
     */
    private fun getStudentModel(): Boolean {
        val stuId = AccountImpl.getImpl().userId
        if (stuId != 0L && !AccountImpl.getImpl().isGuest) {
            HttpTaskBuilder("/kidapi/kidstudentother/international/check")
                .setCheckLogin(true)
                .addParam("stuid", stuId)
                .setListener {
                    if (it.result.success) {
                        // A missing object or flag gives false, but isServerResult is still set,
                        // so that false is afterwards taken as the server's answer.
                        isInterStudent = it.result.data.optJSONObject("ent")?.optBoolean("useinternational") ?: false
                        isJapanStudent = it.result.data.optJSONObject("ext")?.optBoolean("isjapanuser") ?: false
                        isServerResult = true
                    }
                    LogEx.log("stuid =$stuId  isInterStudent=$isInterStudent")
                }.execute()
            return true
        }
        return false
    }

    /**
     * 账号区号是否为 66 或 84
     */
    private fun isTargetAreaPhone(): Boolean {
        return TextUtils.equals(AccountImpl.getImpl().area, "66") || TextUtils.equals(AccountImpl.getImpl().area, "84")
    }

    fun isInterStudent(): Boolean {
        if (AppInstanceHelper.getAppHelper().isStudentApp()) {
            if (isTargetAreaPhone()) {
                return true
            }
            // Account area codes "66" and "84" take precedence over any server answer.
            if (isServerResult) {
                return isInterStudent
            } else {
                getStudentModel()
                return BaseApp.getInstance().getThirdPartyAppId() == "palfih-global"
            }
        }
        return false
    }

    fun isJapanStudent(): Boolean {
        if (AppInstanceHelper.getAppHelper().isStudentApp()) {
            if (isServerResult) {
                return isJapanStudent
            } else {
                getStudentModel()
                if (BaseApp.getInstance().getThirdPartyAppId() == "palfih-global") {
                    val language = Locale.getDefault().language
                    if (language.contains("ja")) {
                        return true
                    }
                }
            }
        }
        return false
    }

    override fun onUserChanged() {
        isServerResult = false
        isInterStudent = false
        if (!AccountImpl.getImpl().isGuest) {
            getStudentModel()
        }
    }

}
