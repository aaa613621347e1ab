/*
 * Holds one leave popup: its alerttype code and its raw JSON entry.
 */
package com.rendavel.classroom.leave

import org.json.JSONObject

data class PopupObject(
        /**
         * 是字段，不是方法
         */
        public val popupType: Int,
        public val data: JSONObject,
)
