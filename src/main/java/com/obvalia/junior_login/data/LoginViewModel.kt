/*
 * Turns login-screen actions into account requests and reports each outcome as a UI state. A
 * caller sends a LoginUIAction to dispatch, which routes it to one private method per case. That
 * method calls the lazily built loginDataStore, and the callback's status, code, message and JSON
 * data are mapped to a LoginUIStates value that sendViewStates emits on viewStates. Verify-code
 * requests become ShowPictureCode, code checks become CheckVerifyCodeSuccess, and logins become
 * LoginSuccess or ReadingLoginSuccess. The email-code and reading logins also write the returned
 * credentials into AccountImpl, while the LoginSuccess action saves the stored login and opens the
 * main route.
 */
package com.obvalia.junior_login.data

import androidx.lifecycle.viewModelScope
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.account.AccountImpl
import com.obvalia.account.UserRegisterFields
import com.obvalia.account.entity.KVerifyCodeType
import com.obvalia.baselogic.base.BaseAppHelper
import com.obvalia.baselogic.constants.BaseEventType
import com.obvalia.baselogic.utils.manage.PadManager
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import com.obvalia.utils.Event
import de.greenrobot.event.EventBus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import org.json.JSONObject

class LoginViewModel : RendaVelViewModel() {
    /**
     * Built on first use, so no data store exists until the first action reaches dispatch; every
     * later action shares the same instance.
     */
    private val loginDataStore: LoginDataStoreDataStore by lazy {
        LoginDIGraph.createLoginDataStoreDataStore()
    }

    /**
     * No replay or buffer is configured, so a state emitted while nothing collects viewStates is
     * dropped rather than kept for a later collector; the screen must be collecting before it
     * dispatches.
     */
    private val _viewStates = MutableSharedFlow<LoginUIStates>()
    val viewStates: Flow<LoginUIStates> = _viewStates

    /**
     * Each branch only unpacks the action's fields and passes them on unchanged; null or empty
     * values are not checked here.
     */
    fun dispatch(action: LoginUIAction) {
        when (action) {
            is LoginUIAction.GetVerifyCode -> getVerifyCode(
                action.countryCode,
                action.phone,
                action.type,
                action.pictureCodeId,
                action.pictureCode
            )

            is LoginUIAction.GetRegisterVerifyCode -> getRegisterVerifyCode(
                action.countryCode,
                action.phone,
                action.pictureCodeId,
                action.pictureCode
            )

            is LoginUIAction.CheckRegisterVerifyCode -> checkRegisterVerifyCode(
                action.countryCode,
                action.phone,
                action.verifyCode
            )

            is LoginUIAction.CheckVerifyCode -> checkVerifyCode(
                action.countryCode,
                action.phone,
                action.verifyCode,
                action.verifyCodeType
            )

            is LoginUIAction.SetNewPassword -> setNewFassword(
                action.countryCode,
                action.phone,
                action.verifyCode,
                action.password
            )

            is LoginUIAction.GetEmailVerifyCode -> fetchGetEmailCode(action.email,action.pictureCodeId,action.pictureCode)
            is LoginUIAction.PasswordLogin -> fetchPasswordLogin(
                action.countryCode,
                action.phone,
                action.password,
                action.isSavedAccount
            )

            is LoginUIAction.PhoneVerifyCodeLogin -> fetchPhoneVerifyCodeLogin(
                action.countryCode,
                action.phone,
                action.verifyCode,
                action.vtype
            )

            is LoginUIAction.EmailVerifyCodeLogin -> fetchEmailVCodeLogin(
                action.email,
                action.verifyCode,
                action.vtype
            )

            is LoginUIAction.RegisterLogin -> registerLogin(action.data)

            is LoginUIAction.ReadingLogin -> readingLogin(action.authCode)
            is LoginUIAction.LoginSuccess -> loginSuccess()
        }
    }

    private fun getVerifyCode(
        countryCode: String?,
        phone: String?,
        type: KVerifyCodeType?,
        pictureCodeId: Long?,
        pictureCode: String?
    ) {
        // Unlike the register and email variants, this reads the captcha fields from the top level
        // of data, not from a nested ent object.
        loginDataStore.getVerifyCode(
            countryCode, phone, type, pictureCodeId, pictureCode
        ) { status, code, message, data ->
            if (status) {
                // The opt getters fall back to defaults when a key is missing (false, 0 and an
                // empty string), so a reply without captcha fields yields ShowPictureCode(false,
                // 0, "", typeStr).
                val needPictureCode = data.optBoolean("needPictureCode")
                val pictureCodeId =
                    data.optLong("pictureCodeId")
                val pictureUrl =
                    data.optString("pictureUrl")
                // The last ShowPictureCode argument echoes the requested type's enum name rather
                // than a server value, and is null when no type was given.
                val typeStr: String? =
                    type?.name
                sendViewStates(
                    LoginUIStates.ShowPictureCode(
                        needPictureCode,
                        pictureCodeId,
                        pictureUrl,
                        typeStr
                    )
                )
            } else {
                sendViewStates(LoginUIStates.Error(code, message))
            }
        }
    }


