/*
 * Backs the task center screen. It loads the current account, the task list, the daily sign-in
 * state and the course purchase state, and exposes each as LiveData that screens subscribe to
 * through the observe methods. loadTaskCenter and loadSignInfo each send one ApiClient request and
 * turn the JSON reply into values posted to LiveData. signIn sends the sign-in and then calls
 * loadSignInfo to refresh. Failed requests post the server error text to the shared message
 * LiveData. Account values are set synchronously, while network and course results arrive later
 * through postValue.
 */
package cn.obvalia.talk.module.taskcenter.view_model

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer
import cn.obvalia.talk.common.ApiClient
import cn.obvalia.talk.common.AppInstances
import cn.obvalia.talk.module.taskcenter.model.TaskBody
import cn.obvalia.talk.module.taskcenter.model.TaskGroup
import cn.obvalia.talk.module.taskcenter.model.TaskItem
import cn.obvalia.talk.module.trade.course.CourseStatusManager
import com.obvalia.network.NetworkTask
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import com.obvalia.talk.profile.account.Account
import com.obvalia.talk.profile.account.AccountProfile
import org.json.JSONObject

class TaskCenterViewModel:RendaVelViewModel() {

    /**
     * Public and mutable, so callers can both observe and replace the account; the private update
     * methods read the name and user count back from it.
     */
    val accountLiveData: MutableLiveData<Account> = MutableLiveData()
    private val userNameLiveData: MutableLiveData<String> = MutableLiveData()
    private val userCountLiveData: MutableLiveData<Int> = MutableLiveData()
    private val flagLiveData: MutableLiveData<Boolean> = MutableLiveData()

    private val messageLiveData: MutableLiveData<String> = MutableLiveData()
    private val taskGroupsLiveData: MutableLiveData<ArrayList<TaskGroup>> = MutableLiveData()

    private val signCountLiveData: MutableLiveData<Int> = MutableLiveData()
    /**
     * Sign-in state code set by loadSignInfo: 1 signed today, 2 not signed today, 3 signed today
     * with a count of exactly three, 4 box flag set.
     */
    private val signStatusLiveData: MutableLiveData<Int> = MutableLiveData()
    private val boxOpenedLiveData: MutableLiveData<Boolean> = MutableLiveData()
    private val courseLiveData: MutableLiveData<Boolean> = MutableLiveData()
    /**
     * Earliest end_at that is still in the future, in the same seconds unit as the current time it
     * is compared with; it is not posted when no task has one.
     */
    private val endTimeLiveData: MutableLiveData<Long> = MutableLiveData()



    /**
     * The account is stored first because both update methods read it back from accountLiveData,
     * and setValue means this must run on the main thread. The profile listener refreshes count
     * and name on every profile change. A null account leaves both values null and registers no
     * listener.
     */
    fun loadAccount(){
        val account = AppInstances.getAccount()
        accountLiveData.value = account
        updateUserCountValue()
        updateUserNameValue()
        account?.addOnProfileUpdateListener(object : AccountProfile.OnProfileUpdateListener {
            override fun onProfileUpdate() {
                updateUserCountValue()
                updateUserNameValue()
            }
        })
    }

    fun observeUserCount(owner: LifecycleOwner, observer: Observer<Int>) {
        userCountLiveData.observe(owner, observer)
    }

    fun observeMessage(owner: LifecycleOwner, observer: Observer<String>) {
        messageLiveData.observe(owner, observer)
    }

    fun observeTaskGroups(owner: LifecycleOwner, observer: Observer<ArrayList<TaskGroup>>) {
        taskGroupsLiveData.observe(owner, observer)
    }


    fun observeSignCount(owner: LifecycleOwner, observer: Observer<Int>) {
        signCountLiveData.observe(owner, observer)
    }

    fun observeSignStatus(owner: LifecycleOwner, observer: Observer<Int>) {
        signStatusLiveData.observe(owner, observer)
    }
    fun observeBoxOpened(owner: LifecycleOwner, observer: Observer<Boolean>) {
        boxOpenedLiveData.observe(owner, observer)
    }

    fun observePurchased(owner: LifecycleOwner, observer: Observer<Boolean>) {
        courseLiveData.observe(owner, observer)
    }
    fun observeEndTime(owner: LifecycleOwner, observer: Observer<Long>) {
        endTimeLiveData.observe(owner, observer)
    }


    private fun updateUserNameValue() {
        userNameLiveData.value = accountLiveData.value?.name

    }

    private fun updateUserCountValue() {
        userCountLiveData.value = accountLiveData.value?.userCount
    }


