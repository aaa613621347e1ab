/*
 * Describes a WeCom app by app ID, agent ID and schema, and keeps a fixed map with one teacher
 * entry that getWeComApp returns only when running as the teacher app.
 */
package com.obvalia.baselogic.social.wechat

import com.obvalia.utils.AppInstanceHelper

data class WeComApp(val appID: String, val agentId: String, val schema: String) {
    companion object {
        private const val teacherId = "teacher"
        private val apps = hashMapOf<String, WeComApp>(teacherId to WeComApp("YOUR_WECOM_CORP_ID", "YOUR_WECOM_AGENT_ID", "YOUR_WECOM_SCHEMA"))
        /**
         * Returns the teacher entry only in the teacher app, otherwise null.
         */
        fun getWeComApp(): WeComApp? {
            return if (AppInstanceHelper.getInstance().isTeacherApp()) apps[teacherId] else null
        }
    }
}
