/*
 * Loads three pieces of a teacher's profile by user id and publishes each through a read-only
 * LiveData backed by a private mutable one. Each getter starts an independent request whose
 * listener posts the parsed value, so callers observe the LiveData instead of using a return
 * value. Failures post defaults for the excellent teacher info and the level, while a failed login
 * time request posts nothing.
 */
package com.rendavel.profile.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.rendavel.profile.R
import com.rendavel.profile.model.ExcellentTeacherInfo
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel

class ServicerProfileViewModel : RendaVelViewModel() {
    private val _TeacherLevel = MutableLiveData<Int>()
    /**
     * Holds a drawable resource id, not the raw level; 0 means no icon.
     */
    val teacherLevel = _TeacherLevel as LiveData<Int>
    private val _TeacherLatestLogTime = MutableLiveData<Long>()
    val teacherLatestLogTime = _TeacherLatestLogTime as LiveData<Long>
    private val _ExcellentTeacherInfo = MutableLiveData<ExcellentTeacherInfo>()
    val excellentTeacherInfo = _ExcellentTeacherInfo as LiveData<ExcellentTeacherInfo>

    fun getExcellentTeacherInfo(userId: Long) {
        HttpTaskBuilder("/teacherapi/teachermg/official/teacher/info/get")
            .addParam("uid", userId)
            .setListener {
                if (it.result.success) {
                    // A success without ent or kidteacherinfo posts nothing, unlike a failure,
                    // which posts the default info.
                    it.result.json?.optJSONObject("ent")?.run {
                        optJSONObject("kidteacherinfo")?.run {
                            // Excellent status is true only when excellentteacher equals exactly
                            // 100; a missing field reads as 0 and gives false.
                            val info = ExcellentTeacherInfo(
                                optInt("excellentteacher", 0) == 100,
                                optBoolean("istopbonus", false),
                                optBoolean("isfullattendancebonus", false)
                            )
                            _ExcellentTeacherInfo.postValue(info)
                        }
                    }
                } else {
                    _ExcellentTeacherInfo.postValue(ExcellentTeacherInfo())
                }
            }.execute()
    }

    fun getTeacherLatestLogTime(userId: Long) {
        HttpTaskBuilder("/teacherapi/teachermg/teacher/login/time/get")
            .addParam("teaid", userId)
            .setListener {
                if (it.result.success) {
                    it.result.json?.optJSONObject("ent")?.run {
                        // optLong yields 0 when logintime is absent.
                        _TeacherLatestLogTime.postValue(optLong("logintime"))
                    }
                }
            }.execute()
    }

    // Maps a salary level (1-5) to its icon; 0 for any other level
    private fun getLevelIconResource(level: Int): Int {
        return when (level) {
            1 -> R.drawable.ic_teacher_level_1
            2 -> R.drawable.ic_teacher_level_2
            3 -> R.drawable.ic_teacher_level_3
            4 -> R.drawable.ic_teacher_level_4
            5 -> R.drawable.ic_teacher_level_5
            else -> 0
        }
    }

    fun getTeacherSalaryLevel(userId: Long) {
        HttpTaskBuilder("/teacherapi/tearating/official/teacher/perfinfo")
            .addParam("uid", userId)
            .setListener {
                if (it.result.success) {
                    val info = it.result.json?.optJSONObject("ent")?.optJSONObject("info")
                    // A level outside 1 to 5, or a missing info object, becomes 0; level 3, for
                    // example, posts the id of ic_teacher_level_3.
                    val level = getLevelIconResource(info?.optInt("level") ?: 0)
                    _TeacherLevel.postValue(level)
                } else {
                    // Failure posts 0, the same value as an unknown level.
                    _TeacherLevel.postValue(0)
                }
            }.execute()
    }
}