    /***
     * 融合 getVerifyCode 方法 作用是一样的，*/
    private fun getRegisterVerifyCode(
        countryCode: String?,
        phone: String?,
        pictureCodeId: Long?,
        pictureCode: String?
    ) {
        loginDataStore.getRegisterVerifyCode(
            countryCode, phone, pictureCodeId, pictureCode
        ) { status, code, message, data ->
            if (status) {
                // ent may be absent, so every read below is null-safe, and null falls back to 0 or
                // an empty string when building the state.
                val ent: JSONObject? = data.optJSONObject("ent")
                // A picture code is needed only when ent.status is exactly 1. For example, status
                // 1 gives true, while status 0, status 2 or a missing ent gives false, because
                // null == 1 is false.
                val needPictureCode: Boolean = ent?.optInt("status") == 1
                val captchaid: Long? =
                    ent?.optLong("captchaid")
                val captchaurl: String? =
                    ent?.optString("captchaurl")
                // vtype stays nullable and is passed on as is: it is null when ent is missing and
                // an empty string when ent lacks the key.
                val vtype = ent?.optString("vtype")

                sendViewStates(
                    LoginUIStates.ShowPictureCode(
                        needPictureCode,
                        captchaid ?: 0,
                        captchaurl ?: "",
                        vtype
                    )
                )
            } else {
                sendViewStates(LoginUIStates.Error(code, message))
            }
        }
    }

    private fun checkRegisterVerifyCode(
        countryCode: String?,
        phone: String?,
        verifyCode: String?
    ) {
        loginDataStore.checkRegisterVCode(
            countryCode,
            phone,
            verifyCode
        ) { status, code, message, data ->
            if (status) {
                // The raw data object goes to the screen unparsed; nothing is stored here.
                sendViewStates(LoginUIStates.CheckVerifyCodeSuccess(data))
            } else {
                sendViewStates(LoginUIStates.Error(code, message))
            }
        }
    }

    private fun checkVerifyCode(
        countryCode: String?,
        phone: String?,
        verifyCode: String?,
        verifyCodeType: KVerifyCodeType?
    ) {
        loginDataStore.checkVerifyCode(
            countryCode,
            phone,
            verifyCode,
            verifyCodeType
        ) { status, code, message, data ->
            if (status) {
                sendViewStates(LoginUIStates.CheckVerifyCodeSuccess(data))
            } else {
                sendViewStates(LoginUIStates.Error(code, message))
            }
        }
    }

    private fun setNewFassword(
        countryCode: String?,
        phone: String?,
        verifyCode: String?,
        newPwd: String?
    ) {
        loginDataStore.setNewFassword(
            countryCode,
            phone,
            verifyCode,
            newPwd
        ) { status, code, message, data ->
            if (status) {
                // A successful password reset is reported as LoginSuccess with the reply data, the
                // same state the login paths use.
                sendViewStates(LoginUIStates.LoginSuccess(data))
            } else {
                sendViewStates(LoginUIStates.Error(code, message))
            }
        }
    }

    private fun fetchGetEmailCode(
        email: String?,
        pictureCodeId: Long?,
        pictureCode: String?
    ) {
        loginDataStore.getEmailVerifyCode(
            email,
            pictureCodeId,
            pictureCode
        ) { status, code, message, result ->
            if (status) {
                // This reply is parsed the same way as the register code reply. For example, ent
                // {status:1, captchaid:42, captchaurl:u} yields ShowPictureCode(true, 42, u,
                // vtype).
                val ent = result.optJSONObject("ent")
                val needPictureCode = ent?.optInt("status") == 1
                val captchaid = ent?.optLong("captchaid") ?: 0
                val captchaurl = ent?.optString("captchaurl") ?: ""
                val vtype = ent?.optString("vtype")
                sendViewStates(LoginUIStates.ShowPictureCode(needPictureCode, captchaid, captchaurl,vtype))
            } else {
                sendViewStates(LoginUIStates.Error(code, message))
            }
        }
    }

    private fun fetchPasswordLogin(
        countryCode: String?,
        phone: String?,
        password: String?,
        isSavedAccount: Boolean
    ) {
        loginDataStore.passwordLoginTask(
            countryCode,
            phone,
            password,
            isSavedAccount
        ) { status, code, message, data ->
            if (status) {
                // This path emits LoginSuccess without writing to AccountImpl here, unlike the
                // email-code and reading logins below.
                sendViewStates(LoginUIStates.LoginSuccess(data))
            } else {
                sendViewStates(LoginUIStates.Error(code, message))
            }
        }
    }

