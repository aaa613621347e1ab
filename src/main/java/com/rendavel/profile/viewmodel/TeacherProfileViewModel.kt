/*
 * Loads the parts of another user's teacher profile page from separate HTTP endpoints and exposes
 * each part as read-only LiveData backed by a private MutableLiveData. Each public method takes a
 * user id, sends one HttpTaskBuilder request, parses the reply in its listener and posts the
 * result. The calls share no state, so the screen can start them in any order. Except for
 * updateProfile, a failed or empty reply still posts a fallback (an empty list, null, a zeroed
 * comment or a default ClassroomInfo), so an observer always gets an answer when the listener
 * runs.
 */
package com.rendavel.profile.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.rendavel.profile.domain.ServicerProfile
import com.rendavel.profile.model.ClassroomInfo
import com.rendavel.profile.model.TeacherCertification
import com.rendavel.profile.model.TeacherCertificationStatus
import com.rendavel.profile.model.TeacherComment
import com.obvalia.account.profile.UserLabel
import com.obvalia.baselogic.utils.manage.SSLevelStudentChecker
import com.obvalia.compose.extension.filterFirst
import com.obvalia.compose.extension.forEach
import com.obvalia.talk.baseservice.badge.Badge
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import com.obvalia.talk.baseui.toast.RendavelToastUtils

import org.json.JSONObject

class TeacherProfileViewModel : RendaVelViewModel() {
    /**
     * The JSON keys and request parameter names used by more than one call. Most replies wrap
     * their payload in the ENT object.
     */
    companion object {
        private const val ENT = "ent"
        private const val STATUS = "status"
        private const val ITEMS = "items"
        private const val TITLE = "title"
        private const val OWNER = "owner"
    }

    private val _TeacherProfile = MutableLiveData<ServicerProfile>()
    /**
     * The cast returns the same object as a read-only view, so only this class can post values.
     */
    val teacherProfile = _TeacherProfile as LiveData<ServicerProfile>

    private val _OfficialStudent = MutableLiveData<Boolean>()
    val officialStudent = _OfficialStudent as LiveData<Boolean>

    /**
     * Set to true only inside the VIP check callback and set to false when the profile request
     * fails.
     */
    private val _TeacherProfileLoadSuccess = MutableLiveData<Boolean>()
    val teacherProfileLoadSuccess = _TeacherProfileLoadSuccess as LiveData<Boolean>

    private val _TeacherEducation = MutableLiveData<String?>()
    val teacherEducation = _TeacherEducation as LiveData<String?>

    private val _TeacherWorkExperience = MutableLiveData<String?>()
    val teacherWorkExperience = _TeacherWorkExperience as LiveData<String?>

    private val _TeacherCertification = MutableLiveData<List<TeacherCertification>>()
    val teacherCertification = _TeacherCertification as LiveData<List<TeacherCertification>>

    private val _TeacherBadge = MutableLiveData<List<Badge>>()
    val teacherBadge = _TeacherBadge as LiveData<List<Badge>>

    private val _TeacherComment = MutableLiveData<TeacherComment>()
    val teacherComment = _TeacherComment as LiveData<TeacherComment>

    private val _ClassroomInfo = MutableLiveData<ClassroomInfo>()
    val classroomInfo = _ClassroomInfo as LiveData<ClassroomInfo>

    private val _TeacherLabels = MutableLiveData<List<UserLabel>>()
    val teacherLabels = _TeacherLabels as LiveData<List<UserLabel>>

    fun updateProfile(uid: Long) {
        HttpTaskBuilder("/profile/teacher/other/v2")
            .addParam("user_id", uid)
            .setListener {
                if (it.result.success) {
                    // The profile is posted before the VIP check, so it can appear while
                    // officialStudent is still unset.
                    _TeacherProfile.postValue(ServicerProfile().parseJson(it.result.data))
                    SSLevelStudentChecker.checkVip {
                        _OfficialStudent.postValue(it)
                        // Posted after officialStudent, so the success signal follows the VIP
                        // result.
                        _TeacherProfileLoadSuccess.postValue(true)
                    }
                } else {
                    // On failure, the earlier profile and officialStudent values are kept. Only
                    // the flag changes, and a toast shows the server's error message.
                    _TeacherProfileLoadSuccess.postValue(false)
                    RendavelToastUtils.showLENGTH_SHORT(it.result.errorMessage())
                }
            }.execute()
    }

    fun getTeacherComment(uid: Long) {
        HttpTaskBuilder("/wechat/enjoynote/comment/get")
            .addParam("tuid", uid)
            .setListener {
                if (it.result.success) {
                    it.result.data.optJSONObject(ENT)?.let { ent ->
                        _TeacherComment.postValue(TeacherComment(ent.optDouble("teacher_cn"), ent.optInt("number")))
                        // Returns early so the zero fallback below does not overwrite the real
                        // comment.
                        return@setListener
                    }
                }
                // Used when the request fails or when the reply has no ENT object.
                _TeacherComment.postValue(TeacherComment(0.0, 0))
            }.execute()
    }

