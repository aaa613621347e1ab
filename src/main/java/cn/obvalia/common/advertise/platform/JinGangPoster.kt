/*
 * Fetches the icon entries for one position type and turns each JSON item into a Poster, then
 * hands the list to a success callback or the server's error message to an error callback. Both
 * public overloads lead into getJinGangPostersInternal. That method either attaches the request to
 * a caller-supplied QueryRoutineSession builder or sends it alone through HttpTaskBuilder, and
 * both paths end in parseQueryResult. No state is kept between calls, so every call makes its own
 * request.
 */
package cn.obvalia.common.advertise.platform

import android.text.TextUtils
import androidx.lifecycle.LifecycleOwner
import com.obvalia.network.HttpTask
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import com.obvalia.talk.baseservice.query.QueryRoutineSession
import com.obvalia.talk.baseservice.service.Poster
import org.json.JSONArray
import org.json.JSONObject

object JinGangPoster {

    /**
     * Variant without a lifecycle owner; a null owner is passed down, which only matters when
     * builder is null and the request is sent on its own.
     */
    fun getJinGangPosters(
        types: Int,
        success: (ArrayList<Poster>) -> Unit, error: (String) -> Unit,
        builder: QueryRoutineSession.Companion.Builder?
    ) {
        getJinGangPostersInternal(types, success, error, null, builder)
    }

    fun getJinGangPosters(
        types: Int, success: (ArrayList<Poster>) -> Unit,
        error: (String) -> Unit, lifecycleOwner: LifecycleOwner, builder: QueryRoutineSession.Companion.Builder?
    ) {
        getJinGangPostersInternal(
            types,
            success,
            error,
            lifecycleOwner,
            builder
        )
    }

    private fun getJinGangPostersInternal(
        types: Int,
        success: (ArrayList<Poster>) -> Unit,
        error: (String) -> Unit,
        lifecycleOwner: LifecycleOwner?,
        builder: QueryRoutineSession.Companion.Builder?
    ) {
        // The request body carries just the position type, e.g. types = 3 gives {"positiontype":
        // 3}.
        val jsQuery = JSONObject().apply {
            put("positiontype", types)
        }

        // When a builder is given, lifecycleOwner is not used at all; it only reaches the
        // standalone HttpTaskBuilder path.
        if (builder != null) {
            builder.addUrl("/kidapi/kidstudentother/icon/jingang/list", jsQuery) { task ->
                parseQueryResult(task, success, error)
            }
        } else {
            HttpTaskBuilder("/kidapi/kidstudentother/icon/jingang/list")
                .setParams(jsQuery)
                .setLifecycleOwner(lifecycleOwner)
                .setListener { task ->
                    parseQueryResult(task, success, error)
                }.execute()
        }
    }

    private fun parseQueryResult(
        task: HttpTask,
        success: (ArrayList<Poster>) -> Unit,
        error: (String) -> Unit
    ) {
        if (task.result.success) {
            // A missing ent or items falls back to an empty array, so a successful response with
            // no items still reaches success with an empty list rather than error.
            val jsonArray =
                task.result.data.optJSONObject("ent")?.optJSONArray("items") ?: JSONArray()
            val posters = ArrayList<Poster>()

            for (i in 0 until jsonArray.length()) {
                // Entries that are not JSON objects are skipped, so the result can be shorter than
                // the array.
                val poster = jsonArray.optJSONObject(i)
                if (poster != null) {
                    // optString yields an empty string for a missing key, so an item counts as
                    // Lottie only when dynamicimage holds text, and that URL then replaces
                    // staticimage.
                    if (TextUtils.isEmpty(poster.optString("dynamicimage"))) {
                        posters.add(
                            Poster(
                                imageUrl = poster.optString("staticimage"),
                                route = poster.optString("route"),
                                title = poster.optString("showtext"),
                                isLottie = false,
                                cornerdot = poster.optBoolean("cornerdot"),
                                cornertext = poster.optString("cornertext"),
                            )
                        )
                    } else {
                        posters.add(
                            Poster(
                                imageUrl = poster.optString("dynamicimage"),
                                route = poster.optString("route"),
                                title = poster.optString("showtext"),
                                isLottie = true,
                                cornerdot = poster.optBoolean("cornerdot"),
                                cornertext = poster.optString("cornertext"),
                            )
                        )
                    }
                }
            }

            success.invoke(posters)
        } else {
            val msg = task.result.errorMessage()
            error.invoke(msg)
        }
    }
}
