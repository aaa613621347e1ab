/*
 * Wraps three lesson-rating requests: one reads a lesson's start stamp and display title, one
 * reads the stored rating (three scores, a comment and the chosen tags), and one submits a new
 * rating. Each method builds an HttpTaskBuilder request, executes it, and reports through the
 * lambdas it was given instead of returning a value. The object holds no state between calls.
 * Scores go out multiplied by 100, while the read path hands the server's score fields to the
 * caller unchanged.
 */
package com.rendavel.rating.student.operation

import androidx.lifecycle.LifecycleOwner
import com.rendavel.rating.student.model.RatingStarLabel
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object RatingOperation {


    fun getLessonDetail(lifecycleOwner: LifecycleOwner?,lessonId: Long,
                        lessonInfo: (lessonSt:Long,lessonTitle:String)->Unit,
                        error: ()->Unit) {
        HttpTaskBuilder("/kidapi/courseschedule/get/lesson/by/lessonid")
                .setLifecycleOwner(lifecycleOwner)
                .addParam("lessonid", lessonId)
                .setListener {
                    val result = it.result
                    // Both a failed result and a successful one without an ent.data object end in
                    // the same error callback, so the caller cannot tell them apart.
                    if (result.isSuccess) {
                        val ent = result.json.optJSONObject("ent")
                        val data = ent?.optJSONObject("data")
                        if (data != null) {
                            // A missing stamp becomes 0 and missing texts become empty strings, so
                            // leveltext "L2" and title "Animals" give "L2-Animals", and a response
                            // with neither gives just "-".
                            lessonInfo(data.optLong("stamp"),data.optString("leveltext") + "-" + data.optString("title"))
                        } else {
                            error()
                        }
                    } else {
                        error()
                    }
                }.execute()
    }


    /**
     * 获取评价内容
     */
    fun ratingStarGet(lifecycleOwner: LifecycleOwner?,lessonId: Long,
                      content: (Int,Int,Int,String?) ->Unit,
                      labels: (ArrayList<RatingStarLabel>)->Unit,
                      error: (String)->Unit) {
        HttpTaskBuilder("/teacherapi/evaluate/score/get")
                .setLifecycleOwner(lifecycleOwner)
                .addParam("lessonid", lessonId)
                .setListener {
                    val result = it.result
                    if (result.isSuccess) {
                        val ent = result.json.optJSONObject("ent")
                        // A missing ent or score field falls back to 0; comment is null only when
                        // ent itself is missing and an empty string when only the field is
                        // missing.
                        val teacherScore = ent?.optInt("teascore")?:0
                        val coursewarescore = ent?.optInt("coursewarescore")?:0
                        val netScore = ent?.optInt("netscore")?:0
                        val comment = ent?.optString("comment")
                        // On success content is always called first and labels second, once each.
                        content(teacherScore, coursewarescore, netScore, comment)

                        val ratingTags = ent?.optJSONArray("taginfos")


                        val ratingStarLabels = ArrayList<RatingStarLabel>()
                        // Each array entry is parsed in server order into one label, so the list
                        // keeps the array's order and length.
                        if(ratingTags != null && ratingTags.length()>0){
                            for (index in 0 until ratingTags.length()){
                                val ratingTagJson = ratingTags.optJSONObject(index)
                                val ratingTag = RatingStarLabel.parse(ratingTagJson)
                                ratingStarLabels.add(ratingTag)
                            }
                        }
                        // Called even when taginfos is absent or empty, with an empty list.
                        labels(ratingStarLabels)

                    } else {
                      // error receives the result's message only when the request itself failed.
                      error(result.errorMessage())
                    }

                }.execute()
    }

    /**
     * 提交评价
     */
    fun ratingStarSet(lifecycleOwner: LifecycleOwner?, lessonId: Long,
                      teacherId: Long, teacherScore: Int, courseScore: Int,
                      networkScore: Int, comment: String,
                      ratingTags: ArrayList<Long>,
                      success: ()->Unit,
                      error: (String)->Unit) {

        // The whole body is assembled as one JSON object before the request is built and sent
        // through setParams.
        val obj = JSONObject()
        val labels = JSONArray()
        try {
        // An empty tag list still sends an empty tagids array.
        if (!ratingTags.isNullOrEmpty()) {
                for (tag in ratingTags) {
                    labels.put(tag)
                }
            }

            obj.put("lessonid", lessonId)
            obj.put("teaid", teacherId)
            // Star values are scaled by 100 before sending, so a rating of 4 goes out as 400.
            obj.put("teascore", teacherScore*100)
            obj.put("coursewarescore", courseScore*100)
            obj.put("netscore", networkScore*100)
            obj.put("comment", comment)
            obj.put("tagids", labels)
        } catch (e: JSONException) {
        }

        // The request is only built after the try block, so it is sent with whatever fields were
        // put before any JSONException.
        HttpTaskBuilder("/teacherapi/evaluate/score/set")
                .setParams(obj)
                .setLifecycleOwner(lifecycleOwner)
                .setListener {
                    val result = it.result
                    if (result.isSuccess) {
                        // success carries no data; the caller already holds what it submitted.
                        success()
                    } else {
                        error(result.errorMessage())
                    }
                }.execute()
    }
}
