/*
 * PermissionTipService is an ARouter provider contract that shows a permission tip on an activity,
 * with title, description, two button labels and a callback.
 */
package com.obvalia.talk.baseui.service

import android.app.Activity

import com.alibaba.android.arouter.facade.template.IProvider

interface PermissionTipService : IProvider {
    fun showPermissionTip(
        activity: Activity, type: Int, title: String,
        tipDesc: String, leftButton: String, rightButton: String, permissionCallback: PermissionCallback
    )
}
