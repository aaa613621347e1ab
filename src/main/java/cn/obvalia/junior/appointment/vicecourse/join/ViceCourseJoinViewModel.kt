/*
 * Fetches bookable units and course details over HTTP and posts the results into LiveData that a
 * screen can observe. getAvailableAppointmentViceCourse sends the current mSelectedSecId, then
 * replaces it with the secid from the response. setViceCourseClassTime reads kid from
 * viceCourseData and secid from mSelectedSecId, so it expects that fetch to have run first, or it
 * sends 0 for both. Failed list and detail requests leave the LiveData unchanged.
 */
package cn.obvalia.junior.appointment.vicecourse.join

import androidx.lifecycle.MutableLiveData

import cn.obvalia.junior.appointment.model.ViceCourseJoinInfo
import cn.obvalia.junior.appointment.model.ViceCourseUnit

import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import com.obvalia.talk.baseui.toast.RendavelToastUtils

class ViceCourseJoinViewModel : RendaVelViewModel() {

    var viceCourseData = MutableLiveData<ViceCourseJoinInfo>()

    var viceCourseUnit = MutableLiveData<ArrayList<ViceCourseUnit>>()

    var mSelectedSecId = MutableLiveData<Long>()

    /**
     * 获取第二课堂可预约单元
     */
    fun getAvailableAppointmentUnitList(kid: Long) {
        HttpTaskBuilder("/kidapi/ugc/curriculm/record/lesson/canhold/list")
            .addParam("kid", kid)
            .setListener {
                val result = it.result
                if (result.success) {
                      // The parsed list replaces the previous value; nothing is posted when
                      // success is false.
                      viceCourseUnit?.value = ViceCourseUnit.parse(result.data)
                }
            }.execute()
    }

    fun getAvailableAppointmentViceCourse(kid: Long) {
        HttpTaskBuilder("/kidapi/ugc/curriculm/record/lesson/canhold/get")
            .addParam("secid", mSelectedSecId?.value)
            .addParam("kid", kid)
            .setListener {
                val result = it.result
                if (result.success) {
                    viceCourseData?.value = ViceCourseJoinInfo.parse(result.data)
                    // The selection is overwritten with whatever secid the server returned, so
                    // later calls use the server's choice rather than the one sent.
                    mSelectedSecId?.value = viceCourseData?.value?.secid
                }
            }.execute()
    }

    fun setViceCourseClassTime(stamp: Long?): MutableLiveData<Boolean> {
        // Each call returns a new LiveData that only ever receives true; on failure it stays empty
        // and only a toast shows.
        val data = MutableLiveData<Boolean>()
        // The stamp is sent in seconds: 1700000000123 ms becomes 1700000000. A null stamp sends 0.
        HttpTaskBuilder("/kidapi/ugc/curriculm/record/lesson/hlod/time")
            .addParam("stamp", (stamp?:0L) / 1000)
            .addParam("kid", viceCourseData?.value?.kid?:0L)
            .addParam("secid", mSelectedSecId?.value?:0L)
            .setListener {
                val result = it.result
                if (result.success) {
                    data.value = true
                } else {
                    RendavelToastUtils.showLENGTH_SHORT(result.errorMessage())
                }
            }.execute()
        return data
    }
}
