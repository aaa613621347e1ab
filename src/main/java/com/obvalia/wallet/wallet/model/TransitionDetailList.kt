package com.obvalia.wallet.wallet.model

import com.obvalia.talk.baseservice.query.QueryList
import org.json.JSONObject

/** The signed-in user's wallet transactions, newest first, page by page. */
class TransitionDetailList : QueryList<TransitionDetail>() {

    override fun getQueryUrlSuffix(): String = "/trade/wallet/transition/list"

    override fun parseItem(itemJSON: JSONObject?): TransitionDetail? = itemJSON?.let { TransitionDetail.parse(it) }
}
