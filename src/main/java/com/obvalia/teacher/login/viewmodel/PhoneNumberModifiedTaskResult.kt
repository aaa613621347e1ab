/*
 * Carries a phone-change outcome: a success flag and, on failure, the server's message.
 */
package com.obvalia.teacher.login.viewmodel

data class PhoneNumberModifiedTaskResult(var res: Boolean, var errorMessage: String?)
