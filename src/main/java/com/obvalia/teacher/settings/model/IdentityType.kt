package com.obvalia.teacher.settings.model

import com.contrarywind.interfaces.IPickerViewData
import com.obvalia.utils.AndroidPlatformUtil

data class IdentityType(
    val id: Int,
    private val chineseName: String,
    private val englishName: String
): IPickerViewData {

    /**
     * Picked on every read, so the label follows AndroidPlatformUtil.isChineseLocale() at that moment.
     */
    val name: String
    get() {
        return if (AndroidPlatformUtil.isChineseLocale()) {
            chineseName
        } else {
            englishName
        }
    }

    override fun getPickerViewText(): String {
        return name
    }

}
