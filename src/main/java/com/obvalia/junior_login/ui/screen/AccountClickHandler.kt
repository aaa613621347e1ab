/*
 * Handles taps in the saved-account list. Every pick, delete or cancel first folds the list
 * through foldState. A pick copies the account into the phone field. A delete removes the account
 * from AccountSavingUtil and then fills the field from whatever account is now first. In each case
 * the country code is taken from CountryUtils using the channel stored for that account.
 */
package com.obvalia.junior_login.ui.screen

import androidx.compose.runtime.MutableState
import com.obvalia.baselogic.utils.AccountSavingUtil
import com.obvalia.baselogic.utils.CountryUtils
import com.obvalia.junior_login.ui.dialog.LoginAccountListDlg

/**
 * 账号列表点击处理
 */
class AccountClickHandler(
    private val accountSavingUtil: AccountSavingUtil,
    private val foldState: MutableState<Boolean>,
    private val showDropDownState: MutableState<Boolean>,
    private val phoneState: MutableState<String>,
    private val countryCodeState: MutableState<String>
) : LoginAccountListDlg.OnAccountClick {
    override fun onAccountClick(account: String, delete: Boolean) {
        foldState.value = true

        if (delete) {
            val delPhoneOrEmail = account
            accountSavingUtil.removeAccount(delPhoneOrEmail)

            // When the last saved account is deleted, the dropdown is hidden and the phone field
            // cleared, and the country code falls back to the channel looked up with an empty key.
            if (accountSavingUtil.accountIds.isEmpty()) {
                showDropDownState.value = false

                phoneState.value = ""
                countryCodeState.value = CountryUtils.getDefaultPhoneCode(accountSavingUtil.getChannel(""))
            } else {
                // accountIds is read after removal, so index 0 is the new first account and the
                // cast expects it to hold a String.
                val first =  accountSavingUtil.accountIds[0] as String

                phoneState.value = first
                countryCodeState.value = CountryUtils.getDefaultPhoneCode(accountSavingUtil.getChannel(first))
            }

        } else {
            phoneState.value = account
            countryCodeState.value = CountryUtils.getDefaultPhoneCode(accountSavingUtil.getChannel(account))
        }
    }

    override fun onAccountCancel() {
        foldState.value = true
    }
}
