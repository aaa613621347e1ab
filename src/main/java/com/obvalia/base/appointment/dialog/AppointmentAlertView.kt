/*
 * Tells AppointmentAlertDialog's onGetView whether it received the content or tips TextView.
 */
package com.obvalia.base.appointment.dialog

enum class AppointmentAlertView {
    kContentView,
    kTipsView
}
