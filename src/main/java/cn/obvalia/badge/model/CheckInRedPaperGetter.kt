/*
 * Reads one grab entry from JSON into uid, amount, ct time and the cap value, with zero defaults
 * when a key or the object itself is missing.
 */
package cn.obvalia.badge.model

import com.obvalia.account.image.MemberInfo

import java.io.Serializable

import org.json.JSONObject

class CheckInRedPaperGetter: Serializable {
    var mUid = 0L
        private set
    var mAmount = 0L
        private set
    var mCreateTime = 0L
        private set
    var mIsBest = 0
        private set
    /**
     * parse leaves this null; the owning list fills it from its user map.
     */
    var mUser: MemberInfo? = null

    fun parse(obj: JSONObject?): CheckInRedPaperGetter {
        mUid = obj?.optLong("uid") ?: 0L
        mAmount = obj?.optLong("amount") ?: 0L
        mCreateTime = obj?.optLong("ct") ?: 0L
        mIsBest = obj?.optInt("cap") ?: 0
        return this
    }
}
