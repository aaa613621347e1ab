/*
 * Loads the student's classroom booking requests as a paged list through DataListViewModel,
 * filtered by a status value, and lets the screen cancel one request. Teacher profiles from the
 * response's "users" extension are kept in a map, and parseItem copies the avatar and name from
 * that map onto each request whose teacherID it holds. refresh empties the map before reloading,
 * and setStatusFilter triggers a refresh only when the value actually changes. A successful cancel
 * reports the request id through cancelBookingRequest so observers can update the list.
 */
package cn.obvalia.junior.appointment.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cn.obvalia.junior.appointment.model.BookingRequest
import com.google.gson.Gson
import com.obvalia.account.image.MemberInfo
import com.obvalia.compose.data.DataListViewModel
import com.obvalia.compose.extension.forEach
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import com.obvalia.talk.baseui.toast.RendavelToastUtils
import org.json.JSONObject

class BookingRequestViewModel : DataListViewModel<BookingRequest>() {

    /**
     * Sent as "status_filter" in every list request; changed only through setStatusFilter, which
     * also reloads.
     */
    private var statusFilter = 0
    /**
     * Teacher profiles keyed by member id; only entries already in this map can enrich parsed
     * items.
     */
    private val users = HashMap<Long, MemberInfo>()

    /**
     * Emits the id of each booking request whose cancel call reported success.
     */
    private val mutableCancelBookingRequest = MutableLiveData<Long>()
    val cancelBookingRequest: LiveData<Long> = mutableCancelBookingRequest

    override fun getSuffixUrl(): String {
        return "/kidapi/ugc/curriculum/classroom/booking/request/student/list"
    }

    override fun parseExtension(extension: JSONObject?) {
        extension?.let {
            val array = it.optJSONArray("users")
            array?.forEach { o ->
                if (o is JSONObject) {
                    val memberInfo = MemberInfo().parseJson(o)
                    // Profiles with an id of zero or less are dropped, so they never match a
                    // teacherID.
                    if (memberInfo.id() > 0) {
                        this.users[memberInfo.id()] = memberInfo
                    }
                }
            }
        }
    }

    override fun parseItem(item: JSONObject?): BookingRequest? {
        item?.let {
            val request = Gson().fromJson(it.toString(), BookingRequest::class.java)
            // With no matching profile, teacherAvatar and teacherName stay as Gson parsed them
            // from the item.
            val user = users[request.teacherID]
            user?.let { u ->
                request.teacherAvatar = u.avatarUrl()
                request.teacherName = u.name
            }
            return request
        }
        return null
    }

    override fun getPostData(): JSONObject {
        return JSONObject().apply {
            put("status_filter", statusFilter)
        }
    }

    fun cancelBookingRequest(requestId: Long) {
        val json = JSONObject()
        json.put("request_id", requestId)
        HttpTaskBuilder("/kidapi/ugc/curriculum/classroom/booking/request/cancel")
            .setParams(json)
            .setLifecycleOwner(getLifeCycleOwner())
            .setListener {
                val result = it.result
                if (result != null) {
                    if (result.success) {
                        // postValue works from any thread, so the listener's thread does not
                        // matter.
                        mutableCancelBookingRequest.postValue(requestId)
                    } else {
                        // A failed result shows a long toast; a null result is ignored with no
                        // feedback.
                        RendavelToastUtils.showLENGTH_LONG(result.errorMessage())
                    }
                }
            }
            .execute()
    }

    override fun refresh() {
        // Cleared first so profiles from the previous filter or page set do not linger.
        users.clear()
        super.refresh()
    }

    fun setStatusFilter(filter: Int) {
        // Setting the same filter again is a no-op; a different value reloads the list.
        if (this.statusFilter != filter) {
            this.statusFilter = filter
            this.refresh()
        }
    }
}