    fun getTeacherLabels(uid: Long) {
        // Asks for status 0 from offset 0, so only the first page of labels is loaded.
        HttpTaskBuilder("/teacher/tag/uid/map/list")
            .addParam("uid", uid)
            .addParam("status", 0)
            .addParam("offset", 0)
            .setListener {
                // A new list is built for every reply. On failure an empty list is posted, not the
                // previous labels.
                val list = mutableListOf<UserLabel>()
                if (it.result.success) {
                    it.result.data.optJSONObject(ENT)?.optJSONArray(ITEMS)?.forEach { json ->
                        list.add(UserLabel().parseJson(json as JSONObject))
                    }
                }
                _TeacherLabels.postValue(list)
            }.execute()
    }

    fun getTeacherBadge(uid: Long) {
        HttpTaskBuilder("/teacherapi/honour/certificate/list")
            .addParam("teaid", uid)
            .setListener {
                val list = mutableListOf<Badge>()
                if (it.result.success) {
                    it.result.data.optJSONObject(ENT)?.optJSONArray("badgeinfos")?.forEach { json ->
                        if (json is JSONObject) {
                            // Badges that parse to null are dropped, so the list can be shorter
                            // than the array.
                            Badge().parse(json)?.let { badge -> list.add(badge) }
                        }
                    }
                }
                _TeacherBadge.postValue(list)
            }.execute()
    }

    fun getTeacherCertification(uid: Long) {
        HttpTaskBuilder("/teacherapi/teacherapply/certification/getbystatus")
            .addParam("uid", uid)
            .addParam(STATUS, TeacherCertificationStatus.SUCCESS.value)
            .addParam("offset", 0)
            .setListener {
                val list = mutableListOf<TeacherCertification>()
                if (it.result.success) {
                    it.result.data.optJSONObject(ENT)?.optJSONArray(ITEMS)?.forEach { json ->
                        if (json is JSONObject) {
                            list.add(TeacherCertification.fromJson(json))
                        }
                    }
                }
                _TeacherCertification.postValue(list)
            }.execute()
    }

    fun getTeacherEducation(uid: Long) {
        HttpTaskBuilder("/base/account/edu/list")
            .addParam(OWNER, uid)
            .setListener {
                if (it.result.success) {
                    // Only the first JSON object in the items array is shown, and any later
                    // education entries are ignored.
                    it.result.data.optJSONObject(ENT)?.optJSONArray(ITEMS)?.filterFirst { json -> json is JSONObject }?.let { json ->
                        _TeacherEducation.postValue((json as JSONObject).run {
                            "${optString("school")} ${optString("major")}"
                        })
                        return@setListener
                    }
                }
                // Null means no education was found or the request failed.
                _TeacherEducation.postValue(null)
            }.execute()
    }

    fun getTeacherWorkExperience(uid: Long) {
        HttpTaskBuilder("/base/account/workexperience/list")
            .addParam(OWNER, uid)
            .setListener {
                if (it.result.success) {
                    // Follows the same rule as education: the first JSON object in items gives
                    // "company title", and null is posted when there is none.
                    it.result.data.optJSONObject(ENT)?.optJSONArray(ITEMS)?.filterFirst { json -> json is JSONObject }?.let { json ->
                        _TeacherWorkExperience.postValue((json as JSONObject).run {
                            "${optString("company")} ${optString(TITLE)}"
                        })
                        return@setListener
                    }
                }
                _TeacherWorkExperience.postValue(null)
            }.execute()
    }

    fun getClassroomInfo(uid: Long) {
        HttpTaskBuilder("/rtc/teaching/preparation/toponescore/get")
            .addParam("uid", uid)
            .setListener {
                // Task, result and data may all be missing; fall back to an empty ClassroomInfo
                if (it?.result?.success == true) {
                    // ent carries "msg" itself, while the other fields come from its nested "data"
                    // object.
                    it.result.data?.optJSONObject(ENT)?.let { ent ->
                        _ClassroomInfo.postValue(
                            ClassroomInfo(
                                ent.optJSONObject("data")?.optString("uid") ?: "",
                                ent.optJSONObject("data")?.optString("cid") ?: "",
                                ent.optJSONObject("data")?.optString("roomid") ?: "",
                                ent.optJSONObject("data")?.optString("leveltext") ?: "",
                                ent.optJSONObject("data")?.optString("url") ?: "",
                                ent.optString("msg")
                            )
                        )
                        return@setListener
                    }
                }
                // A default ClassroomInfo is posted on failure, when data is missing or when there
                // is no ENT object.
                _ClassroomInfo.postValue(ClassroomInfo())

            }.execute()
    }
}
