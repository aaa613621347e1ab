/*
 * Implements PermissionTipService as a router-registered component that shows a
 * PermissionTipDialog built from the activity, permission status, info list and callback. The
 * dialog is shown at once, and the caller gets back a function it must call to close that dialog;
 * init does nothing.
 */
package com.obvalia.permission.component

import android.app.Activity
import android.content.Context

import androidx.databinding.ObservableArrayList

import com.alibaba.android.arouter.facade.annotation.Route
import com.obvalia.baselogic.service.PermissionTipService
import com.obvalia.baselogic.utils.permission.PermissionInfo
import com.obvalia.permission.PermissionTipDialog

@Route(path = "/permission/tip/diloag", name = "权限目的页")
class PermissionTipServiceImpl:PermissionTipService {
    override fun init(context: Context?) {

    }

    override fun showDialog(
        activity: Activity,
        permissionStatus:Int,
        infos: ObservableArrayList<PermissionInfo>,
        callback: () -> Unit
    ): () -> Unit {
        val permissionTipDialog = PermissionTipDialog(activity, permissionStatus, infos, callback)
        permissionTipDialog.show()
        // The returned closure holds this one dialog instance, so each showDialog call can only be
        // dismissed through its own returned function.
        return fun() {
            permissionTipDialog.dismiss(false)
        }
    }
}
