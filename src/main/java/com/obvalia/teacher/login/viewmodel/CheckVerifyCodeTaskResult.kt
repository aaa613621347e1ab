/*
 * Mutable result of a verification-code check; ticket stays null unless it is passed in.
 */
package com.obvalia.teacher.login.viewmodel

import java.util.HashMap

data class CheckVerifyCodeTaskResult(
    var res: Boolean,
    var verifyCode: String?,
    var hasBindByOther: Boolean,
    var errorMessage: String?,
    var ext: HashMap<String, Any>,
    var ticket: String? = null
)
