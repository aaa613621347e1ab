/*
 * Fetches a teacher's video status by id, with an optional lifecycle owner, and reports a success
 * flag and an integer status.
 */
package com.obvalia.talk.baseservice.service

import androidx.lifecycle.LifecycleOwner

import com.alibaba.android.arouter.facade.template.IProvider

/**
 * 老师视频上传审核状态
 */
interface TeacherVideoStatusService : IProvider {

    fun getTeacherVideoStatus(lifecycleOwner: LifecycleOwner?, teacherId: Long, result: (isSuccess: Boolean, status: Int) -> Unit)
}
