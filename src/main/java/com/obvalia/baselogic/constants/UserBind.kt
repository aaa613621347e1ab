/*
 * Pairs a kid value with its MemberInfo in one mutable data class.
 */
package com.obvalia.baselogic.constants

import com.obvalia.account.image.MemberInfo

data class UserBind (var kid: Long, var memberInfo: MemberInfo)
