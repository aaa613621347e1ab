/*
 * Picks one top card for a homepage and publishes it, plus audition data, through LiveData, by
 * chaining network requests. loadHomepageCard first asks for pending orders. If there are any, it
 * shows an order card, which counts down once a second while the deadline lies ahead. If not, it
 * asks CourseStatusManager and then tries either a task-center card or the audition stages. The
 * parsed audition flow is cached in mAuditionInfo and reused by later stage checks. So stage 3 can
 * fall through to a warm-up request and then to stages 5, 6 and 7 in turn. mContext, mRoute and
 * mOrderDeadline are shared between the request callbacks and the countdown runnable, and
 * onCleared stops the countdown and drops the context.
 */
package cn.obvalia.talk.module.homepage.junior.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import cn.obvalia.talk.R
import cn.obvalia.talk.common.ApiClient
import cn.obvalia.talk.module.homepage.junior.model.AuditionInfo
import cn.obvalia.talk.module.homepage.junior.model.HomepageCardData
import cn.obvalia.talk.module.trade.course.CourseStatusManager
import com.obvalia.network.NetworkTask
import com.obvalia.talk.baseui.utils.AccountManager
import com.obvalia.talk.baseui.utils.BaseServerHelper
import com.obvalia.talk.baseui.utils.span.SpanUtils
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import com.obvalia.utils.DateUtils
import org.json.JSONObject

/**
 * Each public property returns the same MutableLiveData instance as its private field. Values are
 * set with postValue, so network callbacks on any thread can update them.
 */
class HomepageTopCardViewModel : RendaVelViewModel() {

    private val mTitleLiveData: MutableLiveData<String> = MutableLiveData()
    val titleLiveData: MutableLiveData<String>
        get() = mTitleLiveData

    /**
     * The last HomepageCardData argument matches the step that produced the card: 1 order, 2 task
     * center, 3 arranging, 4 warm-up, 5 feedback, 6 homework, 7 advisor or unfinished.
     */
    private val mCardLiveData: MutableLiveData<HomepageCardData> = MutableLiveData()
    val cardLiveData: MutableLiveData<HomepageCardData>
        get() = mCardLiveData

    /**
     * Posted only by non-forced stage checks that have audition info, and true only when its
     * status is 1000.
     */
    private val mTrialStatusLiveData: MutableLiveData<Boolean> = MutableLiveData()
    val trialStatusLiveData: MutableLiveData<Boolean>
        get() = mTrialStatusLiveData

    /**
     * Receives whatever audition info each stage check sees, null included, on forced calls as
     * well.
     */
    private val mAuditionLiveData: MutableLiveData<AuditionInfo> = MutableLiveData()
    val auditionLiveData: MutableLiveData<AuditionInfo>
        get() = mAuditionLiveData

    /**
     * Kept so the countdown runnable and buildDeadlineText can read strings. It is set again by
     * each loader and cleared in onCleared.
     */
    private var mContext: Context? = null

    /**
     * Holds seconds, so every comparison with System.currentTimeMillis multiplies it by 1000
     * first.
     */
    private var mOrderDeadline = 0L
    /**
     * Bound to the main looper, so every countdown tick runs on the main thread.
     */
    private val mHandler = Handler(Looper.getMainLooper())
    /**
     * The order route, reused by every countdown tick so each refreshed order card keeps the same
     * target.
     */
    private var mRoute = ""
    private val mRefreshInterval = 1000L
    /**
     * A single runnable instance, so removeCallbacks with it cancels any pending tick.
     */
    private val mCountdownTask = CountdownTask()

    /**
     * Reset to null in loadHomepageCard so that a reload fetches the audition flow again instead
     * of reusing stale data.
     */
    private var mAuditionInfo: AuditionInfo? = null
    /**
     * Copied into AuditionInfo when it is parsed. It stays false on the order path because
     * loadHomepageCard resets it and only subscribeCourseStatus sets it.
     */
    private var mAuditionFlag = false

