/*
 * Masks a phone string for display: it keeps the first and last characters and puts one asterisk
 * in place of each hidden character, so the length stays the same.
 */
package com.obvalia.talk.baseservice.util

import android.text.TextUtils

class PhoneNumberUtil {
    companion object {
        fun getAsterisk(count: Int): String {
            var asterisk = ""
            for (i in 0 until count) {
                asterisk = "$asterisk*"
            }

            return asterisk
        }

        fun getPhoneWithAsterisk(phone: String?): String {
            if (TextUtils.isEmpty(phone)) {
                return ""
            }

            val start: String
            val end: String
            // Six or more characters keep three at each end, so eleven digits become three digits,
            // five asterisks and three digits. Shorter strings split in half and gain no
            // asterisks.
            if (phone!!.length < 6) {
                start = phone.substring(0, (phone.length / 2))
                end = phone.substring((phone.length / 2))
            } else {
                start = phone.substring(0, 3)
                end = phone.substring(phone.length - 3)
            }
            return start + getAsterisk(phone.length - start.length - end.length) + end
        }
    }
}
