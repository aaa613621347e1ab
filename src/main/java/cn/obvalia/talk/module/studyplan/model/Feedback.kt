/*
 * A feedback option; text and select are mutable, and select starts false.
 */
package cn.obvalia.talk.module.studyplan.model

data class Feedback(
    /**
     * 反馈id
     */
    val id:Int?,
    /**
     * 反馈内容
     */
    var text:String?,
    /**
     * 是否被选中
     */
    var select:Boolean = false
)
