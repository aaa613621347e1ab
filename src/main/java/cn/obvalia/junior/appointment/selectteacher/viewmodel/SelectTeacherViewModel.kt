/*
 * Holds state for the teacher-selection screens. Each value lives in a private `MutableLiveData`
 * exposed as read-only `LiveData`. Every setter uses `postValue`, so it can be called off the main
 * thread; observers receive the value later on the main thread, and posts made close together can
 * collapse into the last one. `checkCanHold` is a separate one-shot server query whose answer goes
 * to a callback instead of LiveData.
 */
package cn.obvalia.junior.appointment.selectteacher.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import cn.obvalia.junior.appointment.selectteacher.model.TeacherFilterData

import com.obvalia.account.AccountImpl
import com.obvalia.account.image.MemberInfo
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel

class SelectTeacherViewModel : RendaVelViewModel() {
    /**
     * Holds no size until a list is reported.
     */
    private val _teacherListSize = MutableLiveData<Int>()
    val teacherListSize: LiveData<Int> = _teacherListSize

    /**
     * Starts as false, so observers see the dialog as hidden until a value is posted.
     */
    private val _filterDialogShown = MutableLiveData(false)
    val filterDialogShown: LiveData<Boolean> = _filterDialogShown

    private val _teacherFilterData = MutableLiveData<TeacherFilterData?>()
    val teacherFilterData: LiveData<TeacherFilterData?> = _teacherFilterData

    private val _selectedTeacher = MutableLiveData<MemberInfo?>()
    val selectedTeacher: LiveData<MemberInfo?> = _selectedTeacher

    /**
     * The three values travel in one object, so observers get them together.
     */
    private val _newFilterTriple = MutableLiveData<Triple<Int, Long, TeacherFilterData?>>()
    val newFilterTriple: LiveData<Triple<Int, Long, TeacherFilterData?>> = _newFilterTriple

    // Asks the server whether the student can hold the given time slot with the teacher
    fun checkCanHold(
        kid: Long,
        k12Grade: Int,
        teacherId: Long,
        stamp: Long,
        isSingle: Boolean,
        callBack: (Boolean, String) -> Unit
    ) {
        // The request is tied to this ViewModel's lifecycle owner, and the current account id is
        // sent as `stuid`. `isSingle` picks `SelfHold`, otherwise `AutoAppoint`. A failed request
        // reports false with the server error text, and a successful one reports `canhold` and
        // `message` from the response data.
        HttpTaskBuilder("/kidapi/appointment/stu/stamp/check")
            .setLifecycleOwner(getLifeCycleOwner())
            .addParam("stuid", AccountImpl.getImpl().userId)
            .addParam("kid", kid)
            .addParam("teaid", teacherId)
            .addParam("stamp", stamp)
            .addParam("k12grade", k12Grade)
            .addParam("appoint_type", if (isSingle) "SelfHold" else "AutoAppoint")
            .setListener { task ->
                callBack(
                    if (task.result.success) task.result.data.optBoolean("canhold") else false,
                    if (task.result.success) task.result.data.optString("message") else task.result.errMsg(),
                )
            }.execute()
    }

    fun setTeacherListSize(size: Int) {
        // Posts that arrive before the main thread runs keep only the latest size.
        _teacherListSize.postValue(size)
    }

    fun setTeacherFilterDialog(show: Boolean) {
        _filterDialogShown.postValue(show)
    }

    fun setTeacherFilterData(teacherFilterData: TeacherFilterData?) {
        _teacherFilterData.postValue(teacherFilterData)
    }

    /**
     * The parameter is non-null, so this setter cannot clear the selection even though the
     * LiveData allows null.
     */
    fun setSelectedTeacher(memberInfo: MemberInfo) {
        _selectedTeacher.postValue(memberInfo)
    }

    fun setFilterTriple(triple: Triple<Int, Long, TeacherFilterData?>) {
        _newFilterTriple.postValue(triple)
    }

}