    fun loadHomepageCard(context: Context) {
        // Cancels a running countdown first, so a reload never leaves two tick chains posting
        // order cards.
        mHandler.removeCallbacks(mCountdownTask)
        mAuditionInfo = null
        mAuditionFlag = false

        mContext = context
        val requestJson = JSONObject()
        ApiClient.post("/ugc/curriculum/children/guide/v2", requestJson, object : NetworkTask.OnTaskFinishListener {
            override fun onTaskFinish(task: NetworkTask) {
                if (task.result.success) {
                    val result = task.result.data
                    // On a successful response with no "ent" object, nothing is posted and no
                    // fallback runs.
                    val entJson: JSONObject? = result.optJSONObject("ent")
                    if (entJson != null) {
                        val cnt = entJson.optInt("curriordercn")
                        if (cnt > 0) {
                            // the expire time is given in seconds
                            val orderDeadline = entJson.optLong("curriorderexpire", 0)
                            mRoute = entJson.optString("route")
                            // For example, an expire of 1700000000 becomes 1700000000000 ms. If
                            // that is later than now, the countdown starts; otherwise a static
                            // order card is posted.
                            if (orderDeadline * 1000 > System.currentTimeMillis()) {
                                mOrderDeadline = orderDeadline
                                // post runs the first tick as soon as the main thread is free, and
                                // that tick posts the first countdown card.
                                mHandler.post(mCountdownTask)
                            } else {
                                mCardLiveData.postValue(HomepageCardData(
                                        context.getString(R.string.current_order_count),
                                        "",
                                        context.getString(R.string.current_order_pay),
                                        R.id.homepage_top_card_order,
                                        mRoute,
                                        1))
                            }

                            // forceUpdate true only refreshes the audition cache and
                            // auditionLiveData, so the order card stays in place.
                            loadCardByStage(context, 0, true)
                        } else {
                            // No pending orders, so the choice moves to the course status path.
                            subscribeCourseStatus(context)
                        }
                    }

                } else {
                   // A failed order request takes the same path as having no orders.
                   subscribeCourseStatus(context)
                }
            }
        })
    }

    private fun subscribeCourseStatus(context: Context) {
        CourseStatusManager.queryCourseStatus(object :
            CourseStatusManager.CourseStatusListener {
            override fun onCourseStatus(courseStatus: Boolean) {
                // Stored before loading so that the parse inside loadCardByStage copies this value
                // into AuditionInfo.
                mAuditionFlag = courseStatus
                if (mAuditionFlag) {
                    loadTaskCenterCard(context)
                } else {
                    loadCardByStage(context, 3)
                }
            }
        })

    }

    private fun loadTaskCenterCard(context: Context) {
        mContext = context
        ApiClient.post("/cottage/todocenter/starcntcoin/v2", JSONObject(), object : NetworkTask.OnTaskFinishListener {
            override fun onTaskFinish(task: NetworkTask) {
                if (task.result.success) {
                    val result = task.result.data
                    val entJson: JSONObject? = result.optJSONObject("ent")
                    if (entJson != null) {
                        val taskCnt = entJson.optInt("taskcnt")
                        val starCnt = entJson.optInt("starcnt")
                        if (taskCnt > 0) {
                            val title = context.getString(R.string.task_center_title)
                            // Shown when there is no star count. It becomes an image-spanned text
                            // when starCnt is positive.
                            var subTitle: CharSequence = "帮娃攒星币，换伴鱼周边"
                            if (starCnt > 0) {
                                // the placeholder is replaced by a star icon
                                val str = "帮娃攒 {ICON} $starCnt，换伴鱼周边"
                                // In "帮娃攒 {ICON} 12，…" the placeholder starts at index 4, so the
                                // image span covers indices 4 to 10, the 6 characters of "{ICON}".
                                val position = str.indexOf("{ICON}")
                                subTitle = SpanUtils.getImageSpan(context,
                                    str,
                                    position,
                                    position + "{ICON}".length,
                                    R.drawable.icon_star_60
                                )
                            }
                            val btnText = "去做任务"
                            mCardLiveData.postValue(
                                HomepageCardData(
                                    title,
                                    subTitle,
                                    btnText,
                                    R.id.homepage_top_card_task_center,
                                    "/taskcenter",
                                    2
                                )
                            )

                            // After the task card is posted, a forced stage-0 load only fetches
                            // and publishes audition data.
                            loadCardByStage(context, 0, true)
                        } else {
                            // No tasks, so the card choice falls back to the audition stages
                            // starting at 3. A success without "ent" posts nothing.
                            loadCardByStage(context, 3)
                        }
                    }
                } else {
                    loadCardByStage(context, 3)
                }
            }
        })
    }

