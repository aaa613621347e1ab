/*
 * Source-only IntDef limiting annotated parameters and types to three gender codes; NONE (0) keeps
 * gender out of requests.
 */
package cn.obvalia.junior.appointment.selectteacher.model

import androidx.annotation.IntDef

@IntDef(
    value = [TeacherGender.NONE, TeacherGender.FEMALE, TeacherGender.MALE]
)
@Retention(
    AnnotationRetention.SOURCE
)
@Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.TYPE)
annotation class TeacherGender {
    companion object {
        const val NONE = 0

        const val MALE = 1
        const val FEMALE = 2
    }
}
