/*
 * A picker entry that shows text and carries a Long value; equality compares text only and ignores
 * value.
 */
package cn.obvalia.talk.module.studyplan.model

import com.contrarywind.interfaces.IPickerViewData

class AppointmentString(val text: String, val value: Long): IPickerViewData {
    override fun getPickerViewText(): String {
        return text
    }

    override fun equals(other: Any?): Boolean {
        return text.equals((other as AppointmentString).text)
    }
}
