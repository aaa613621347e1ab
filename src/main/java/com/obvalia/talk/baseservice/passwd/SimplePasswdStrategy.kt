/*
 * Accepts any password of 6 to 20 characters inclusive, with no character rules. An empty or
 * too-short password gets one long toast and a too-long one gets another, and the hint is the
 * constructor string.
 */
package com.obvalia.talk.baseservice.passwd

import android.content.Context
import android.text.TextUtils

import com.obvalia.talk.baselogic.R
import com.obvalia.talk.baseui.toast.RendavelToastUtils

class SimplePasswdStrategy(private val passwordHint: String): IPasswdStrategy {

    override fun checkPasswd(password: String): Boolean {
        if (TextUtils.isEmpty(password) || password.length < 6) {
            RendavelToastUtils.showLENGTH_LONG(R.string.u0)
            return false
        }
        if (password.length > 20) {
            RendavelToastUtils.showLENGTH_LONG(R.string.x0)
            return false
        }
        return true
    }

    override fun getPasswdHint(context: Context): String {
        return passwordHint
    }
}
