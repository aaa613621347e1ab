/*
 * Holds one check-in red paper: its text fields, the giver, amounts and open counts. parse fills
 * it from a server JSON object, toJson writes it back under the same keys, and copy takes values
 * from another instance. Most setters are private, so most fields change only through parse or
 * copy, while mContent and mOpened can also be set directly.
 */
package com.rendavel.chat.model

import java.io.Serializable

import org.json.JSONObject

class CheckInRedPaper : Serializable {
    var mTile: String = ""
        private set
    var mDescription: String = ""
        private set
    var mContent: String = ""

    var mId: Long = 0
        private set
    var mGiver: Long = 0
        private set
    var mTotalAmount: Long = 0 //总金额
        private set
    var mLeftAmount: Long = 0 //剩余
        private set
    var mMyAmount: Long = 0 //我领取的金额
        private set
    var mRedPaperCount: Int = 0
        private set
    var mOpenedCount: Int = 0 //已领取数量
        private set
    var mOpened: Boolean = false

    /**
     * A null source leaves this object unchanged.
     */
    fun copy(other: CheckInRedPaper?) {
        if (other == null) {
            return
        }
        this.mId = other.mId
        this.mTile = other.mTile
        this.mContent = other.mContent
        this.mGiver = other.mGiver
        this.mTotalAmount = other.mTotalAmount
        this.mLeftAmount = other.mLeftAmount
        this.mMyAmount = other.mMyAmount
        this.mRedPaperCount = other.mRedPaperCount
        this.mOpenedCount = other.mOpenedCount
        this.mOpened = other.mOpened
    }

    /**
     * A null obj resets every field to its default, and missing keys fall back to the opt defaults
     * of empty string, 0 or false. Keys differ from field names: deno is the total, balance the
     * remaining amount, partcn the paper count and grabcn the opened count. Returns this so it can
     * be chained after the constructor.
     */
    fun parse(obj: JSONObject?): CheckInRedPaper {
        mTile = obj?.optString("title") ?: ""
        mDescription = obj?.optString("desc") ?: ""
        mContent = obj?.optString("content") ?: ""
        mId = obj?.optLong("id") ?: 0
        mGiver = obj?.optLong("giver") ?: 0
        mTotalAmount = obj?.optLong("deno") ?: 0
        mLeftAmount = obj?.optLong("balance") ?: 0
        mMyAmount = obj?.optLong("amount") ?: 0
        mRedPaperCount = obj?.optInt("partcn") ?: 0
        mOpenedCount = obj?.optInt("grabcn") ?: 0
        mOpened = obj?.optBoolean("opened") ?: false
        return this
    }

    /**
     * Each value is written under the key parse reads it from, so parsing this output restores
     * every field it contains.
     */
    fun toJson(): JSONObject {
        val json = JSONObject()
        json.put("id", mId)
        json.put("title", mTile)
        json.put("giver", mGiver)
        json.put("amount", mMyAmount)
        json.put("balance", mLeftAmount)
        json.put("grabcn", mOpenedCount)
        json.put("deno", mTotalAmount)
        json.put("partcn", mRedPaperCount)
        json.put("opened", mOpened)
        json.put("content", mContent)
        return json
    }
}
