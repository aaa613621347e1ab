/*
 * Collects string keys for tracking report parameters: target URL, client timestamp, referrer URL,
 * order number and teacher id. It also holds "unknown", the referrer value used when there is
 * none.
 */
package com.obvalia.baselogic.constants

object SPMKeyConstant {
    /**
     * Webview加载真正的跳转链接(多级页面
     */
    const val TARGET_URL = "target_url"

    /**
     * 客户端时间戳
     */
    const val CLIENT_TS = "client_ts"

    /**
     * 页面链接的来源(spm埋点与之前埋点最大的不同点
     */
    const val REPORT_PARAM_REFER_URL = "refer_url"

    /**
     * 没有值时，page关联的键值次, 即 page:unknown,需要加引号
     */
    const val REFER_URL_VALUE = "unknown"


    /**
     * 订单号
     */
    const val ORDER_NUM = "order_num"

    /**
     * 教师id
     */
    const val TEACHER_ID = "teacher_id"
}
