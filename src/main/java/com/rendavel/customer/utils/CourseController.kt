/*
 * Returns true except on one hard-coded channel, where FunctionGray's ForceShowChildrenCourse
 * switch, default false, decides instead.
 */
package com.rendavel.customer.utils

import cn.cydevex.gray.FunctionGray
import com.obvalia.baselogic.arse.PackageHelper

object CourseController {
    fun showChildrenCourse(): Boolean {
        return "huawei" != PackageHelper.getAppHelper().getChannel() ||
                FunctionGray.isEnabled("ForceShowChildrenCourse", false)
    }
}
