/*
 * Singleton that decides whether the pad layout is used: the device must be a pad and a stored
 * switch must be on.
 */
package com.obvalia.baselogic.utils.manage

import com.obvalia.baselogic.base.BaseApp
import com.obvalia.utils.AndroidPlatformUtil
import com.obvalia.utils.storage.AppKeyValueStore

class PadManager private constructor() {
    companion object {
        private const val SETTING_ITEM_FORCE_PAD_MODE_BOOLEAN = "setting_item_pad_mode"
        //三分屏时 主区域占用比例
        const val MAIN_HALF_SCREEN_SCALE = 0.382
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            PadManager()
        }
    }

    fun getUsePad(): Boolean {
        // The stored flag defaults to true, so a pad uses pad mode until closePadMode writes
        // false. Phones never use it, whatever the flag says.
        return AndroidPlatformUtil.isPad(BaseApp.getApplication()) && AppKeyValueStore.getBoolean(SETTING_ITEM_FORCE_PAD_MODE_BOOLEAN, true)
    }

    fun closePadMode(){
        AppKeyValueStore.putBoolean(SETTING_ITEM_FORCE_PAD_MODE_BOOLEAN, false)
    }

    fun openPadMode(){
        AppKeyValueStore.putBoolean(SETTING_ITEM_FORCE_PAD_MODE_BOOLEAN, true)
    }
}
