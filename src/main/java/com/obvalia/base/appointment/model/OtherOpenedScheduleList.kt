package com.obvalia.base.appointment.model

import com.obvalia.base.appointment.module.Schedule
import com.obvalia.network.data.list.XCQueryList
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import org.json.JSONObject

/**
 * The open time slots of one teacher ([owner]), loaded from [urlSuffix] in one page and grouped by
 * day in the order the days arrive. With a [courseId] the query is for that course's timetable.
 * The reply also says how many hours ahead a booking must be made and the message to offer when
 * nothing is open.
 */
class OtherOpenedScheduleList(private val urlSuffix: String, private var owner: Long) : XCQueryList<Schedule>() {
    var courseId: Long = 0

    var alertBeforeHours: Int = 0
        private set

    var imNotifyString: String = ""
        private set

    private val byDay = LinkedHashMap<Long, ArrayList<Schedule>>()

    /** The days that have slots, each as its beginning in milliseconds. */
    fun days(): ArrayList<Long> = ArrayList(byDay.keys)

    fun getByDay(dayBeginning: Long): List<Schedule>? = byDay[dayBeginning]

    /** Shows another teacher's slots: the list loads again for the new owner. */
    fun updateOwner(owner: Long) {
        this.owner = owner
        refresh()
    }

    override fun query(isRefresh: Boolean, token: Int) {
        val params = JSONObject().put("uid", owner)
        if (courseId != 0L) {
            params.put("kid", courseId)
        }
        HttpTaskBuilder(urlSuffix)
            .setParams(params)
            .setListener { task ->
                val result = task.result
                if (result != null && result.success) {
                    val ent = result.data.optJSONObject("ent") ?: result.data
                    val slots = ArrayList<Schedule>()
                    ent.optJSONArray("list")?.let { list ->
                        for (i in 0 until list.length()) {
                            list.optJSONObject(i)?.let { slots.add(Schedule().parse(it)) }
                        }
                    }
                    alertBeforeHours = ent.optInt("alertbeforehours")
                    imNotifyString = ent.optString("imnotify")
                    byDay.clear()
                    for (slot in slots) {
                        val day = com.obvalia.utils.TimeUtil.getDayBeginning(slot.stamp * 1000)
                        byDay.getOrPut(day) { ArrayList() }.add(slot)
                    }
                    onQueryResult(token, isRefresh, true, slots, false, null)
                } else {
                    onQueryResult(token, isRefresh, false, null, false, result?.errorMsg())
                }
            }
            .execute()
    }
}
