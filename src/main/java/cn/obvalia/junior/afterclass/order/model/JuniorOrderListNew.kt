/*
 * Builds the request for a student's order list and turns each returned JSON item into a
 * JuniorOrder enriched with side data from the response extension. parseExtension fills three
 * lookup maps (members by uid, knowledge lists by courseware id, extra lesson data by lesson id).
 * parseItem only reads from those maps, so an item can find its teacher, student, knowledge, desc
 * and poster only after the extension has been parsed. Before the list is published,
 * notifyListUpdate puts a unit exam entry at the head when the current UnitExamInfo asks for it to
 * be displayed.
 */
package cn.obvalia.junior.afterclass.order.model

import android.annotation.SuppressLint
import android.util.LongSparseArray
import com.rendavel.rating.model.OrderType
import com.obvalia.account.image.MemberInfo
import com.obvalia.talk.baseservice.query.QueryList
import org.json.JSONArray
import org.json.JSONObject

class JuniorOrderListNew(private var uid: Long) : QueryList<JuniorOrder>(){
    /**
     * When display is true, notifyListUpdate keeps an entry built from this at index 0 of items.
     */
    private var mUnitExamInfo: UnitExamInfo? = null
    @SuppressLint("UseSparseArrays")
    private val users = HashMap<Long, MemberInfo>()

    /**
     * Knowledge lists keyed by the extension's "cid"; only non-empty lists are stored, and
     * parseItem looks them up by courseWareId.
     */
    private val courseKnowledge = LongSparseArray<ArrayList<Knowledge>>()

    /**
     * Extra lesson data keyed by lessonid from "recordlessons", supplying desc and poster in
     * parseItem.
     */
    private val mJuniorOrderViceExtraMap = HashMap<Long, JuniorOrderViceExtra>()

    /**
     * Reminder messages from "remindrecord"; they are replaced only when isQueryMore is false.
     */
    val remindRecordMsg = arrayListOf<String>()

    /**
     * Kid ids sent as "kids" in the query body, and only when the list is non-empty.
     */
    private val mKids = arrayListOf<Long>()

    /**
     * AB group read from "userabinfo".
     */
    var mABTest = "A"
        private set

    /**
     * Sent as "limit" in every query body; nothing here changes it.
     */
    private var limit = 10

    /**
     * Any lookup that misses leaves the matching field null, for example an order whose lessonId
     * has no "recordlessons" entry gets a null desc and poster.
     */
    override fun parseItem(json: JSONObject?): JuniorOrder? {
        val order = JuniorOrder().parse(json ?: return null)
        order.teacher = users[order.teacherId]
        order.student = users[order.studentId]
        order.knowledges = courseKnowledge[order.courseWareId]
        order.desc = mJuniorOrderViceExtraMap[order.lessonId]?.desc
        order.poster = mJuniorOrderViceExtraMap[order.lessonId]?.poster
        return order
    }

    /**
     * The base body is filled first; when postData is null, none of these fields are added.
     */
    override fun fillQueryBody(postData: JSONObject?) {
        super.fillQueryBody(postData)

        postData?.put("limit", limit)

        postData?.put("isstuordershareab", true)

        if (mKids.isNotEmpty()) {
            val array = JSONArray()
            mKids.forEach {
                array.put(it)
            }
            postData?.put("kids", array)
        }

        // A uid of zero or below leaves "uid" out of the body entirely.
        if (uid > 0L) {
            postData?.put("uid", uid)
        }
    }

    override fun getQueryUrlSuffix(): String {
        return "/order/student/list/all"
    }

    override fun notifyListUpdate() {
        if (mUnitExamInfo?.display == true) {
            // The head check stops a second unit exam entry from being inserted when this runs
            // again, for example after removeOrder or setUnitExam.
            if (items.isEmpty() || items[0].orderType != OrderType.kUnitExam) {
                items.add(0, JuniorOrder(OrderType.kUnitExam, mUnitExamInfo))
            }
        }
        super.notifyListUpdate()
    }

    override fun parseExtension(extension: JSONObject?) {
        // The "A" fallback applies only when extension is null; an extension without the key gives
        // optString's default instead.
        mABTest = extension?.optString("userabinfo") ?: "A"

        val userinfos = extension?.optJSONArray("userinfos")
        if (userinfos != null && userinfos.length() > 0) {
            val length = userinfos.length()
            for (index in 0 until length) {
                val json = userinfos.optJSONObject(index)
                val member = MemberInfo().parseJson(json)
                users[member.uid()] = member
            }
        }

        val knowledge = extension?.optJSONArray("knowledge")
        if (knowledge != null && knowledge.length() > 0) {
            val length = knowledge.length()
            for (index in 0 until length) {
                // Null elements are skipped instead of aborting the loop.
                val json = knowledge.optJSONObject(index) ?: continue
                val cid = json.optLong("cid")
                // The course's entries are read from the key "konwledges"; each entry's own
                // strings sit under "knowledges", which Knowledge.parse reads.
                val knowledgeArray = json.optJSONArray("konwledges")
                val list = ArrayList<Knowledge>()
                if (knowledgeArray != null && knowledgeArray.length() > 0) {
                    val klength = knowledgeArray.length()
                    for (kindex in 0 until klength) {
                        // Entries for which Knowledge.parse returns null are dropped.
                        Knowledge.parse(knowledgeArray.optJSONObject(kindex))?.run {
                            list.add(this)
                        }

                    }
                }
                // A course with no usable entries is not written, so any list already stored for
                // that cid stays in place.
                if (list.isNotEmpty()) {
                    courseKnowledge.put(cid, list)
                }
            }
        }

        val recordlesson = extension?.optJSONArray("recordlessons")
        if (recordlesson != null && recordlesson.length() > 0) {
            val length = recordlesson.length()
            for (index in 0 until length) {
                JuniorOrderViceExtra.parse(recordlesson.optJSONObject(index)).run {
                    // A later lesson with the same id replaces the earlier one.
                    mJuniorOrderViceExtraMap[lessonid] = this
                }
            }
        }

        val remindRecord = extension?.optJSONArray("remindrecord")
        // The whole block is skipped when isQueryMore is true, so messages from the first page are
        // kept.
        if (remindRecord != null && remindRecord.length() > 0 && !isQueryMore) {
            //强制刷新时, 清空下
            remindRecordMsg.clear()
            val length = remindRecord.length()
            for (index in 0 until length) {
                remindRecord.optJSONObject(index).optString("msg").run {
                    remindRecordMsg.add(this)
                }
            }
        }
    }

    /**
     * Notifying after removal lets the unit exam head entry be restored if the removed order was
     * that entry.
     */
    fun removeOrder(order: JuniorOrder) {
        items.remove(order)
        notifyListUpdate()
    }

    /**
     * The ids are copied, so later changes to the caller's list do not reach the request; no query
     * is started here.
     */
    fun setKids(kids: ArrayList<Long>) {
        mKids.clear()
        mKids.addAll(kids)
    }

    /**
     * The list is notified at once, so the head entry can appear without a new query.
     */
    fun setUnitExam(unitExamInfo: UnitExamInfo?) {
        this.mUnitExamInfo = unitExamInfo
        notifyListUpdate()
    }
}
