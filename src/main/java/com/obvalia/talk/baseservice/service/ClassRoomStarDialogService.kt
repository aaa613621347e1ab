/*
 * ARouter provider that shows a star-rating dialog. The activity may be null, and completion goes
 * to a no-argument callback.
 */
package com.obvalia.talk.baseservice.service

import android.app.Activity
import com.alibaba.android.arouter.facade.template.IProvider

interface ClassRoomStarDialogService : IProvider {

    /**
     *  显示上一次课程评价 弹窗
     */
    fun showClassroomStar(activity: Activity?, starCount: Int, function: () -> Unit)
}
