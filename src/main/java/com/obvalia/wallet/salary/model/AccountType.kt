/*
 * Source-only IntDef that limits annotated parameters, functions and property getters to the three
 * account-type constants, so lint flags any other integer.
 */
package com.obvalia.wallet.salary.model

import androidx.annotation.IntDef

/**
 * 账号类型
 */
@IntDef(AccountType.ACCOUNT_TYPE_PAYONNER, AccountType.ACCOUNT_TYPE_AIR_WALLEX, AccountType.ACCOUNT_TYPE_BANK_CARD)
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY_GETTER)
annotation class AccountType {
    companion object {
        const val ACCOUNT_TYPE_PAYONNER = 1
        const val ACCOUNT_TYPE_AIR_WALLEX = 2

        const val ACCOUNT_TYPE_BANK_CARD = 3
    }
}
