/*
 * Source-only annotation for value parameters; it is dropped at compile time.
 */
package cn.obvalia.talk.module.classroom.leave

@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.VALUE_PARAMETER)
annotation class PopupType {
    companion object
}
