/*
 * Holds the schedule tab's main state; it starts as Loading and the query listener replaces it
 * with HasSchedule or an empty state.
 */
package com.obvalia.base.appointment.viewmodel

import com.obvalia.base.appointment.model.ScheduleTableModel

/**
 * 排期 Tab 主体状态：5 态互斥，UI 端透传渲染即可。
 */
sealed class SchedulePageState {
    object Loading : SchedulePageState()
    /** isServicer 为真且无排期时的空态。 */
    object EmptyServicer : SchedulePageState()
    object EmptySingleClass : SchedulePageState()
    /**
     * The string is empty when the list supplies none.
     */
    data class EmptyIM(val imNotifyString: String) : SchedulePageState()
    data class HasSchedule(
        val items: List<ScheduleTableModel>,
        val alertBeforeHours: Int,
    ) : SchedulePageState()
}