    /**
     * Reuses the cached audition info when it exists. Otherwise it fetches the flow once and then
     * posts the card for the requested stage.
     */
    private fun loadCardByStage(context: Context, stage: Int, forceUpdate: Boolean = false) {
        mContext = context
        if (mAuditionInfo != null) {
            postCardForStage(context, mAuditionInfo, stage, forceUpdate)
        } else {
            val httpJson = JSONObject()
            ApiClient.post("/teacherapi/audition/official/applyaudition/flow/v2", httpJson, object : NetworkTask.OnTaskFinishListener {
                override fun onTaskFinish(task: NetworkTask) {
                    if (task.result.success) {
                        val entJson: JSONObject? = task.result.data.optJSONObject("ent")
                        val dataJson = entJson?.optJSONObject("data")
                        dataJson?.let {
                            // Parsed only when "data" is present. A failed or empty response
                            // leaves the cache null, so the next stage requests the flow again.
                            mAuditionInfo = AuditionInfo.parse(dataJson)
                            // The flag value at parse time is stored in the cached info.
                            mAuditionInfo?.setAuditionFlag(mAuditionFlag)
                        }
                    }
                    // Runs on failure too, with null info. In that case a non-forced stage skips
                    // every card and goes straight on to the next loader.
                    postCardForStage(context, mAuditionInfo, stage, forceUpdate)
                }
            })
        }
    }

