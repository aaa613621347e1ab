/*
 * Records which kinds of problem were seen and reports them as a "types" list through toParam,
 * with the checking thresholds read from online config. Callers add codes with setType and call
 * clear to start over, since the list only grows otherwise.
 */
package com.rendavel.classroom.newroom.model

import androidx.compose.runtime.internal.StabilityInferred
import com.obvalia.baselogic.serverconfig.OnlineConfig
import com.obvalia.log.Param
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.MustBeDocumented
import org.json.JSONObject

@StabilityInferred(parameters = 0)
class Abnormal {
    @MustBeDocumented
    @Retention(AnnotationRetention.SOURCE)
    @Target(
        AnnotationTarget.VALUE_PARAMETER,
        AnnotationTarget.FIELD,
        AnnotationTarget.FUNCTION
    )
    annotation class AType {}

    companion object {
        const val NET = 1

        const val VOICE = 2

        const val MEMORY = 3

        const val CPU = 4

        const val OPPOSITE_NET = 5
    }

    private val abnormalTypes = ArrayList<Int>()
    /**
     * Backslashes are stripped from the config string. A null or blank string falls back to the
     * built-in JSON, and a non-JSON string makes construction throw.
     */
    private val config = JSONObject(
        OnlineConfig.getInstance().getString("classroom_abnormal_threshold")?.let {
            it.replace("\\", "")
        }?.takeIf {
            it.isNotBlank()
        } ?: "{\"ping\":400,\"lostRate\":40,\"cpuRate\":0.85,\"memory\":80}"
    )
    /**
     * optDouble uses the given default when a key is missing or is not a number.
     */
    val pingTime = config.optDouble("ping", 400.0)
    val lostRate = config.optDouble("lostRate", 40.0)
    val cpuRate = config.optDouble("cpuRate", 0.85)

    fun clear() {
        abnormalTypes.clear()
    }

    /**
     * Duplicates are kept, so adding NET twice lists it twice.
     */
    fun setType(@AType type: Int) {
        abnormalTypes.add(type)
    }

    fun toParam(): Param {
        return Param().apply {
            put("types", abnormalTypes)
        }
    }
}
