/*
 * Mutable holder for every extra that enterClassroom may send. Each type reads only its own
 * subset, so unset numeric and boolean fields go out as 0 or false, and a null mExtra is skipped.
 */
package com.rendavel.classroom.router

class ClassroomEntranceParam {
    var mClassroomVersion //课堂版本
            = 0
    var mRoomId //教室id
            : Long = 0
    var mLessonId //课堂id
            : Long = 0
    var mOrderId = 0L
    var mIsPlayback = false  //是否是回放 ，true则代表回放，false则不是回放
    var mIsParent = false // 是否是家长
    var mIsPopupHighLight = false // 弹窗是否突出按钮

    var mCId: Long = 0
    var mKId: Long = 0
    var mPreviewId //预习id
            : Long = 0
    var mSource //来源类型
            = 0
    var mHomeworkId: Long = 0
    var mStartTime: Long = 0
    var mRewId: Long = 0
    var mTaskId: Long = 0
    var mSecId: Long = 0
    var mIsReview = false
    var mOrientation //方向
            = 0
    var mPrepareStatus //预备状态
            = 0
    var mExtra: String? = null
    var intensiveType = 0
    var rType = 0
}
