/*
 * Enum with a single event constant, kEventOtherScheduleTable.
 */
package com.obvalia.base.appointment.utils

enum class OtherScheduleTableEvent {
    kEventOtherScheduleTable,
}
