/*
 * Loads data for the customer home screen. requestTrialData runs two queries in one
 * QueryRoutineSession: the first fills the trial card and the apply route, and the second sets the
 * VIP flag. When the session's listener calls queryFinish, the current values are posted as one
 * TrialData through trialData, together with whether they came from cache. The query callbacks
 * write into local variables and the isVip field, which queryFinish reads at the moment it runs.
 * getLearningInfoList fetches learning info and, on success, opens an appointment course route
 * with it.
 */
package com.rendavel.customer.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.rendavel.customer.tial.CardFlows
import com.rendavel.customer.tial.TrialCardData
import com.obvalia.account.AccountImpl
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.query.CoroutineQueryCacheListener
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import com.obvalia.talk.baseservice.query.QueryRoutineSession
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import org.json.JSONObject

class CustomerHomeViewModel : RendaVelViewModel() {
    /**
     * Written by the VIP query callback and read by queryFinish; it becomes true only when a
     * successful response has ssok=true, and it keeps its value across calls.
     */
    private var isVip: Boolean = false
    /**
     * postValue is used because the session's callbacks may run off the main thread.
     */
    private val _trialData = MutableLiveData<TrialData>()
    val trialData: LiveData<TrialData> = _trialData

    fun getLearningInfoList() {
        HttpTaskBuilder("/kidapi/curriculum/learninfo/list")
            .addParam("is_k12_version", true)
            .setListener { httpTask ->
                httpTask?.apply {
                    // Only a successful result opens the route; a null task or a failed result
                    // does nothing, and null data is sent as an empty string.
                    if (result?.success == true) {
                        val param = Param().apply {
                            put("method", "init")
                            put("curriculumInfo", result.data ?: "")
                        }
                        RouterConstants.openUrl(null, "/junior_appointment/service/appointment/course", param)
                    }
                }
            }
            .execute()
    }

    fun requestTrialData() {
        // These defaults are posted unchanged if the card query fails or returns no ent object.
        var trialCardData = TrialCardData.getDefault()
        var trialApplyRoute = ""

        val requestBody = JSONObject().apply {
            put("stuid", AccountImpl.getImpl().getUserId())
            put("classcardversion", 100)
        }

        QueryRoutineSession.Companion.Builder(object : CoroutineQueryCacheListener() {
            override fun queryFinish(isCache: Boolean) {
                // Posts whatever the variables hold now, and passes isCache on as isCached.
                _trialData.postValue(TrialData(trialCardData, trialApplyRoute, isVip, isCache))
            }
        }).addUrl("/teacherapi/audition/official/classcard/get", requestBody) { task -> with(task) {
            if (result.success) {
                // A missing ent object leaves the defaults in place.
                result.data?.optJSONObject("ent")?.let { ent ->
                    val cardFlows = ArrayList<CardFlows>()
                    val cardflowsArray = ent.optJSONArray("cardflows")
                    cardflowsArray?.apply {
                        for (i in 0 until length()) {
                            val cardflow = optJSONObject(i)
                            // A missing flow field becomes an empty string, or false for
                            // isshowstyle.
                            val flowImg = cardflow.optString("flowimg", "")
                            val flowDesc = cardflow.optString("flowdesc", "")
                            val showStyle = cardflow.optBoolean("isshowstyle", false)
                            cardFlows.add(CardFlows(flowImg, flowDesc, showStyle))
                        }
                    }

                    val title = ent.optString("title")
                    val cardDesc = ent.optString("carddesc")
                    val cardColor = ent.optString("cardcolour")
                    val classScheduleImage = ent.optString("classimage")
                    val classStatus = ent.optInt("classstatus")
                    val timeOfClassStart = ent.optLong("classstamp")
                    val applyInfoStatus = ent.optInt("applyextrainfostatus")
                    val timeOfClassApply = ent.optLong("classdate")
                    val route = ent.optString("router")
                    // cardtype falls back to 900 when it is absent; the other absent fields take
                    // the optX defaults of an empty string, 0 or false.
                    val cardType = ent.optInt("cardtype", 900)
                    val showFeedback = ent.optBoolean("isshowfeedback")
                    val feedbackRoute = ent.optString("feedbackrouter", "")
                    // The three arguments after feedbackRoute are always 0, null and null on this
                    // path.
                    trialCardData = TrialCardData(title, cardDesc, cardColor, classScheduleImage, classStatus, timeOfClassStart, applyInfoStatus, timeOfClassApply, route, cardType, showFeedback, feedbackRoute, 0, null, null, cardFlows)

                    val showApplyAudition = ent.optBoolean("isshowapplyaudition")
                    // Example: isshowapplyaudition=false gives an empty route, even when
                    // applyauditionrouter is set.
                    trialApplyRoute = if (showApplyAudition) {
                        ent.optString("applyauditionrouter", "")
                    } else {
                        ""
                    }
                }
            }
        } }.addUrl("/ugc/curriculum/isbuy/officialkid", null) { task -> isVip = if (task.result.success) task.result.data?.optBoolean("ssok") ?: false else false }.build()
    }

}
