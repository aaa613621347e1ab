/*
 * Topic label that Gson fills from the JSON keys labelid, labeldesc and top.
 */
package cn.obvalia.moments.model

import com.obvalia.talk.baseservice.data.GsonParseData
import java.io.Serializable

data class Topic(val labelid: Long,
                 val labeldesc: String,
                 val top: Long) : Serializable, GsonParseData
