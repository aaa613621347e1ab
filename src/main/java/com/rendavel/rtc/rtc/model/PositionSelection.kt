/*
 * Reads the stored rotation positions for publishing and for preview from the app key-value store.
 */
package com.rendavel.rtc.rtc.model

import com.obvalia.utils.storage.AppKeyValueStore

object PositionSelection {

    private const val RTC_PUBLIC_ROTATE_POSITION = "rtc_public_rotate_position"
    private const val RTC_PREVIEW_ROTATE_POSITION = "rtc_preview_rotate_position"

    /**
     * Both getters return -1 when nothing is stored under the key, so callers must treat -1 as
     * unset.
     */
    fun getPublishPosition() =
        AppKeyValueStore.getInt(RTC_PUBLIC_ROTATE_POSITION, -1)

    fun getPreviewPosition() =
        AppKeyValueStore.getInt(RTC_PREVIEW_ROTATE_POSITION, -1)
}
