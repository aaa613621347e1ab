/*
 * A source-only marker annotation whose companion constants 1, 2 and 3 name the hot, preferred and
 * follow teacher list types.
 */
package cn.obvalia.junior.appointment.selectteacher

@Target(
    AnnotationTarget.TYPE_PARAMETER,
    AnnotationTarget.FUNCTION,
    AnnotationTarget.VALUE_PARAMETER,
    AnnotationTarget.FIELD
)
@Retention(AnnotationRetention.SOURCE)
annotation class SelectTeacherType {
    companion object {
        const val TYPE_SELECT_TEACHER_HOT = 1
        const val TYPE_SELECT_TEACHER_PREFERRED = 2
        const val TYPE_SELECT_TEACHER_FOLLOW = 3
    }
}
