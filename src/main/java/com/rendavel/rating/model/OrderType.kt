package com.rendavel.rating.model

/**
 * The kind of a class order as the server's "ordertype" value carries it. An unknown value reads
 * as kNon.
 */
enum class OrderType(val value: Int) {
    kNon(0),
    kFreeTrial(1),
    kAssessment(2),
    kTestLesson(3),
    kRecordLesson(4),
    kUnitExam(5);

    companion object {
        @JvmStatic
        fun fromValue(value: Int): OrderType = values().firstOrNull { it.value == value } ?: kNon
    }
}
