package com.obvalia.baselogic.service

import android.app.Activity
import androidx.databinding.ObservableArrayList
import com.alibaba.android.arouter.facade.template.IProvider
import com.obvalia.baselogic.utils.permission.PermissionInfo

/**
 * 权限提示窗
 */
interface PermissionTipService : IProvider {
    /**
     * 弹出权限dialog
     * @param activity 界面
     * @param permissionStatus 权限弹窗类型
     * @param infos 权限列表信息
     * @param callback 回调
     * @return 回调
     */
    fun showDialog(
        activity: Activity,
        permissionStatus: Int,
        infos: ObservableArrayList<PermissionInfo>,
        callback: () -> Unit
    ): () -> Unit?
}
