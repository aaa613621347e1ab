package cn.obvalia.talk.module.studyplan.model

/**
 * 老师
 */
data class Teacher (
        val teaid:Long?,
        val name:String?,
        val avatar:String?
)
