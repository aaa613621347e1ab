/*
 * Defines integer constants, kept in the companion of a source-retained annotation, that select
 * what happens after a teacher is chosen.
 */
package cn.obvalia.junior.appointment.selectteacher

@Retention(AnnotationRetention.SOURCE)
@Target(
    AnnotationTarget.TYPE_PARAMETER,
    AnnotationTarget.FUNCTION,
    AnnotationTarget.VALUE_PARAMETER
)
annotation class AfterActionType {
    companion object {
        const val TYPE_AFTER_ACTION_BACK: Int = 0 //回到上一页
        const val TYPE_AFTER_ACTION_SINGLE_APPOINTMENT: Int = 1 //单课预约
        const val TYPE_AFTER_ACTION_FIX_APPOINTMENT: Int = 2//固定预约
    }
}
