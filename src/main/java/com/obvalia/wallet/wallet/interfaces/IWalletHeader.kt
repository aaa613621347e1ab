/*
 * Wallet header contract with an optional layout view and setters for balance and account; the
 * exception and deposit setters default to doing nothing.
 */
package com.obvalia.wallet.wallet.interfaces

import android.view.View
import com.obvalia.wallet.wallet.model.SalaryAccount

interface IWalletHeader {
    val layoutView: View?

    fun setSalaryException(isSalaryException: Boolean) {}

    fun setBalance(balance: Double)

    fun setDeposit(depositInCents: Long) {}

    fun setAccount(account: SalaryAccount?)

}
