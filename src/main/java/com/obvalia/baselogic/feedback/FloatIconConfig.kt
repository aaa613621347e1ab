/*
 * Persists the floating icon's last edge and two position values in AppKeyValueStore; the getters
 * fall back to fixed defaults when nothing is saved.
 */
package com.obvalia.baselogic.feedback

import com.obvalia.utils.storage.AppKeyValueStore

object FloatIconConfig {

    private const val EDGE_LEFT = 0
    private const val EDGE_RIGHT = 1
    private const val EDGE_UNKNOWN = -1

    private const val FLOAT_ICON_EDGE = "float_icon_edge"
    private const val FLOAT_ICON_POS_Y = "float_icon_pos_y"
    private const val FLOAT_ICON_POS_X = "float_icon_pos_x"

    /**
     * Returns EDGE_UNKNOWN (-1) until saveLastEdge has run once, so callers can tell that no edge
     * was ever stored.
     */
    val lastEdge: Int
        get() = AppKeyValueStore.getInt(FLOAT_ICON_EDGE, EDGE_UNKNOWN)

    /**
     * Reads the y-position key and defaults to 200, while lastPosRM reads the x key and defaults
     * to 100.
     */
    val lastPosBM: Int
        get() = AppKeyValueStore.getInt(FLOAT_ICON_POS_Y, 200)

    val lastPosRM: Int
        get() = AppKeyValueStore.getInt(FLOAT_ICON_POS_X, 100)

    fun saveLastEdge(isLeft: Boolean) {
        AppKeyValueStore.putInt(FLOAT_ICON_EDGE, if (isLeft) EDGE_LEFT else EDGE_RIGHT)
    }

    fun saveLastPosBM(value: Int) {
        AppKeyValueStore.putInt(FLOAT_ICON_POS_Y, value)
    }

    fun saveLastPosRM(value: Int) {
        AppKeyValueStore.putInt(FLOAT_ICON_POS_X, value)
    }
}