    /**
     * Builds one TaskGroup per entry of ent.lists, each holding the TaskItems from its task_list,
     * while tracking the nearest end time. A missing ent, lists or task_list yields fewer or empty
     * groups, and the resulting list is still posted.
     */
    fun loadTaskCenter(){
        ApiClient.request("/cottage/todocenter/v2/getcoin", JSONObject(), object : NetworkTask.OnTaskFinishListener {
            override fun onTaskFinish(task: NetworkTask) {
                if (task.response.success){
                    val now = System.currentTimeMillis() / 1000
                    // earliest end time among tasks that have not expired yet
                    var min = Long.MAX_VALUE
                    val groups = arrayListOf<TaskGroup>()
                    val ent = task.response.data.optJSONObject("ent")
                    val lists = ent?.optJSONArray("lists")
                    lists?.let { lists->
                        if (lists.length()>0) {
                            for (idx in 0 until  lists.length()){
                                val taskGroupItem = lists.optJSONObject(idx)
                                val tasks = arrayListOf<TaskItem>()
                                val taskList = taskGroupItem.optJSONArray("task_list")
                                taskList?.let { taskList->

                                    if (taskList.length() > 0){
                                        for (i in 0 until taskList.length()) {
                                            val taskItem = taskList.optJSONObject(i)
                                            val isFinish = taskItem.optBoolean("isfinish")
                                            val picDescUrl = taskItem.optString("picdescurl")
                                            val desc = taskItem.optString("desc")
                                            val info = taskItem.optString("info")
                                            val starCnt = taskItem.optInt("starcnt")
                                            val buttonDesc = taskItem.optString("button_desc")
                                            val color = taskItem.optString("color")
                                            val jsonTaskBody = taskItem?.optJSONObject("todobody")
                                            val todoBody = TaskBody.parse(jsonTaskBody)
                                            val timeLimit = taskItem.optBoolean("time_limit")
                                            val endAt = taskItem.optLong("end_at")
                                            tasks.add(TaskItem(isFinish,picDescUrl, desc, info, starCnt, buttonDesc, color, todoBody, timeLimit, endAt))
                                            val remain = taskItem.optLong("end_at") - now
                                            // Skips tasks whose end is now or already past, which
                                            // includes a missing end_at read as 0 (remain below
                                            // 1), and otherwise keeps the smaller end_at. Example:
                                            // with now 1000, end_at 900 gives remain -100 and is
                                            // skipped, 1500 sets min to 1500, then 1200 lowers it
                                            // to 1200.
                                            min = when {
                                                1 > remain -> min
                                                min > taskItem.optLong("end_at") -> {
                                                    taskItem.optLong("end_at")

                                                }
                                                else -> min
                                            }
                                        }
                                    }
                                }
                                val kindDesc = taskGroupItem.optString("kind_desc")
                                groups.add(TaskGroup(kindDesc, tasks))
                            }
                        }

                    }
                    // Long.MAX_VALUE means no unexpired task was seen, so the previous end time
                    // stays unchanged for observers.
                    if (min < Long.MAX_VALUE){
                        endTimeLiveData.postValue(min)
                    }
                    taskGroupsLiveData.postValue(groups)
                } else {
                    messageLiveData.postValue(task.response.errorMessage)
                    // Posting an empty list means observers of the groups are notified even when
                    // the request fails.
                    taskGroupsLiveData.postValue(arrayListOf())
                }
            }
        })

    }

    fun loadSignInfo() {

        ApiClient.request("/kidstudentother/task/sign/get", JSONObject(), object : NetworkTask.OnTaskFinishListener {
            override fun onTaskFinish(task: NetworkTask) {
                if (task.response.success) {
                    val ent = task.response.data.optJSONObject("ent")
                    val count = ent.optInt("signcount")
                    val today = ent.optBoolean("today")
                    val box = ent.optBoolean("box")
                    signCountLiveData.postValue(count)
                    boxOpenedLiveData.postValue(box)
                    // Cases are checked in order, so the box flag wins over the sign state, and a
                    // count of 3 matters only when today is true; for example, today true with
                    // count 2 gives 1, and today false with count 3 gives 2.
                    val sign = when {
                        box -> 4 // 领取完成
                        today && count == 3 -> 3// 今日签到过,可领箱子
                        today -> 1// 今日签到过
                        else -> 2// 今日未签到过
                    }

                    signStatusLiveData.postValue(sign)
                } else {
                    messageLiveData.postValue(task.response.errorMessage)
                }
            }
        })

    }


    fun signIn(){
        ApiClient.request("/kidstudentother/task/sign", JSONObject(), object : NetworkTask.OnTaskFinishListener {
            override fun onTaskFinish(task: NetworkTask) {
                if (task.response.success) {
                    // Re-reads the sign info instead of updating locally, so count, box and status
                    // all come from the server.
                    loadSignInfo()
                } else {
                    messageLiveData.postValue(task.response.errorMessage)
                }
            }
        })

    }

    /**
     * Each call registers a new listener, and every status change it receives is posted for
     * observePurchased.
     */
    fun checkPurchased() {

        CourseStatusManager.addListener(object :CourseStatusManager.CourseStatusListener{
            override fun onStatusChanged(isPurchased: Boolean) {
                courseLiveData.postValue(isPurchased)
            }

        })
    }


}
