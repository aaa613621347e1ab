/*
 * Source-only StringDef limiting annotated parameters to three nation strings; being dropped from
 * compiled output, it enforces nothing at runtime.
 */
package cn.obvalia.junior.appointment.selectteacher.model

import androidx.annotation.StringDef

@StringDef(
    value = [TeacherNation.NONE, TeacherNation.CN, TeacherNation.FOREIGN]
)
@Retention(
    AnnotationRetention.SOURCE
)
@Target(AnnotationTarget.VALUE_PARAMETER)
annotation class TeacherNation {
    companion object {
        const val NONE = "NONE"

        const val CN = "CN"
        const val FOREIGN = "FOREIGN"
    }
}
