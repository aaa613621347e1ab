/*
 * Loads home-page state from the server and exposes it as LiveData for the UI to observe. Each
 * fetch method builds one HttpTask through HttpTaskBuilder, tied to a lifecycle owner, and reads
 * its fields from the response's "ent" object. The listener posts the parsed value into a LiveData
 * field with postValue, so the update is applied asynchronously on the main thread. Methods differ
 * on failure: some post a default of false or 0, others post nothing and leave the previous value.
 */
package com.rendavel.main.viewmodel

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.obvalia.account.AccountImpl
import com.obvalia.baselogic.base.AccountHelper
import com.obvalia.network.HttpTask
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel

class JuniorMainViewModel : RendaVelViewModel() {


    val bindWeChatGuide = MutableLiveData<Boolean>()
    val tipsModel = MutableLiveData<ClassReportTipsModel>()
    val needShare = MutableLiveData<Boolean>()
    val hasUnfinishHomework = MutableLiveData<Boolean>()

    /**
     * Starts at 0 so observers read 0 before the award request returns.
     */
    private val _ReferralAward = MutableLiveData(0)
    val referralAward: LiveData<Int>
        get() = _ReferralAward

    //未读消息提示
    private val _UnReadMessageCount = MutableLiveData(0)
    val unReadMessageCount: LiveData<Int>
        get() = _UnReadMessageCount

    //是否需要显示分享周报的分享
    fun checkStudyDiaryWeeklyShare() {
        HttpTaskBuilder("/cottage/hasshareweekly").setLifecycleOwner(getLifeCycleOwner()).setListener { task: HttpTask ->
            if (task.result.success) {
                // Posts false both when the request fails and when "ent" is missing.
                needShare.postValue(
                    task.result.data.optJSONObject("ent")?.optBoolean("shouleshare") ?: false
                )
            } else {
                needShare.postValue(false)
            }
        }.execute()
    }

    // 上课首页底部文案
    fun getClassReportTips(tipsType: Boolean) {
        // tipsType is sent as the "tabafterclass" parameter; on failure nothing is posted, so
        // tipsModel keeps its last value.
        HttpTaskBuilder("/kidapi/kidstudentother/afterclass/tab/bottom/tips").addParam(
            "tabafterclass",
            tipsType
        ).setLifecycleOwner(getLifeCycleOwner())
            .setListener { task ->
                if (task.result.success) {
                    val ent = task.result.data.optJSONObject("ent")
                    // A missing "ent" yields empty tip text and URL rather than no post.
                    val tips = ent?.optString("tipstext") ?: ""
                    val url = ent?.optString("routeurl") ?: ""
                    tipsModel.postValue(ClassReportTipsModel(tips, url))
                }
            }.execute()
    }


    fun getMathReferralAward() {
        HttpTaskBuilder("/market/introduction/math/award")
            .addParam("uid", AccountImpl.getImpl().getUid())
            .setLifecycleOwner(getLifeCycleOwner())
            .setListener {
                // Here data is read with a safe call, and a failed request or missing "audition"
                // resets the award to 0; optInt also gives 0 when "classleft" is absent.
                with(it.result) {
                    val audition = data?.optJSONObject("ent")?.optJSONObject("audition")

                    if (success && audition != null) {
                        _ReferralAward.postValue(audition.optInt("classleft"))
                    } else {
                        _ReferralAward.postValue(0)
                    }
                }
            }.execute()
    }

    /**
     * 检查微信绑定引导的接口
     */
    fun getWeChatBindStatus() {
        HttpTaskBuilder("/kidstudentother/wechat/bind/check/curriculum")
            .addParam("stuid", AccountHelper.getAccount().getUid())
            .setLifecycleOwner(getLifeCycleOwner())
            .setListener { task: HttpTask ->
                if (task.result.success) {
                    val ent = task.result.data.optJSONObject("ent")
                    ent?.run {
                        // Only true is ever posted: a false "show", a missing "ent" or a failed
                        // request leaves bindWeChatGuide unchanged, initially null.
                        if (optBoolean("show")) {
                            bindWeChatGuide.postValue(true)
                        }
                    }
                }
            }.execute()
    }

    //是否有未完成作业
    fun hasUnfinishHomework(activity: Activity?) {
        // The lifecycle owner comes from the activity argument rather than getLifeCycleOwner().
        HttpTaskBuilder("/kidapi/order/last/unfinish/homework").setLifecycleOwner(HttpTaskBuilder.getLifecycleOwner(activity))
            .setListener { task ->
                if (task.result.success) {
                    val ent = task.result.data.optJSONObject("ent")
                    // If "ent" is missing, the safe call makes this post null rather than false.
                    hasUnfinishHomework.postValue(ent?.optBoolean("unfinish"))
                } else {
                    hasUnfinishHomework.postValue(false)
                }
            }.execute()
    }

    /**
     * 更新底部消息按钮的显示内容
     */
    fun setUnReadMessageCount(count: Int) {
        // postValue lets callers on any thread update the count.
        _UnReadMessageCount.postValue(count)
    }
}
