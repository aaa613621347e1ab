/*
 * Holds one mutable flag, autoPassword, as a login-register task's result.
 */
package com.obvalia.junior_login.data.model

data class LoginRegisterTaskResult(var autoPassword: Boolean)