    private fun postCardForStage(
        context: Context,
        auditionInfo: AuditionInfo?,
        stage: Int,
        forceUpdate: Boolean
    ) {
        mAuditionLiveData.postValue(auditionInfo)
        // Forced calls stop after publishing the audition data, so they never post or chain cards.
        if (!forceUpdate) {
            if (auditionInfo != null) {
                mTrialStatusLiveData.postValue(1000 == auditionInfo.getStatus())
                // At stage 3, only status 1001 gives the arranging card. Any other status drops
                // through to the warm-up request.
                if (3 == stage) {
                    if (1001 == auditionInfo.getStatus()) {
                        mCardLiveData.postValue(
                                HomepageCardData(
                                        "正在为您安排试听......",
                                        "课程顾问将联系您选择老师，请保持手机畅通",
                                        "",
                                        R.id.homepage_top_card_free_trial,
                                        "",
                                        3))
                        return
                    }
                } else if (7 != stage && 5 != stage) {
                    // The homework card needs feedback done, homework not done and a homework
                    // route. Because this branch has no return, stage 6 still goes on to
                    // loadConnectUsCard below.
                    if (6 == stage && auditionInfo.isFeedbackDone() == true && !auditionInfo.isHomeworkDone()
                            && !TextUtils.isEmpty(auditionInfo.getHomeworkRoute())) {
                        mCardLiveData.postValue(
                                HomepageCardData(
                                        "课后练习",
                                        "课后巩固更有效哦",
                                        "去做练习",
                                        R.id.homepage_top_card_trial_homework,
                                        auditionInfo.getHomeworkRoute(),
                                        6))
                    }
                } else {
                    // Stages 5 and 7 both land here. For status 1003, the feedback and homework
                    // state choose among the advisor, homework and feedback cards.
                    if (1003 == auditionInfo.getStatus()) {
                        // Compared with true, so a null result counts as feedback not done and
                        // leads to the feedback card.
                        if (auditionInfo.isFeedbackDone() == true) {
                            // Homework done or no homework route means only the advisor step is
                            // left.
                            if (auditionInfo.isHomeworkDone()
                                    || TextUtils.isEmpty(auditionInfo.getHomeworkRoute())) {
                                // With a phone, the card dials the advisor. Without one, the
                                // button text and route stay empty.
                                if (!TextUtils.isEmpty(auditionInfo.getAdvisorPhone())) {
                                    // The advisor phone and name go into the dial route's query
                                    // string as they are.
                                    mCardLiveData.postValue(
                                            HomepageCardData(
                                                    "完成试听",
                                                    "已填写反馈，请联系顾问购课哦",
                                                    "联系顾问",
                                                    R.id.homepage_top_card_feedback,
                                                    "/media/dial/phone?phone=${auditionInfo.getAdvisorPhone()}&name=${auditionInfo.getAdvisorName()}",
                                                    7))
                                } else {
                                    mCardLiveData.postValue(
                                            HomepageCardData(
                                                    "完成试听",
                                                    "已填写反馈，请联系顾问购课哦",
                                                    "",
                                                    R.id.homepage_top_card_feedback,
                                                    "",
                                                    7))
                                }

                                return
                            } else {
                                mCardLiveData.postValue(
                                        HomepageCardData(
                                                "课后练习",
                                                "课后巩固更有效哦",
                                                "去做练习",
                                                R.id.homepage_top_card_trial_homework,
                                                auditionInfo.getHomeworkRoute(),
                                                6))
                                return
                            }

                        } else {
                            mCardLiveData.postValue(
                                    HomepageCardData(
                                            "完成试听",
                                            "我们很关心您的意见",
                                            "填写反馈",
                                            R.id.homepage_top_card_feedback,
                                            auditionInfo.getFeedbackRoute(),
                                            5))
                            return
                        }
                    }
                    // Status 1005 shows the unfinished card, with a dial route only when a phone
                    // exists.
                    if (1005 == auditionInfo.getStatus()) {
                        if (!TextUtils.isEmpty(auditionInfo.getAdvisorPhone())) {
                            mCardLiveData.postValue(
                                    HomepageCardData(
                                            "试听课未完成",
                                            "",
                                            "联系顾问",
                                            R.id.homepage_top_card_connect_us,
                                            "/media/dial/phone?phone=${auditionInfo.getAdvisorPhone()}&name=${auditionInfo.getAdvisorName()}",
                                            7))
                            return
                        } else {
                            mCardLiveData.postValue(
                                    HomepageCardData(
                                            "试听课未完成",
                                            "",
                                            "",
                                            R.id.homepage_top_card_connect_us,
                                            "",
                                            7))
                            return
                        }
                    }
                }
            }
            // no card for this stage, try the next one
            if (3 == stage) {
                // Reached only when no card returned early. The order is stage 3, then warm-up,
                // then 5, 6 and 7. Stage 7 is the last, so if nothing matches there, no new card
                // is posted.
                loadWarmUpCard(context)
            } else if (5 == stage) {
                loadHomeworkCard(context)
            } else if (6 == stage) {
                loadConnectUsCard(context)
            }
        }
    }

    /**
     * Uses BaseServerHelper instead of ApiClient and sends the user id as "stuid".
     */
    private fun loadWarmUpCard(context: Context) {
        // load warm up card
        val httpJson = JSONObject()
        httpJson.put("stuid", AccountManager.getInstance().getUserId())
        BaseServerHelper.getInstance().post("/kidapi/ugc/curriculm/record/lesson/next/classroom/info", httpJson, object : NetworkTask.OnTaskFinishListener {
            override fun onTaskFinish(task: NetworkTask) {
                if (task.result.success) {
                    val entJson = task.result.data
                            ?.optJSONObject("ent")
                    val warmUpInfoJson = entJson
                            ?.optJSONObject("auditionwarmupinfo")
                    // A missing "ent", warm-up object or URL all give an empty string, which moves
                    // on to the feedback stage.
                    val warmUpUrl = warmUpInfoJson?.optString("videourl") ?: ""
                    if (TextUtils.isEmpty(warmUpUrl)) {
                        loadFeedbackCard(context)
                    } else {
                        mCardLiveData.postValue(
                                HomepageCardData(
                                        "试听热身课开始啦",
                                        "",
                                        "去观看",
                                        R.id.homepage_top_card_worm_up,
                                        warmUpUrl,
                                        4))

                    }
                } else {
                    loadFeedbackCard(context)
                }
            }
        })
    }

