/*
 * Checks through one shared request whether the user has the ssok entitlement. The answer is
 * cached for five seconds, and callers that arrive while a request is pending are batched.
 */
package com.obvalia.baselogic.utils.manage

import com.obvalia.talk.baseservice.query.HttpTaskBuilder

object SSLevelStudentChecker {

    private var isUserVips = ArrayList<((Boolean) -> Unit)>()
    private var lastSyncTime: Long = 0
    private var isQuerying = false
    private var isVipType = false

    private const val DEFAULT_QUERY_INTERVAL_MILS = 5 * 1000

    private fun notifyResult() {
        isUserVips.forEach {
            it.invoke(isVipType)
        }
        isUserVips.clear()
    }

    fun checkVip(isUserVip: (Boolean) -> Unit) {
        // lastSyncTime starts at 0, so the first call always queries. A call made 3000 ms after
        // the last reply gets the cached value synchronously.
        val needSync = System.currentTimeMillis() - lastSyncTime >= DEFAULT_QUERY_INTERVAL_MILS
        if (!needSync) {
            isUserVip.invoke(isVipType)
            return
        }
        isUserVips.add(isUserVip)

        if (isQuerying) {
            return
        }
        isQuerying = true
        HttpTaskBuilder("/ugc/curriculum/isbuy/officialkid")
                .setListener {
                    isQuerying = false
                    lastSyncTime = System.currentTimeMillis()
                    // Failed replies and replies without the field give false, and they still
                    // reset lastSyncTime, so false is cached for the next interval.
                    isVipType = it.result.success && it.result.json?.optBoolean("ssok") ?: false
                    notifyResult()
                }
                .setAutoRetry(true)
                .setTimeoutSeconds(10)
                .execute()
    }
}
