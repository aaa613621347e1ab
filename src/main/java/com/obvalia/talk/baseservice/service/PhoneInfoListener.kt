/*
 * Callback that receives a status code and a nullable result string for a phone-number lookup.
 */
package com.obvalia.talk.baseservice.service

/**
 * 获取取号信息
 */
interface PhoneInfoListener {
    fun getPhoneInfo(code: Int, result: String?)
}
