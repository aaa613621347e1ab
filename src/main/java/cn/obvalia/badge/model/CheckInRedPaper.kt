/*
 * Holds one red paper's fields as read from a server JSON object. parse fills this instance and
 * returns it for chaining, and toJson writes the same keys back except desc. copy overwrites this
 * instance with another one's values. Most setters are private, so outside code changes state only
 * through these methods or through the public mOpened and mContent.
 */
package cn.obvalia.badge.model

import java.io.Serializable

import org.json.JSONObject

class CheckInRedPaper: Serializable {

    var mId = 0L //红包id
        private set
    var mTile = "" //title
        private set
    var mDescription = "" //desc
        private set
    var mGiver = 0L // giver uid
        private set
    var mTotalAmount = 0L // total amount
        private set
    var mLeftAmount = 0L // left amount
        private set
    var mOpened = false
    var mMyAmount = 0L
        private set
    var mRedPaperCount = 0
        private set
    var mOpenedCount = 0
        private set
    var mContent = ""

    /**
     * A null argument returns early and leaves every field as it was.
     */
    fun copy(other: CheckInRedPaper?) {
        if (null == other) {
            return
        }

        mId = other.mId
        mTile = other.mTile
        mContent = other.mContent
        mGiver = other.mGiver
        mTotalAmount = other.mTotalAmount
        mLeftAmount = other.mLeftAmount
        mMyAmount = other.mMyAmount
        mRedPaperCount = other.mRedPaperCount
        mOpenedCount = other.mOpenedCount
        mOpened = other.mOpened
    }

    /**
                {
                "title":"邀请码",
                "desc": "",
                "content":"",
                "id":1234,
                "giver":0,
                "deno":100,
                "partcn":20,
                "balance":50,
                "amount":0,
                "grabcn":5,
                "opened": true
                }
                 */
    fun parse(obj: JSONObject?): CheckInRedPaper {
        // Each opt call falls back to a default when its key is missing or obj is null. A null obj
        // therefore leaves empty strings, zero numbers and mOpened false.
        mTile = obj?.optString("title") ?: ""
        mDescription = obj?.optString("desc") ?: ""
        mContent = obj?.optString("content") ?: ""
        mId = obj?.optLong("id") ?: 0
        mGiver = obj?.optLong("giver") ?: 0
        // Key names differ from field names: deno goes to mTotalAmount, balance to mLeftAmount,
        // amount to mMyAmount, partcn to mRedPaperCount and grabcn to mOpenedCount. toJson uses
        // the same mapping in reverse.
        mTotalAmount = obj?.optLong("deno") ?: 0
        mLeftAmount = obj?.optLong("balance") ?: 0
        mMyAmount = obj?.optLong("amount") ?: 0
        mRedPaperCount = obj?.optInt("partcn") ?: 0
        mOpenedCount = obj?.optInt("grabcn") ?: 0
        mOpened = obj?.optBoolean("opened") ?: false
        return this
    }

    fun toJson(): JSONObject {
        val jsonObject = JSONObject()
        jsonObject.put("id", mId)
        jsonObject.put("title", mTile)
        jsonObject.put("giver", mGiver)
        jsonObject.put("amount", mMyAmount)
        jsonObject.put("balance", mLeftAmount)
        jsonObject.put("grabcn", mOpenedCount)
        jsonObject.put("deno", mTotalAmount)
        jsonObject.put("partcn", mRedPaperCount)
        jsonObject.put("opened", mOpened)
        jsonObject.put("content", mContent)
        return jsonObject
    }

}
