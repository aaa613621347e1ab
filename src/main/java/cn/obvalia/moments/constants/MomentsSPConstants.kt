/*
 * Exposes a persisted Boolean flag for new followed moments, reading and writing AppKeyValueStore
 * under one fixed key on every access.
 */
package cn.obvalia.moments.constants

import com.obvalia.utils.storage.AppKeyValueStore

object MomentsSPConstants {

    private const val K_SHARE_PREFERENCE_KEY_HAS_NEW_CONCERNED_MOMENTS = "has_concerned_moments"

    /**
     * 有无新的关注动态
     */
    var  hasNewConcernedMoments: Boolean
        get() = AppKeyValueStore.getBoolean(K_SHARE_PREFERENCE_KEY_HAS_NEW_CONCERNED_MOMENTS)
        set(value) {
            AppKeyValueStore.putBoolean(K_SHARE_PREFERENCE_KEY_HAS_NEW_CONCERNED_MOMENTS, value)
        }
}
