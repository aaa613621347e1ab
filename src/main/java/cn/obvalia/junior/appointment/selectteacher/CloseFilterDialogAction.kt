/*
 * Callback that hides the teacher filter dialog by clearing the flag in the fragment's view model.
 */
package cn.obvalia.junior.appointment.selectteacher

internal class CloseFilterDialogAction(private val fragment: OfficialCourseTeacherFilterFragment) :
    Function0<Unit> {
    override fun invoke() {
        fragment.mViewModel.setTeacherFilterDialog(false)
    }
}
