package com.obvalia.talk.baseservice.passwd

import android.content.Context

/**
 * A password rule: validates input and supplies its hint text.
 */
interface IPasswdStrategy {

    /**
     * 检查密码是否符合规则
     *
     * @return true : 符合规则
     *         false: 不符合规则
     */
    fun checkPasswd(password: String): Boolean

    /**
     * 获取密码规则的提示
     */
    fun getPasswdHint(context: Context): String
}
