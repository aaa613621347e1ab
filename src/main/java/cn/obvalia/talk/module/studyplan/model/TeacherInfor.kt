package cn.obvalia.talk.module.studyplan.model

/**
 * 老师信息
 */

data class TeacherInfor(val avatar:String, val name:String)
