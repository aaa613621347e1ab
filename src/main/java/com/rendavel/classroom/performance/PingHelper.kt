/*
 * Configures a ping to the given address and, for each result, adds loss rate and average latency
 * to the class parameters and sends them to the optional web bridge and the event log.
 */
package com.rendavel.classroom.performance

import cn.cydevex.diagnostics.ping.Ping
import com.rendavel.classroom.base.bridge.WebBridgeRegister
import com.rendavel.classroom.base.helper.NewClassRoomHelper
import com.obvalia.log.Param
import com.obvalia.log.TKLog

/**
 * Ping 的网络测试
 */
class PingHelper {

    companion object {
        fun ping(address: String, classType: Int, webBridgeRegister: WebBridgeRegister?): Ping {
            return Ping.create(address)
                    .setCount(-1)
                    .setTimeoutMs(1000 * 10)
                    .setIntervalMs(1000 * 2)
                    .setTtl(10)
                    .doPing { ping ->

                        val account = Param()
                        // A failed ping is reported as 100 percent loss, whatever lossRate the
                        // result holds.
                        val lossRate = if (ping.succeeded) ping.lossRate else 100
                        account.put("lossRate", lossRate)
                        account.put("averageMS", ping.averageMs)

                        val params = NewClassRoomHelper.fillClassParams(account)
                        //baidu: 10001, others: 10002
                        val subType = if (ping.host == "www.baidu.com") 10001 else 10002
                        params.put("subType", subType)
                        params.put("classType", classType)

                        // With no bridge the result is only logged.
                        webBridgeRegister?.sendEvent("ping", params)
                        TKLog.logEventWithId(subType, params)
                    }
        }
    }

}