    private fun fetchPhoneVerifyCodeLogin(
        countryCode: String?,
        phone: String?,
        verifyCode: String?,
        vtype: String?
    ) {
        loginDataStore.phoneVCodeLoginTask(
            countryCode, phone, verifyCode, vtype
        ) { status, code, message, data ->
            if (status) {
                sendViewStates(LoginUIStates.LoginSuccess(data))
            } else {
                sendViewStates(LoginUIStates.Error(code, message))
            }
        }
    }

    private fun fetchEmailVCodeLogin(
        email: String?,
        verifyCode: String?,
        vtype: String?
    ) {
        loginDataStore.emailVCodeLoginTask(
            email, verifyCode, vtype
        ) { status, code, message, data ->
            if (status) {
                // A success status alone is not enough to count as a login: mid must be positive.
                // A missing mid reads as 0, so a reply like {mid:0} becomes Error carrying the
                // call's own code and message.
                if (data.optLong("mid") > 0) {
                    // Login state, member info and storage are all updated before the success
                    // state is sent, so a collector reacting to LoginSuccess finds the account
                    // already saved.
                    AccountImpl.getImpl().updateLoginState(
                        true,
                        data.optLong("mid"),
                        data.optString("pw"),
                        data.optString("token")
                    )
                    AccountImpl.getImpl().updateMemberInfo(data)
                    AccountImpl.getImpl().saveToStorage()
                    // Records 1 as the last login type, the same value the reading login writes.
                    AccountImpl.getImpl().saveLastLoginType(1)
                    sendViewStates(LoginUIStates.LoginSuccess(data))
                } else {
                    sendViewStates(LoginUIStates.Error(code, message))
                }
            } else {
                sendViewStates(LoginUIStates.Error(code, message))
            }
        }
    }


    private fun registerLogin(userRegisterFields: UserRegisterFields) {
        loginDataStore.loginRegister(userRegisterFields) { status, code, message, data ->
            if (status) {
                sendViewStates(LoginUIStates.LoginSuccess(data))
            } else {
                sendViewStates(LoginUIStates.Error(code, message))
            }
        }
    }

    private fun readingLogin(authCode: String?) {
        loginDataStore.readingLogin(authCode) { status, code, message, data ->
            if (status) {
                // The same positive-mid rule and AccountImpl writes as the email-code login apply
                // here.
                if (data.optLong("mid") > 0) {
                    AccountImpl.getImpl().updateLoginState(
                        true,
                        data.optLong("mid"),
                        data.optString("pw"),
                        data.optString("token")
                    )
                    AccountImpl.getImpl().updateMemberInfo(data)
                    AccountImpl.getImpl().saveToStorage()
                    AccountImpl.getImpl().saveLastLoginType(1)

                    // Defaults to false when the key is absent, so the screen is then told no
                    // phone binding is needed.
                    val isneedbindphone = data.optBoolean("isneedbindphone")
                    sendViewStates(LoginUIStates.ReadingLoginSuccess(isneedbindphone))
                } else {
                    sendViewStates(LoginUIStates.Error(code, message))
                }
            } else {
                sendViewStates(LoginUIStates.Error(code, message))
            }
        }
    }

    private fun loginSuccess() {
        // Rewrites the login state from AccountImpl's own current uid, password and token,
        // changing only the first flag to false, and then persists it.
        AccountImpl.getImpl().updateLoginState(
            false,
            AccountImpl.getImpl().uid,
            AccountImpl.getImpl().password,
            AccountImpl.getImpl().token
        )
        AccountImpl.getImpl().saveToStorage()
        // The close-all event is posted before navigation starts.
        EventBus.getDefault().post(Event(BaseEventType.DESTROY_ALL_ACTIVITIES))
        // Both branches open the same main route; the only difference is that the non-pad branch
        // first posts NORMAL_JUNIOR_LOGIN_SUCCESS.
        if (!PadManager.instance.getUsePad()) {
            EventBus.getDefault().post(Event(BaseEventType.NORMAL_JUNIOR_LOGIN_SUCCESS))
            ARouter.getInstance().build(BaseAppHelper.getMainRoutePath()).navigation()
        } else {
            ARouter.getInstance().build(BaseAppHelper.getMainRoutePath()).navigation()
        }
    }

    /**
     * Each state gets its own coroutine, so the data store callback returns at once instead of
     * waiting on emit, which suspends until current collectors have taken the value.
     */
    private fun sendViewStates(states: LoginUIStates) {
        viewModelScope.launch {
            _viewStates.emit(states)
        }
    }
}
