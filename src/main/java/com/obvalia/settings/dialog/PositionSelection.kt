/*
 * Stores two integer rotation positions, one for preview and one for publishing, each under its
 * own key in the app key-value store; nothing here reads them back.
 */
package com.obvalia.settings.dialog

import com.obvalia.utils.storage.AppKeyValueStore

object PositionSelection {
    private const val RTC_PUBLIC_ROTATE_POSITION = "rtc_public_rotate_position"
    private const val RTC_PREVIEW_ROTATE_POSITION = "rtc_preview_rotate_position"

    fun putPreviewPosition(position: Int) {
        AppKeyValueStore.putInt(RTC_PREVIEW_ROTATE_POSITION, position)
    }

    fun putPublishPosition(position: Int) {
        AppKeyValueStore.putInt(RTC_PUBLIC_ROTATE_POSITION, position)
    }
}
