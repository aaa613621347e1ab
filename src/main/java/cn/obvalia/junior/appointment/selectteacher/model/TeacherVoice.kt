/*
 * Source-only IntDef for voice filter codes; TeacherFilterList omits the voice field when the
 * value equals NONE (0).
 */
package cn.obvalia.junior.appointment.selectteacher.model

import androidx.annotation.IntDef

@IntDef(value = [TeacherVoice.NONE, TeacherVoice.ENGLISH, TeacherVoice.AMERICAN])
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.TYPE)
annotation class TeacherVoice {

    companion object {
        const val NONE = 0

        const val ENGLISH = 1
        const val AMERICAN = 2
    }
}
