/*
 * Three-level picker data: each time holds hours, and each hour holds minutes. At every level,
 * text is the label and value a Long; equality compares text only.
 */
package cn.obvalia.talk.module.studyplan.model

import java.util.ArrayList

class AppointmentTime(
    val text: String,
    val value: Long,
    val hourList: ArrayList<AppointmentHour>
) {
    class AppointmentHour(
        val text: String,
        val value: Long,
        val minuteList: ArrayList<AppointmentMinute>
    ) {
        override fun equals(other: Any?): Boolean {
            return text.equals((other as AppointmentHour).text)
        }
    }

    class AppointmentMinute(
        val text: String,
        val value: Long
    ) {
        override fun equals(other: Any?): Boolean {
            return text.equals((other as AppointmentMinute).text)
        }
    }
}
