/*
 * Wraps a popup action with an integer type so entries sort by type in ascending order. Ordering
 * looks only at type, while equals and hashCode also use function. So two entries with the same
 * type and different functions compare as 0 yet are not equal.
 */
package com.obvalia.talk.baseui.base.popuplist

import android.app.Activity

@Suppress("UNUSED")
class PopupEntity(
    @PopupType
    private val type: Int,
    val function: (Activity?, PopupDialog) -> Unit
) : Comparable<PopupEntity> {

    override operator fun compareTo(other: PopupEntity) = compareByType(type, other)

    /**
     * Example: type 1 against 3 gives -1, and 3 against 1 gives 1.
     */
    private fun compareByType(type: Int, popupEntity: PopupEntity): Int {
        return if (type == popupEntity.type) {
            0
        } else if (type < popupEntity.type) {
            -1
        } else {
            1
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PopupEntity) return false

        if (type != other.type) return false
        if (function != other.function) return false

        return true
    }

    override fun hashCode(): Int {
        var result = type
        result = 31 * result + function.hashCode()
        return result
    }

    override fun toString(): String {
        return "PopupEntity(type=$type, function=$function)"
    }

    @Retention(AnnotationRetention.SOURCE)
    @Target(AnnotationTarget.VALUE_PARAMETER)
    annotation class PopupType {
        companion object
    }
}
