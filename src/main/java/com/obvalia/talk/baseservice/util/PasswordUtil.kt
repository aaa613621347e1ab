package com.obvalia.talk.baseservice.util

import android.text.InputFilter
import android.widget.EditText
import com.obvalia.talk.baselogic.R
import com.obvalia.talk.baseservice.passwd.IPasswdStrategy
import com.obvalia.talk.baseservice.passwd.SimplePasswdStrategy
import com.obvalia.talk.baseui.toast.RendavelToastUtils

/**
 * Password input rules shared by the login and settings screens.
 */
object PasswordUtil {

    /**
     * Keeps spaces out of a password field as they are typed.
     */
    fun initSpaceCheck(editText: EditText) {
        editText.filters = editText.filters + InputFilter { source, start, end, _, _, _ ->
            val typed = source.subSequence(start, end)
            if (typed.contains(' ')) typed.toString().replace(" ", "") else null
        }
    }

    /**
     * Checks password with the 6-to-20-character rule.
     */
    fun checkPassword(password: String?, allowSpace: Boolean): Boolean =
        checkPassword(SimplePasswdStrategy(""), password, allowSpace)

    /**
     * Checks password with strategy, which shows why a password fails; a password with a space
     * fails too unless allowSpace.
     */
    fun checkPassword(strategy: IPasswdStrategy, password: String?, allowSpace: Boolean): Boolean {
        val text = password ?: ""
        if (!allowSpace && text.contains(' ')) {
            RendavelToastUtils.showLENGTH_SHORT(R.string.password_no_space)
            return false
        }
        return strategy.checkPasswd(text)
    }
}
