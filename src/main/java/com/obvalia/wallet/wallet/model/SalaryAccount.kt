/*
 * Serializable salary payout account model, built from a JSON object by parse, which maps the
 * snake-case keys onto the fields. Province and city stay private and are exposed only joined
 * through getCityName.
 */
package com.obvalia.wallet.wallet.model

import android.text.TextUtils
import java.io.Serializable
import org.json.JSONObject

/**
 * 账户信息
 */
data class SalaryAccount(
    val accountType: Int, // 账户打款类型
    val accountTypeName: String? = null, // 账户打款类型名称
    val account: String? = null, // 账号
    val accountName: String? = null, // 账户姓名
    val bankName: String? = null, // 银行名称
    val subBranch: String? = null, // 支行名称
    val certType: Int, // 证件类型
    val certId: String? = null, // 证件号码
    val nationality: String? = null, // 国籍
    val payFrequency: Int, // 打款频率
    val accountException: Boolean, // 账户是否异常
    val statusTip: String? = null, // 异常提示信息
    private val mProvince: String? = null, // 开卡地址省
    private val mCityName: String? = null // 开卡地址市
) : Serializable {
    companion object {
        const val K_PROVINCE_CITY_DIVIDER = "_"

        /**
         * Returns null only for a null object. Missing keys become empty strings or 0 through
         * optString and optInt, so a sparse object still yields an account.
         */
        fun parse(accountData: JSONObject?): SalaryAccount? {
            if (accountData == null) {
                return null
            }

            val accountNum = accountData.optString("account")
            val payType = accountData.optInt("pay_type")
            val payTypeName = accountData.optString("pay_type_name")
            val name = accountData.optString("name")
            val bankName = accountData.optString("bankname")
            val province = accountData.optString("province")
            val city = accountData.optString("city")
            val subBranch = accountData.optString("subbranch")
            val certificateType = accountData.optInt("certtype")
            val certId = accountData.optString("certid")
            val nationality = accountData.optString("nationality")
            val payoutFrequency = accountData.optInt("payout_frequency")
            // The account counts as abnormal only when status is exactly 2; any other or missing
            // status gives false.
            val isAccountException = accountData.optInt("status") == 2
            val statusTip = accountData.optString("payout_prompt")

            // Arguments are positional, so province and city must stay last to land in mProvince
            // and mCityName.
            return SalaryAccount(payType, payTypeName, accountNum, name, bankName, subBranch,
                certificateType, certId, nationality, payoutFrequency, isAccountException, statusTip, province, city)
        }
    }


    /**
     * Returns an empty string unless both parts are non-empty; for example, province A and city B
     * give A_B.
     */
    fun getCityName(): String {
        return if (TextUtils.isEmpty(mProvince) || TextUtils.isEmpty(mCityName)) {
            ""
        } else "$mProvince$K_PROVINCE_CITY_DIVIDER$mCityName"
    }

}
