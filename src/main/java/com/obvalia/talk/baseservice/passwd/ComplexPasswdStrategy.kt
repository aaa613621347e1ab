/*
 * Checks that a password is 8 to 16 characters long and mixes at least two character classes. On
 * the first rule it breaks, it shows a long toast with that rule's message and returns false. The
 * hint is the constructor string, and the context is not used.
 */
package com.obvalia.talk.baseservice.passwd

import android.content.Context
import android.text.TextUtils

import com.obvalia.talk.baselogic.R
import com.obvalia.talk.baseui.toast.RendavelToastUtils

class ComplexPasswdStrategy(private val passwordHint: String) :
        IPasswdStrategy {

    override fun checkPasswd(password: String): Boolean {
        if (TextUtils.isEmpty(password) || password.length < 8) {
            RendavelToastUtils.showLENGTH_LONG(R.string.v0)
            return false
        }
        if (password.length > 16) {
            RendavelToastUtils.showLENGTH_LONG(R.string.w0)

            return false
        }
        // Digits and uppercase letters are their own classes, any other letter or digit counts as
        // lowercase, and everything else counts as other; for example, abcdefgh has one class and
        // fails, while abcdefg1 passes.
        val types: java.util.HashSet<String> = HashSet<String>()
        var c: Char
        for (i in 0 until password.length) {
            c = password[i]
            when {
                Character.isLetterOrDigit(c) -> when {
                    Character.isDigit(c) -> {
                        types.add("digit")
                    }
                    Character.isUpperCase(c) -> {
                        types.add("uppercase")
                    }
                    else -> {
                        types.add("lowercase")
                    }
                }
                else -> {
                    types.add("other")
                }
            }
            // Stops scanning once two classes are found, since more classes cannot change the
            // result.
            if (types.size >= 2) {
                break
            }
        }
        if (types.size >= 2) {
            return true
        } else {
            RendavelToastUtils.showLENGTH_LONG(R.string.y0)
            return false
        }
    }

    override fun getPasswdHint(context: Context): String {
        return passwordHint
    }
}
