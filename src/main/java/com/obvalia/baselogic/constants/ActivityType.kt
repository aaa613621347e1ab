package com.obvalia.baselogic.constants

/**
 * The screen the main activity should open, carried as the "ActivityType" int extra
 * (see ActivityIntentUtil). 2 is taken by the chat notification.
 */
enum class ActivityType(private val value: Int) {
    kNone(0),
    kCallActivity(1),
    MyScheduleActivity(3),
    kMyFollowerActivity(4),
    kServicerProfileActivity(5);

    fun value(): Int = value
}
