/*
 * Fetches the recommended teacher list and hands it to an optional OnGetRecommendTeachers
 * listener. The response's ent object holds a userinfos array plus two objects keyed by user id as
 * a string. Those two objects supply each teacher's hat and teaching age after the profile is
 * parsed. The request gets the lifecycle owner derived from the given context.
 */
package com.rendavel.profile.operation

import android.content.Context
import com.rendavel.profile.domain.ServicerProfile
import com.obvalia.talk.baseservice.query.HttpTaskBuilder

object RecommendTeacherOperation {

    fun getRecommendTeachers(context: Context?, listener: OnGetRecommendTeachers?) {
        HttpTaskBuilder("/ugc/curriculum/excellent/get")
            .setLifecycleOwner(HttpTaskBuilder.getLifecycleOwner(context))
            .setListener { task ->
                if (task.result.success) {
                    val teachers = ArrayList<ServicerProfile>()
                    task.result.json.optJSONObject("ent")?.run {
                        val teachersJarray = optJSONArray("userinfos")
                        val teacertificationtype = optJSONObject("teacertificationtype")
                        val teachingage = optJSONObject("teachingage")
                        teachersJarray?.run {
                            for (i in 0 until length()) {
                                val teacher = ServicerProfile()
                                // The lookups below read teacher.uid after parseJson and use its
                                // string form as the key, so uid 42 reads key "42". A missing key
                                // or missing object yields an empty string.
                                teachers.add(teacher.parseJson(optJSONObject(i)))
                                teacher.setHat(teacertificationtype?.optString(teacher.uid.toString()) ?: "")
                                teacher.setTeachingAge(teachingage?.optString(teacher.uid.toString()) ?: "")
                            }
                        }
                    }
                    // A success with no ent or no userinfos still reports an empty list rather
                    // than a failure.
                    listener?.onGetRecommendTeachers(teachers)
                } else {
                    listener?.onGetRecommendTeachersFailed(task.result.errorMessage())
                }
            }.execute()
    }

    interface OnGetRecommendTeachers {
        fun onGetRecommendTeachers(teachers: ArrayList<ServicerProfile>)

        fun onGetRecommendTeachersFailed(message: String?)
    }

}
