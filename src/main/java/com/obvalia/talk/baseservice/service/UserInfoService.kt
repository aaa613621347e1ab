/*
 * UserInfoService is an ARouter provider contract that asks the implementation to refresh the
 * current user's information.
 */
package com.obvalia.talk.baseservice.service

import com.alibaba.android.arouter.facade.template.IProvider

interface UserInfoService : IProvider {
    fun refreshUserInfo()
}
