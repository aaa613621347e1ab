/*
 * Sets showAllViews to true only when the teacher count is 0, so a count of 3 sets it false.
 */
package cn.obvalia.junior.appointment.selectteacher.header

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

internal suspend fun updateShowAllViews(
    showAllViews: MutableState<Boolean>,
    teacherListSize: State<Int>
) {
    // 如果老师列表为空，则展示全部内容
    showAllViews.value = teacherListSize.value == 0
}
