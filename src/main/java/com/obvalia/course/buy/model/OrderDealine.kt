/*
 * Turns the "ent" array of a JSON response into an observable list of order records. The private
 * constructor means records are built by parse rather than by callers.
 */
package com.obvalia.course.buy.model

import androidx.databinding.ObservableArrayList
import com.obvalia.compose.extension.forEach
import org.json.JSONObject

data class OrderDealine private constructor(
    val orderId: Long,//订单id
    val pt: Long,//下单时间
    val starttime: Long,//停课开始时间
    val endtime: Long,//停课结束时间
    val status: Int,//订单状态
    val days: Int,//停课自动延期天数
    val lessons: Int,//停课自动延期节数
    val leftsections: Int,//订单剩余权益
    val total: Int,//课程共多少节
    val totalLeft: Int,//总剩余权益
    val totalBought: Int,//共购买值钱
    val leftBought: Int,//剩余值钱
    val totalGift: Int,//共赠送值钱
    val leftGift: Int,//剩余赠送值钱
    val sectiontype: Int//正式课还是副课,1-正式，2-副课
) {

    companion object {
        /**
         * Always returns a new list, which is empty when data is null or has no "ent" array.
         */
        fun parse(data: JSONObject?): ObservableArrayList<OrderDealine> {
            val list = ObservableArrayList<OrderDealine>()

            data?.let { mData ->
                mData.optJSONArray("ent")?.forEach {
                    // Entries that are not JSON objects are skipped without error.
                    if (it is JSONObject) {
                        // Several JSON keys differ from the field names: left_total feeds
                        // totalLeft, valueble feeds totalBought and left_worthless feeds leftGift.
                        // Missing numbers become 0, except sectiontype, which defaults to 1.
                        val item = OrderDealine(
                            it.optLong("orderid"),
                            it.optLong("pt"),
                            it.optLong("starttime"),
                            it.optLong("endtime"),
                            it.optInt("status"),
                            it.optInt("days"),
                            it.optInt("lessons"),
                            it.optInt("leftsections"),
                            it.optInt("total"),
                            it.optInt("left_total"),
                            it.optInt("valueble"),
                            it.optInt("left_valueble"),
                            it.optInt("worthless"),
                            it.optInt("left_worthless"),
                            it.optInt("sectiontype",1)
                        )

                        // Items keep the order of the array.
                        list.add(item)
                    }
                }
            }

            return list
        }
    }
}
