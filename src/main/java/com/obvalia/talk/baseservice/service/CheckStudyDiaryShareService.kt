/*
 * ARouter provider exposing one check that takes no arguments and returns no result.
 */
package com.obvalia.talk.baseservice.service

import com.alibaba.android.arouter.facade.template.IProvider

interface CheckStudyDiaryShareService : IProvider {

    /**
     * 检测学习日记的分享信息
     */
    fun checkStudyDiaryShare()
}
