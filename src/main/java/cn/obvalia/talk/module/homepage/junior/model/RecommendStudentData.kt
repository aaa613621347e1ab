/*
 * Maps a JSON record to a display card: name, pic and lid pass through, while the title is a
 * formatted string built from the birthday and the interval between now and rt.
 */
package cn.obvalia.talk.module.homepage.junior.model

import android.app.Application
import com.obvalia.talk.baseui.base.BaseApp
import com.obvalia.utils.TimeUtil
import common.base.util.DateFormatter
import common.ui.res.StringRes
import org.json.JSONObject

class RecommendStudentData {
    var podcastId = 0L
    var picture = ""
    var name = ""
    var title = ""

    companion object {
        fun fromJson(jsonObject: JSONObject): RecommendStudentData {
            val data = RecommendStudentData()
            val application = BaseApp.getApplication()
            // birthday and rt arrive in seconds and are multiplied by 1000 into milliseconds, e.g.
            // 60 becomes 60000; absent keys give 0.
            val birthDay = DateFormatter.formatBirthday(application, 1000 * jsonObject.optLong("birthday"))
            val bookTime = TimeUtil.dateInterval(
                System.currentTimeMillis(), jsonObject.optLong("rt") * 1000
            )
            data.name = jsonObject.optString("name")
            data.title = BaseApp.getApplication().getString(
                StringRes.junior_homepage_rendavel_student_title, birthDay, bookTime
            )
            data.picture = jsonObject.optString("pic")
            data.podcastId = jsonObject.optLong("lid")
            return data
        }
    }
}
