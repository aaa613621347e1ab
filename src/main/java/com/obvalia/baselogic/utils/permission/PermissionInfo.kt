package com.obvalia.baselogic.utils.permission

/**
 * 权限信息
 * @property name String
 * @property tip String
 */
class PermissionInfo (var name: String, var tip: String)
