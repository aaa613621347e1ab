/*
 * Exposes a navigation argument type so destinations can pass KVerifyCodeType enum values as
 * arguments.
 */
package com.obvalia.junior_login.ui.screen.navtype

import com.ramcosta.composedestinations.navargs.primitives.DestinationsEnumNavType
import com.obvalia.account.entity.KVerifyCodeType

public val kVerifyCodeTypeEnumNavType: DestinationsEnumNavType<KVerifyCodeType> = DestinationsEnumNavType(
    KVerifyCodeType::class.java
)
