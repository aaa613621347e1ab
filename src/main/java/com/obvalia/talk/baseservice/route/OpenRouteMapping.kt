/*
 * Translates external or older route paths into the app's internal router paths using a fixed
 * table filled once when the object is first used. getRoute drops any query string and looks up
 * the rest. It returns the mapped path, or the stripped path itself when no mapping exists. A
 * string with the offline-package scheme always goes to one fixed route. PadRouteMapping runs its
 * input through this first.
 */
package com.obvalia.talk.baseservice.route

import android.text.TextUtils

object OpenRouteMapping {
    /**
     * Every stored value is non-null; the nullable type only matches HashMap lookups that return
     * null for absent keys.
     */
    private val routeMap: HashMap<String, String?> = HashMap()

    init {
        routeMap["/open/podcast/detail"] = "/moments/podcast/detail"
        routeMap["/util/open"] = "/app_common/service/open/app"
        routeMap["/web"] = "/webview/service/open/web/page"
        // Several keys may share one target, as "/web" and "/offline_web" do here.
        routeMap["/offline_web"] = "/webview/service/open/web/page"
        routeMap["/talk/appointment/course"] = "/junior_appointment/appoint/teacher"
        routeMap["/schedule/default"] = "/junior_appointment/appoint/teacher"
        routeMap["/talk/interactive/ai/homepage"] = "/intensive/reading/activity/homepage"
        routeMap["/dispatchcenter"] = "/distribute/activity/center"
        routeMap["/talk/my/wallet/activity"] = "/wallet/activity/my"
        routeMap["/open/practice"] = "/junior_homework/homeworkactivity/homework"
        routeMap["/topic/list"] = "/topic/topic/list"
        routeMap["/settings"] = "/rendavel_settings/set/activity"
        routeMap["/kids/buy/list"] = "/course/activity/buy/collection"
        routeMap["/talk/parent/studyplan/main"] = "/junior_appointment/parent/studyplan"
        routeMap["/kids/course/list"] = "/junior_appointment/list/junior"
        routeMap["/talk/profile/student"] = "/profile/activity/student"
        routeMap["/talk/profile/teacher"] = "/profile/activity/teacher"
        routeMap["/talk/profile/teachernew"] = "/profile/activity/teachernew"
        routeMap["/kids/my/focus"] = "/profile/activity/my/focus"
        routeMap["/class/progress/dialog"] = "/classroom/class/progress/dialog"
        routeMap["/talk/service/classroom"] = "/classroom/service/classroom"
        routeMap["/talk/service/open/classroom"] = "/classroom/service/open/classroom"
        routeMap["/appointment/office/cancel"] = "/teacher_appointment/office/cancel"
        routeMap["/talk/schedule/timemanager"] = "/teacher_appointment/schedule/activity/timemanager"
        routeMap["/talk/schedule/activity/otherscheduletable"] = "/base_appointment/schedule/activity/otherscheduletable"
        routeMap["/certificatebadge/center"] = "/badge/junior/center"
        routeMap["/live/home"] = "/livecast/directbroadcasting/hall"
        routeMap["/podcast/all"] = "/moments/main"
        routeMap["/settings/account/cancel"] = "/rendavel_settings/cancelaccount"
        routeMap["/account/modify/certificate"] = "/teacher_setting/setting/modify/certification"
        routeMap["/userinfo/teacher/videointro/edit"] = "/teacher_setting/video/intro"
        routeMap["/talk/service/profile"] = "/app_common/service/profile"
        routeMap["/interactive/class/direct/enter"] = "/classroom/aiclass/direct/enter"
        routeMap["/base_appointment/schedule/fragment/timemanager"] = "/teacher_appointment/schedule/fragment/timemanager"
        routeMap["/base_appointment/schedule/activity/timemanager"] = "/teacher_appointment/schedule/activity/timemanager"
    }

    /**
     * Example: "/web?url=x" is cut at the first "?" to "/web" and returns
     * "/webview/service/open/web/page". "/unknown?a=1" returns "/unknown", and a path with no "?"
     * is looked up whole.
     */
    fun getRoute(routeString: String): String {
        var path: String = routeString

        // Checked before the query is removed, so any string with this prefix, query or not, maps
        // to the offline package route.
        if (path.startsWith("palfishoffline://")) {
            return "/classroom/service/open/offline/package"
        }

        // drop the query part before the lookup
        val index = path.indexOf("?")
        if (index >= 0) {
            path = path.substring(0, index)
        }

        val route = routeMap[path]
        // isEmpty covers both an absent key and an empty mapped value; either way the stripped
        // path is returned.
        if (TextUtils.isEmpty(route)) {
            return path
        } else {
            return route!!
        }
    }
}
