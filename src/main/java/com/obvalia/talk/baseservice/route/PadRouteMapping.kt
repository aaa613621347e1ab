package com.obvalia.talk.baseservice.route

import com.obvalia.talk.baseservice.data.UiStyleValue

/**
 * Maps phone routes to their tablet fragment or "outer" variants. getRoute first normalizes input
 * through OpenRouteMapping, so open paths with queries are accepted too. Direct table hits win.
 * Otherwise "/activity/" is swapped for "/fragment/", and the result is used only if
 * RouterConstants says it can be routed; failing that, null is returned.
 */
object PadRouteMapping {
    private val routeMap: HashMap<String, String?> = HashMap()

    init {
        // Evaluated once when this object initializes, so a later change to UiStyleValue does not
        // change the target.
        routeMap["/junior_appointment/list/junior"] = if (UiStyleValue.uiStyleValue == 2) "/main/singapore/course" else "/main/junior/course"
        routeMap["/course/activity/buy/collection"] = "/course/fragment/buy/collection"
        routeMap["/wallet/activity/my"] = "/wallet/fragment/junior"
        routeMap["/pay/coupon/mycoupon"] = "/pay/coupon/fragment/mycoupon/plus"
        // The key is computed through OpenRouteMapping, so it is "/moments/main". This also makes
        // OpenRouteMapping initialize when this object does.
        routeMap[OpenRouteMapping.getRoute("/podcast/all")] = "/moments/main/fragment"
        routeMap["/base_appointment/schedule/activity/otherscheduletable"] = "/base_appointment/schedule/fragment/otherscheduletable"
        routeMap["/junior_appointment/select/single/teacher"] = "/junior_appointment/select/single/teacher/fragment/outer"
        routeMap["/rendavel_settings/set/activity"] = "/rendavel_settings/set/fragment"
        routeMap["/junior_setting/junior/account/info"] = "/junior_setting/junior/account/info/fragment"
        routeMap["/message/activity/list"] = "/message/fragment/list"
        routeMap["/badge/junior/center"] = "/badge/junior/fragment/center"
        routeMap["/junior_appointment/select/single/search/teacher"] = "/junior_appointment/select/single/search/teacher/fragment"
        routeMap["/moments/podcast/detail"] = "/moments/podcast/detail_fragment"
        routeMap["/rendavel_settings/trans/language"] = "/rendavel_settings/language/fragment"
        routeMap["/junior_afterclass/activity/mycourse"] = "/junior_afterclass/fragment/mycourse"
        routeMap["/course/record"] = "/junior_afterclass/fragment/mycourse"
        routeMap["/profile/activity/followers"] = "/profile/fragment/followers"
        routeMap["/profile/activity/my/focus"] = "/profile/fragment/my/focus"
        routeMap["/junior_appointment/vicecourse/join"] = "/junior_appointment/vicecourse/join/fragment"
        routeMap["/junior_homework/homeworkactivity/homework"] = "/junior_homework/homeworkactivity/homework/fragment"
        routeMap["/junior_appointment/parent/studyplanedit"] = "/junior_appointment/parent/studyplanedit/outer"
        routeMap["/junior_appointment/parent/studyplan"] = "/junior_appointment/parent/studyplan/outer"
        routeMap["/junior_appointment/parent/studyplan/success"] = "/junior_appointment/parent/studyplan/success/fragment"
        routeMap["/junior_appointment/cancel"] = "/junior_appointment/cancel/outer"
        routeMap["/junior_appointment/cancel/guide_single_cancel"] = "/junior_appointment/cancel/guide_single_cancel/fragment"
        routeMap["/rating/student/single_class"] = "/rating/student/single_class/outer"
        routeMap["/profile/activity/teachernew"] = "/profile/fragment/teachernew"
        routeMap["/rendavel_settings/change_language"] = "/rendavel_settings/change_language/fragment"
        routeMap["/rating/activity/detail/teacher"] = "/rating/fragment/detail/teacher"
        routeMap["/profile/activity/followers"] = "/profile/fragment/followers"
        routeMap["/image_select/activity/show/big"] = "/image_select/fragment/show/big"
    }


    /**
     * Example: "/podcast/all" normalizes to "/moments/main" and returns "/moments/main/fragment".
     * "/foo/activity/bar" becomes "/foo/fragment/bar" only if that route is registered. A route
     * with neither segment gives null.
     */
    fun getRoute(route: String): String? {
        val openRoute: String = OpenRouteMapping.getRoute(route)
        val padRoute = routeMap.get(openRoute)
        if (padRoute == null) {
            // fall back to the fragment variant of an activity route, if one is registered
            val fragmentRoute = openRoute.replace("/activity/", "/fragment/")
            return if (fragmentRoute.contains("/fragment/") && RouterConstants.canRoute(fragmentRoute)) {
                fragmentRoute
            } else {
                null
            }
        } else {
            return padRoute
        }
    }
}
