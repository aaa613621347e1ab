/*
 * Requests order-page data over HTTP and publishes each result on its own LiveData: lesson info,
 * renew info, unit exam info and the course filter list. The three model requests post a parsed
 * object, or null when the request fails or the expected JSON object is absent, so observers read
 * null as nothing to show. The course filter list instead falls back to an empty list and is kept
 * in memory after a successful response. Results are posted with postValue, so they can arrive
 * from a background thread, and closely spaced posts may reach observers as just the latest value.
 */
package cn.obvalia.junior.afterclass.order.viewmodel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.obvalia.base.appointment.model.RenewInfo
import cn.obvalia.junior.afterclass.order.model.CourseFilter
import cn.obvalia.junior.afterclass.order.model.LessonInfo
import cn.obvalia.junior.afterclass.order.model.UnitExamInfo

import com.obvalia.account.AccountImpl
import com.obvalia.compose.extension.filter
import com.obvalia.compose.extension.forEach
import com.obvalia.compose.extension.map
import com.obvalia.network.HttpTask
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import com.obvalia.utils.AppInstanceHelper

import org.json.JSONObject

class OrderInfoViewModel : RendaVelViewModel() {
    companion object {
        /**
         * JSON and parameter keys shared by the requests below; responses carry their payload
         * under ENT.
         */
        private const val ENT = "ent"
        private const val KID = "kid"
        private const val STUID = "stuid"
    }

    private val mLessonInfo = MutableLiveData<LessonInfo?>()
    val lessonInfo: LiveData<LessonInfo?>
        get() = mLessonInfo

    private val mRenewInfo = MutableLiveData<RenewInfo?>()
    val rewNewInfo: LiveData<RenewInfo?>
        get() = mRenewInfo

    private val mUnitExamInfo = MutableLiveData<UnitExamInfo?>()
    val unitExamInfo: LiveData<UnitExamInfo?>
        get() = mUnitExamInfo

    private val _CourseFilters = MutableLiveData<ArrayList<CourseFilter>>()
    val courseFilters: LiveData<ArrayList<CourseFilter>>
        get() = _CourseFilters

    /**
     * Set only after a successful course-list response; getCourseFilterList posts copies, so
     * observers cannot change it.
     */
    private var cachedCourseFilters: ArrayList<CourseFilter>? = null

    fun getLessonInfo(lifecycleOwner: LifecycleOwner?) {
        HttpTaskBuilder("/kidapi/ugc/curriculum/student/lessoninfo")
            .addParam(STUID, AccountImpl.getImpl().userId)
            .setLifecycleOwner(lifecycleOwner)
            .setListener { task: HttpTask ->
                if (task.result.success) {
                    // run returns the Unit from postValue, not null, so the elvis branch fires
                    // only when the ent object is missing.
                    task.result.data.optJSONObject(ENT)?.run {
                        mLessonInfo.postValue(LessonInfo.parse(this))
                    } ?: mLessonInfo.postValue(null)
                } else {
                    mLessonInfo.postValue(null)
                }
            }.execute()
    }

    fun getCourseFilterList() {
        // After the first successful response the list is served from memory. A failed request is
        // not cached, so the next call fetches again.
        cachedCourseFilters?.let {
            _CourseFilters.postValue(ArrayList(it))
            return
        }

        HttpTaskBuilder("/order/student/course/list")
            .setListener { task: HttpTask ->
                val filterList = arrayListOf<CourseFilter>()
                // A successful response without ent or items still yields an empty list, which is
                // then cached, so later calls will not refetch.
                if (task.result.success) {
                    task.result.data.optJSONObject(ENT)?.run {
                        // Entries that are not JSON objects are skipped. Example: an item with
                        // course_name A and kids [3, "x", 5] yields CourseFilter with name A and
                        // kids [3, 5].
                        optJSONArray("items")?.forEach { item ->
                            if (item is JSONObject) {
                                val courseName = item.optString("course_name")
                                // Only numeric entries are kept (an id below 2^31 is read as an
                                // Int). A missing "kids" array becomes an empty list rather than
                                // dropping the course.
                                val kids = item.optJSONArray("kids")?.filter {
                                    it is Number
                                }?.map {
                                    (it as Number).toLong()
                                } ?: arrayListOf()
                                filterList.add(CourseFilter(courseName, kids))
                            }
                        }
                    }
                }

                if (task.result.success) {
                    // Copied so that the cache and the posted list are separate objects.
                    cachedCourseFilters = ArrayList(filterList)
                }
                // Also posted on failure, as an empty list, so observers receive a value even when
                // the request fails.
                _CourseFilters.postValue(filterList)
            }.execute()
    }

    fun getRenewInfo(lifecycleOwner: LifecycleOwner?) {
        // Uses the same success, ent and null handling as getLessonInfo, on the withkid path with
        // a fixed kid of 0 and source of 1.
        HttpTaskBuilder("/kidapi/ugc/curriculum/student/lessoninfo/withkid")
            .addParam(KID, 0)
            .addParam(STUID, AccountImpl.getImpl().userId)
            .addParam("source", 1)
            .setLifecycleOwner(lifecycleOwner)
            .setListener { task: HttpTask ->
                if (task.result.success) {
                    task.result.data.optJSONObject(ENT)?.run {
                        mRenewInfo.postValue(RenewInfo.parse(this))
                    } ?: mRenewInfo.postValue(null)
                } else {
                    mRenewInfo.postValue(null)
                }
            }.execute()
    }

    fun getUnitExamShow(lifecycleOwner: LifecycleOwner?, kid: Long) {
        // Outside the junior app no request is made and null is posted straight away, so observers
        // still get a value.
        if (AppInstanceHelper.getInstance().isJuniorApp()) {
            // Example: data holding display 1, total 5, unfinish 2 and a route gives
            // UnitExamInfo(true, 5, 2, route); display 2 gives false.
            HttpTaskBuilder("/rtc/generalexam/task/unit/exam/overview")
                .addParam(KID, kid)
                .addParam("uid", AccountImpl.getImpl().userId)
                .setLifecycleOwner(lifecycleOwner)
                .setListener { task ->
                    if (task.result.success) {
                        // Both "ent" and nested "data" must be present. Missing numeric fields
                        // read as 0, so display is true only when "display" is exactly 1.
                        task.result.data.optJSONObject(ENT)?.let { dataJson ->
                            dataJson.optJSONObject("data")?.let { dataCardJson ->
                                mUnitExamInfo.postValue(
                                    UnitExamInfo(
                                        display = dataCardJson.optInt("display") == 1,
                                        total = dataCardJson.optInt("total"),
                                        unFinish = dataCardJson.optInt("unfinish"),
                                        route = dataCardJson.optString("route")
                                    )
                                )
                            } ?: mUnitExamInfo.postValue(null)
                        } ?: mUnitExamInfo.postValue(null)
                    } else {
                        mUnitExamInfo.postValue(null)
                    }
                }.execute()
        } else {
            mUnitExamInfo.postValue(null)
        }
    }
}
