/*
 * Event kinds for cancel-class flows; it holds a single guide-cancel entry.
 */
package cn.obvalia.junior.appointment.cancel

enum class CancelClassEventType {
    kGuideCancelFixedClass
}
