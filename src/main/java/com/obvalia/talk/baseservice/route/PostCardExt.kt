package com.obvalia.talk.baseservice.route

import com.alibaba.android.arouter.facade.Postcard
import com.obvalia.log.Param
import org.json.JSONObject
import java.io.Serializable

fun Postcard.addParams(params: Param) {
    val map = params.map
    // The checks run in this order on purpose. String is tested before CharSequence, and boxed
    // numbers before Serializable, so each value gets its narrowest extra. A JSON object goes as
    // its text, read back with getString. Null or other values are skipped silently.
    for (key in map.keys) {
        val v = map.get(key)
        if (v is Boolean) {
            withBoolean(key, v)
        } else if (v is Byte) {
            withByte(key, v)
        } else if (v is Char) {
            withChar(key, v)
        } else if (v is Short) {
            withShort(key, v)
        } else if (v is Int) {
            withInt(key, v)
        } else if (v is Float) {
            withFloat(key, v)
        } else if (v is Double) {
            withDouble(key, v)
        } else if (v is Long) {
            withLong(key, v)
        } else if (v is String) {
            withString(key, v)
        } else if (v is CharSequence) {
            withCharSequence(key, v)
        } else if (v is JSONObject) {
            withString(key, v.toString())
        } else if (v is Serializable) {
            withSerializable(key, v)
        }
    }
}
