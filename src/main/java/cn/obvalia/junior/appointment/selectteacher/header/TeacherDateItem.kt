/*
 * Renders one date cell of a lazy list and writes the tapped date into the header view's
 * selectedDate2 state.
 */
package cn.obvalia.junior.appointment.selectteacher.header

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import cn.obvalia.junior.appointment.selectteacher.header.views.DateItem

@Composable
internal fun LazyItemScope.TeacherDateItem(
    index: Int,
    context: Context,
    dateList: State<ArrayList<DateStruct>?>,
    selectedDate: State<DateStruct?>,
    view: TeacherFilterHeaderView,
) {
    // Requires dateList to be non-null and index to be in range, otherwise this line throws.
    val item = dateList.value!![index]
    // The callback is kept across recompositions and rebuilt only when view changes.
    val onSelect = remember(view) {
        { selected: DateStruct ->
            view.selectedDate2.value = selected
        }
    }
    DateItem(
        context,
        item,
        selectedDate,
        onSelect
    )
}
