package cn.obvalia.talk.module.studyplan.model

import java.util.ArrayList

// 上课时间
data class TeacherTime(val startexecstamp: Long,
                       var items: ArrayList<TeacherTimeItem>)