    /**
     * Stage 5 uses the cached audition info when a fetch already succeeded.
     */
    private fun loadFeedbackCard(context: Context) {
        loadCardByStage(context, 5)
    }

    /**
     * Stage 6 is the homework check.
     */
    private fun loadHomeworkCard(context: Context) {
        loadCardByStage(context, 6)
    }

    /**
     * Stage 7 ends the fallback chain.
     */
    private fun loadConnectUsCard(context: Context) {
        loadCardByStage(context, 7)
    }

    override fun onCleared() {
        super.onCleared()
        // Cancelling the pending tick and nulling the context make a tick that has already started
        // do nothing.
        mHandler.removeCallbacks(mCountdownTask)
        mContext = null
    }

    private inner class CountdownTask : Runnable {
        override fun run() {
            // Clears any queued copy before rescheduling, so at most one tick is pending.
            mHandler.removeCallbacks(this)
            mContext.let {
                // With no context, after onCleared, the tick posts nothing and does not
                // reschedule.
                if (it != null) {
                    val context = it
                    val now = System.currentTimeMillis()
                    var title = context.getString(R.string.current_order_count)
                    var subTitle: CharSequence = ""
                    // While the deadline is ahead, the card shows the remaining time and the tick
                    // repeats every mRefreshInterval ms.
                    if (mOrderDeadline * 1000 > now) {
                        title = context.getString(R.string.current_order_count_new_title)
                        subTitle = context.getString(R.string.current_order_count_new_subtitle, buildDeadlineText(now, mOrderDeadline))
                        mHandler.postDelayed(this, mRefreshInterval)
                    } else {
                        // Once the deadline passes, the whole card choice reloads. Meanwhile the
                        // plain order card below is posted with an empty subtitle until the
                        // reload's result replaces it.
                        loadHomepageCard(context)
                    }
                    mCardLiveData.postValue(HomepageCardData(
                            title,
                            subTitle,
                            context.getString(R.string.current_order_pay),
                            R.id.homepage_top_card_order,
                            mRoute,
                            1))
                }
            }

        }
    }

    // now is in milliseconds, deadline in seconds
    private fun buildDeadlineText(now:Long, deadline: Long): String {
        // For a difference of 3725 s, secondInDays is 3725, which is at least 3600, so hours is
        // days * 24 + 1. Minutes are 3725 % 3600 / 60 = 2 and seconds are 5.
        var deadlineText = ""
        val days = DateUtils.daysBetween(deadline * 1000, now)
        // abs makes the result the same size whichever time is later. Integer division drops
        // leftover milliseconds.
        val secondsInDays: Long = Math.abs(deadline * 1000 - now)  / 1000
        val secondInDays = secondsInDays %  86400
        // Hours are written only when there is at least one day or one hour. Minutes and seconds
        // are always written, even when they are 0.
        if (days > 0 || secondInDays >= 3600) {
            val hours = days * 24 + secondInDays / 3600
            // The plural string is used above 1; 0 and 1 both use the singular one.
            deadlineText += if (hours > 1) {
                // A null context adds an empty piece rather than failing.
                mContext?.getString(R.string.current_order_deadline_hours, hours) ?: ""
            } else {
                mContext?.getString(R.string.current_order_deadline_hour, hours) ?: ""
            }
        }

        val minutes = secondInDays % 3600 / 60
        deadlineText += if (minutes > 1) {
            mContext?.getString(R.string.current_order_deadline_minutes, minutes) ?: ""
        } else {
            mContext?.getString(R.string.current_order_deadline_minute, minutes) ?: ""
        }

        // Converted to Int for the string format argument, while hours and minutes stay Long.
        val seconds = (secondInDays % 60).toInt()
        deadlineText += if (seconds > 1) {
            mContext?.getString(R.string.current_order_deadline_seconds, seconds) ?: ""
        } else {
            mContext?.getString(R.string.current_order_deadline_second, seconds) ?: ""
        }

        return deadlineText
    }
}
