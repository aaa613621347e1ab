/*
 * Describes a failed request by error kind, an optional message and a klapi string, and serializes
 * them into a JSONObject with the kind stored as its integer code.
 */
package com.rendavel.classroom.old.model

import org.json.JSONObject

class ClassroomNetworkErr(val type: NetworkErrType, val message: String?, val klapi: String) {

    fun toJson(): JSONObject {
        val jsObject = JSONObject()
        jsObject.apply {
            put("errortype", type.value())
            // org.json's put removes the key when the value is null, so a null message leaves msg
            // out entirely instead of writing null.
            put("msg", message)
            put("klapi", klapi)
        }
        return jsObject
    }

    enum class NetworkErrType(private val mValue: Int) {
        RendaVelServerErr(1),
        AgoraErr(2);

        fun value(): Int {
            return this.mValue
        }

        companion object {

            /**
             * Unknown codes fall back to RendaVelServerErr.
             */
            fun fromValue(value: Int): NetworkErrType {
                for (type in NetworkErrType.values()) {
                    if (type.value() == value) {
                        return type
                    }
                }

                return NetworkErrType.RendaVelServerErr
            }
        }
    }
}
