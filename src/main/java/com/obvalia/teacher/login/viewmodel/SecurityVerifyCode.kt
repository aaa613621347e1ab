/*
 * Source-only parameter annotation whose companion holds two string constants.
 */
package com.obvalia.teacher.login.viewmodel

@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(
    AnnotationRetention.SOURCE
)
annotation class SecurityVerifyCode {
    companion object {
        const val K_SECURITY_CHECK = "security_check"

        const val K_UP_PHONE = "upphone"
    }
}
