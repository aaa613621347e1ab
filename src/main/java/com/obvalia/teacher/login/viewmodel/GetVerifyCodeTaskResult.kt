/*
 * Mutable result of requesting a verification code, with picture-code details and error text.
 */
package com.obvalia.teacher.login.viewmodel

data class GetVerifyCodeTaskResult(
    var res: Boolean,
    var needPictureCode: Boolean,
    var pictureCodeId: Long,
    var pictureUrl: String,
    var hasBindByOther: Boolean,
    var errorMessage: String?
)
