/*
 * Tells AppointmentAlertDialog's onClick which button was pressed, left or right.
 */
package com.obvalia.base.appointment.dialog

enum class AppointmentAlertStatus {
    kLeft,
    kRight
}
