/*
 * Shared constants for the appointment module: millisecond durations built up from a half hour,
 * the column count of the time selector grid, and behavior log names for the reservation list
 * fetch and its outcomes.
 */
package cn.obvalia.junior.appointment.utils

object Constants {

    /***************************************  Time  ***************************************************/
    const val HALF_HOUR_MILL_SECONDS: Long = 1000L * 60L * 30L
    const val HOUR_MILL_SECONDS: Long = HALF_HOUR_MILL_SECONDS * 2L
    /**
     * Worked through: 1000 * 60 * 30 = 1,800,000 ms per half hour, doubled to 3,600,000 per hour,
     * times 24 gives 86,400,000 per day.
     */
    const val DAY_MILL_SECONDS: Long = HOUR_MILL_SECONDS * 24L

    /***************************************  list  ***************************************************/
    const val APPOINTMENT_TIME_SELECTOR_COLUMN = 3


    /***************************************  behavior log  ***************************************************/
    const val BEHAVIOR_LOG_NAME_RESERVE_LIST_FETCH = "reserv_list_fetch"
    const val BEHAVIOR_LOG_NAME_RESERVE_LIST_FETCH_SUCCESS = "reserv_list_fetch_suc"
    const val BEHAVIOR_LOG_NAME_RESERVE_LIST_FETCH_FAILED = "reserv_list_fetch_fail"
}
