/*
 * Copies the three filter states into one TeacherFilterData, hands it to the fragment's view
 * model, and only then asks the view model to close the filter dialog.
 */
package cn.obvalia.junior.appointment.selectteacher

import androidx.compose.runtime.MutableState
import cn.obvalia.junior.appointment.selectteacher.model.TeacherFilterData

class ApplyFilter(private val fragment: OfficialCourseTeacherFilterFragment, private val voiceFilter: MutableState<Int>, private val genderFilter: MutableState<Int>, private val nationFilter: MutableState<String>) : () -> Unit {
    override fun invoke() {
        fragment.mViewModel.setTeacherFilterData(
            TeacherFilterData(
                voiceFilter.value,
                genderFilter.value,
                if (nationFilter.value == "CN") arrayListOf("CN") else arrayListOf(),
                if (nationFilter.value == "FOREIGN") arrayListOf(
                    "CN"
                ) else arrayListOf()
            )
        )
        fragment.mViewModel.setTeacherFilterDialog(false)
    }
}
