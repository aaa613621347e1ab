/*
 * Holds one classroom event (user, event id, type, client time and a JSON payload) and serializes
 * it to a JSONObject under the keys uid, eventid, eventtype, clienttime and data, with the type
 * written as its integer code.
 */
package com.rendavel.classroom.old.model

import org.json.JSONObject

class ClassroomAction(//user ID
        val user: Long, val eventId: Long,
        val eventType: ClassroomOperationType,
        val clientTime: Long, val data: JSONObject) {

    fun toJson(): JSONObject {
        val jsonObject = JSONObject()
        jsonObject.apply {
            put("uid", user)
            put("eventid", eventId)
            put("eventtype", eventType.value())
            put("clienttime", clientTime)
            put("data", data)
        }
        return jsonObject
    }

    enum class ClassroomOperationType(private val mValue: Int) {
        NetworkEvent(1),
        ClassroomBackgroundEvent(2),
        ClassroomForegroundEvent(3);

        fun value(): Int {
            return this.mValue
        }

        companion object {

            /**
             * Scans the three codes in order; an unknown value such as 0 or 7 yields NetworkEvent
             * rather than failing.
             */
            fun fromValue(value: Int): ClassroomOperationType {
                for (type in ClassroomOperationType.values()) {
                    if (type.value() == value) {
                        return type
                    }
                }

                return ClassroomOperationType.NetworkEvent
            }
        }
    }
}
