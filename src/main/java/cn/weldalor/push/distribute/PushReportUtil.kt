package cn.weldalor.push.distribute

import com.obvalia.talk.baseservice.query.HttpTaskBuilder

/**
 * Reports to the server that a push notification was opened: the notification's callback
 * parameter and the push channel it came through.
 */
object PushReportUtil {

    class ReportPram {
        var param: String? = null
        var channel: String? = null
    }

    @JvmStatic
    fun report(pram: ReportPram) {
        HttpTaskBuilder("/push/callback/report")
            .addParam("param", pram.param)
            .addParam("channel", pram.channel)
            .execute()
    }
}
