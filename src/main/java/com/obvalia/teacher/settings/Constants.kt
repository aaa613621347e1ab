/*
 * String constants shared by the settings code: an event id, event labels and a tag label.
 */
package com.obvalia.teacher.settings

object Constants {
    const val EVENT_ID_ACCOUNT_INFO = "Account_info"
    const val kEventLabel = "individual_label"
    const val kEventStudentTag = "Tag_For_Student"
    const val kTagLabelAdd = "添加标签"
}
