/*
 * Holds the app's route path strings and the helpers that check and open them. openUrl is the
 * entry point: http(s) strings go to openWebPage, which puts them URL-encoded into a url parameter
 * and calls openUrl again with OPEN_WEB_PAGE. Other strings first have their :name placeholders
 * filled from the params by getRoute and are offered to Route. If Route declines, they fall back
 * to an ARouter Postcard built by getPostCard. canRoute reuses getPostCard and
 * LogisticsCenter.completion to test a path without navigating. The Param passed in is shared
 * along this path and gains the query parameters of the route string and, for one custom scheme, a
 * url entry.
 */
package com.obvalia.talk.baseservice.route

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils

import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.exception.HandlerException
import com.alibaba.android.arouter.exception.NoRouteFoundException
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.log.Param
import com.obvalia.log.TKLog
import com.obvalia.router.Route
import com.obvalia.talk.baseservice.service.RendaVelProvider

import java.net.URLEncoder
import java.util.Locale

/**
 * A Kotlin object, so there is one instance and every member is reached as RouterConstants.X
 * without construction. Its only mutable field is enableGeneralRouterPush. The helpers keep
 * nothing between calls apart from what they write into the Param handed to them.
 */
object RouterConstants {
    var enableGeneralRouterPush = true

    /**
     * Routing matches these strings in full, so a value must equal its target's path exactly,
     * including case and spelling. ARouter takes the first path segment, here main, as the default
     * group.
     */
    const val MAIN_GUIDE = "/main/guide"
    const val MAIN_ACTIVITY = "/main/main"
    const val MAIN_JUNIOR_MAIN_PAD = "/padmain/junior/main/pad"
    const val MAIN_JUNIOR_SPLASH_PAD = "/padmain/junior/splash/pad"
    const val MAIN_JUNIOR_COURSE = "/main/junior/course"
    const val MAIN_JUNIOR_MAIN = "/main/junior/activity"
    /**
     * These paths start with /padmain, so under ARouter's default grouping they fall in a
     * different group from the /main paths above, even though the constant names also begin with
     * MAIN_.
     */
    const val MAIN_FRAGMENT_HOMEPAGE = "/padmain/junior/main/fragment/homepage"
    const val MAIN_FRAGMENT_MYCENTER = "/padmain/junior/main/fragment/mycenter"
    const val MAIN_SINGAPORE_COURSE = "/main/singapore/course"
    const val MAIN_JUNIOR_REC_ADVERTISE = "/main/junior/rec/advertise"

    //english name
    const val EDIT_ENGLISH_NAME = "/account/modify/englishname"
    const val EDIT_GENDER = "/account/modify/gender"
    const val COURSE_PREVIEW = "/courseware/view"

    //Talk
    const val SINOLOGY_FRAGMENT_COURSE = "/sinology_course/fragment/course"
    const val SINOLOGY_FRAGMENT_HOME = "/sinology_home/fragment/home"
    const val SINOLOGY_FRAGMENT_MY = "/sinology_my/fragment/my"
    const val SINOLOGY_FRAGMENT_RECORD_COURSE = "/sinology_course/fragment/record/course"
    const val TALK_JUNIOR_FRAGMENT_MY = "/my/fragment/junior_my"
    const val TALK_TRAINING_FRAGMENT_MY = "/my/fragment/training_my"
    /**
     * This value starts with the same first segment as the TALK_SETTING_ paths further down, so it
     * shares their default group rather than the /my group of its neighbours.
     */
    const val TALK_MY_FRAGMENT_SETTING = "/rendavel_settings/set/fragment"
    const val CUSTOMER_FRAGMENT_HOME = "/customer/fragment/home"

    const val CLASSROOM_PREVIEW_OLD = "/classroom/preview/old"
    /**
     * Both values are matched character for character, so each segment must stay spelled exactly
     * as it is for the lookup to find the route. The LAND_ value adds one more segment to the same
     * prefix.
     */
    const val PREVIEW_ACTIVITY_PLAY = "/preview/activtiy/play"
    const val LAND_PREVIEW_ACTIVITY_PLAY = "/preview/activtiy/play/land"

    //Common Service

    const val SERVICE_OPEN_ACTIVITY = "/app_common/service/open/activity"
    /**
     * canRoute can test any of these paths before use. It returns true if Route accepts the string
     * or ARouter's completion finds a matching route, and false on NoRouteFoundException or
     * HandlerException.
     */
    const val SERVICE_PUSH = "/app_common/service/push"
    const val SERVICE_SHARE = "/app_common/service/share"
    const val SERVICE_PROFILE = "/app_common/service/profile"
    const val SERVICE_OPEN_APP = "/app_common/service/open/app"
    const val SERVICE_PAY_START_PAY = "/pay/service/start/paysheet"
    const val SERVICE_PAY_WE_CHAT = "/pay/service/wechat/entry"
    const val SERVICE_PICTURE = "/image_select/service/picture/operation"
    const val SERVICE_WEB_VIEW = "/classroom/service/web"
    const val SERVICE_MOMENT = "/moments/service/moment"
    const val SERVICE_DIRECT_BROADCATING = "/livecast/service/live"
    const val SERVICE_TEACHER_STATUS = "/teacher_home/service/teacher/status"
    const val SERVICE_TALK_SERVICER_PROFILE_SOURCE = "/profile/service/servicer/profile/source"
    const val SERVICE_TEACHER_DISTRIBUTE = "/distribute/service/listener"
    /**
     * This init path shares the app_common first segment with the service paths around it and with
     * TALK_ACTIVITY_SCREEN_SHOT further down, so all of them fall in one default group.
     */
    const val TALK_INIT_APPLICATION_INIT = "/app_common/application/init"
    const val FREE_TALK_SERVICE_CALL_COURSE = "/freetalk/service/call/course"
    const val FREE_TALK_SERVICE_CALL_FREE = "/freetalk/service/call/free"
    const val FREE_TALK_SERVICE_CALL_MANAGER = "/freetalk/service/call/manager"

    //Jump Page
    const val OPEN_RECORD_PAGE = "/recordingclass/enter"
    const val OPEN_PREPARE_PAGE = "/prepareclass/enter"
    const val OPEN_WEB_PAGE = "/web"
    const val OPEN_WEB_PAGE_EXPLORER = "/web/explorer"
    const val APP_WEB_INTERACTIVE_MODE = "/app/web/open/in/browser"
    const val OPEN_TIPS_VIDEO_PAGE = "/tipsvideo/enter"
    const val OPEN_ABNORMAL_RECORD_LIST = "/abnormalrecord/list"
    /**
     * Segments that start with a colon are placeholders that getRoute fills from the params entry
     * with the same key. With lessonid=42 and replace=1 this becomes /abnormalrecord/appeal/42/1
     * before Route sees it, and keys with no placeholder are added as query parameters.
     */
    const val START_NEW_APPEAL = "/abnormalrecord/appeal/:lessonid/:replace"
    /**
     * getRoute only replaces keys that are present in the params map. If coursetype is missing,
     * the :coursetype text stays in the string that Route receives.
     */
    const val ENTER_ONLINE_CLASS = "/classroom/enter/:lessonid/:coursetype"
    const val ENTER_ONLINE_CLASS_NEW = "/onlineclass/enter/:lessonid"
    const val CLASSROOM_PLAYBACK = "/classroom/playback"
    const val OPEN_ORDER_LIST = "/course/record"
    const val OPEN_RESERVE_TABLE = "/reserve/list/:tableindex"
    /**
     * The placeholder name is the params key, so this path needs a cate entry. getRoute writes the
     * value in with toString and no URL encoding.
     */
    const val OPEN_USER_INFO = "/userinfo/:cate"
    const val OPEN_PREVIEW_PAGE = "/preview/listen/:id"
    const val OPEN_TEACHER_SCHOOL_LIST = "/teacherschool/sublist/:classifyname/:classify"
    /**
     * OPEN_MOMENT_DETAIL and OPEN_MOMENT_HALL share the /podcast prefix. With id=all, getRoute
     * would turn /podcast/:id into the same string as OPEN_MOMENT_HALL.
     */
    const val OPEN_MOMENT_DETAIL = "/podcast/:id"
    const val OPEN_MOMENT_HALL = "/podcast/all"
    const val OPEN_TEACHER_RECORD_TASK = "/record/task/homework"
    /**
     * With type=teacher and id=7, getRoute produces /user/teacher/7. Each key replaces only its
     * first occurrence, and keys are handled in the map's iteration order.
     */
    const val OPEN_USER_PROFILE = "/user/:type/:id"
    const val OPEN_LIVE_DETAIL = "/live/:id"
    const val OPEN_LIVE_CATEGORY = "/live/category/:id"
    const val OPEN_COURSE_CATEGORY_PAGE = "/course/cate/:id"
    /**
     * These course templates share the /course prefix with OPEN_ORDER_LIST. getRoute does no
     * matching between them; it only puts the given keys into whichever template the caller
     * passes.
     */
    const val OPEN_COURSE_DETAIL_PAGE = "/course/:type/:id"
    const val OPEN_COURSE_GROUP_PAGE = "/course/group/:type"
    const val OPEN_NOTE_DETAIL = "/note/:id"
    const val OPEN_MY_FOLLOWED_LIST = "/fans/myfollowed"
    const val OPEN_MY_FOLLOWER_LIST = "/fans/myfollowers"
    /**
     * kid is the only placeholder here, so a kid entry of 3 gives /interactive/home/3.
     */
    const val OPEN_INTERACTIVE_PICTURE_BOOK_HOME = "/interactive/home/:kid"
    const val OPEN_CABIN_HOMEPAGE = "/cottage/home"

    //distribute
    const val TEACHER_DISTRIBUTE_CENTER = "/distribute/activity/center"

    //Call
    const val DIAL_PHONE_NUMBER = "/media/dial/phone"
    /**
     * DIAL_PHONE_NUMBER sits under /media while this value sits under /base, so the two call paths
     * fall in different default groups.
     */
    const val BASE_CALL_PHONE = "/base/call/mobilephone"

    const val BASE_ACTIVITY_SELECT_COUNTRY = "/base/activity/select/country"
    /**
     * The pad variant differs only by a trailing /pad segment. Callers choose between the two
     * strings; nothing in this object picks one.
     */
    const val BASE_ACTIVITY_SELECT_COUNTRY_PAD = "/base/activity/select/country/pad"

    //Media
    const val MEDIA_OPEN_VIDEO = "/media/video/play"
    /**
     * openUrl returns only a RouteResult and drops any navigation() result that is not a
     * RendaVelProvider. It therefore never hands a fragment object back to the caller.
     */
    const val MEDIA_OPEN_VIDEO_FRAGMENT = "/media/video/play/fragment"

    const val ADVERTISE_SERVICE_CLASS_PROGRESS = "/advertise/service/class/progress"
    const val ADVERTISE_SERVICE_CLASS_PROGRESS_WEB = "/advertise/service/class/progress/web"
    /**
     * The value is split over two source lines only for width; it is still one continuous string.
     */
    const val ADVERTISE_SERVICE_CLASS_PROGRESS_WEB_PUNCH =
        "/advertise/service/class/progress/web/punch"
    const val ADVERTISE_SERVICE_ADD_OFFICIAL_WECHAT = "/advertise/service/official/wechat"
    const val ADVERTISE_SERVICE_CLASS_GIFT_WEEKLY = "/advertise/service/class/gift/weekly"
    const val ADVERTISE_SERVICE_GET_POSTER = "/advertise/service/getposter"

    /**
     * The 1 segment is literal text and the four colon segments are placeholders. getRoute writes
     * names and descriptions in with toString and no encoding, so a value containing / or ?
     * changes how the filled path splits.
     */
    const val RESERVE_OFFICIAL_COURSE_FREE_TRIAL ="/reserve/appointment/1/freetrial/:courseid/:coursename/:chinesedesc/:foreigndesc"

    const val CHAT_SERVICE_CHAT = "/message/service/chat"
    const val CHAT_ACTIVITY_NOTICE = "/message/activity/notice"
    const val CHAT_ACTIVITY_CREATE_GROUP = "/message/activity/create/group"
    const val CHAT_ACTIVITY_MESSAGE_CHAT = "/message/activity/chat"
    const val CHAT_ACTIVITY_MESSAGE_LIST = "/message/activity/list"
    const val CHAT_ACTIVITY_CLASSROOM_CHAT = "/message/activity/classroom/chat"
    const val CHAT_ACTIVITY_GROUPS_MY = "/message/activity/groups/my"
    const val CHAT_ACTIVITY_SHARE = "/message/activity/rendavel/share"
    const val CHAT_FRAGMENT_MESSAGE_LIST = "/message/fragment/list"
    const val CHAT_FRAGMENT_MESSAGE_LIST_NEW = "/message/fragment/newlist"
    const val CHAT_FRAGMENT_CLASSROOM_CHAT = "/message/fragment/classroom/chat"
    const val CHAT_ACTIVITY_GROUP_APPLY = "/message/activity/group/apply"
    const val CHAT_ACTIVITY_GROUP_APPLY_MESSAGE = "/message/activity/group/apply/message"
    const val MOMENTS_ALLMOMENTS_FRAGMENT = "/moments/allmoments/fragment"
    const val MOMENTS_FOLLOWED_FRAGMENT = "/moments/followed/fragment"
    const val MOMENTS_GROWUP_FRAGMENT = "/moments/growup/fragment"
    const val MOMENTS_MONMENTS_CREAT = "/moments/moments/create"
    const val MOMENTS_PODCAST_DETAIL = "/moments/podcast/edit"
    const val MOMENTS_TOPIC_MONMENTS = "/moments/topicList"
    const val MOMENTS_ETAIL = "/moments/podcast/detail"
    const val MOMENTS_ETAIL_FRAGMENT = "/moments/podcast/detail_fragment"
    const val MOMENTS_MAIN = "/moments/main"
    const val MOMENTS_MAIN_FRAGMENT = "/moments/main/fragment"
    const val MOMENTS_MAIN_FRAGMENT_NEW = "/moments/main/fragmentnew"
    const val MOMENTS_JUNIOR_STUDENT_PROFILE = "/moments/junior/student/profile"
    const val MOMENTS_JUNIOR_STUDENT_PROFILE_FRAGMENT = "/moments/junior/student/profile/fragment"

    const val MOMENTS_TEACHER_POD_ACTIVITY = "/moments/teacher/pod/activity"

    const val TOPIC_TOPIC_LIST = "/topic/topic/list"
    const val TOPIC_TOPIC_DETAIL = "/topic/topic/detail"
    const val TOPIC_TOPIC_TEACHER_LIST = "/topic/topic/teacherlist"
    const val TOPIC_SERVICE = "/topic/service/data"

    /**
     * dialog_id contains an underscore and is matched as one whole key, so params must use
     * dialog_id exactly. CREATE_APPLY_GROUP below reads the same key.
     */
    const val START_GROUP_CHAT = "/im/chat/group/:dialog_id"
    const val START_SINGLE_CHAT = "/im/chat/single/:uid"
    const val CREATE_CHAT_GROUP = "/im/group/create"
    const val CREATE_APPLY_GROUP = "/im/group/apply/:dialog_id"

    //教室
    const val SERVICE_CLASSROOM_BUILDER = "/classroom/service/classroom/builder"
    const val SERVICE_CLASS_ROOM = "/classroom/service/classroom"
    const val SERVICE_OPEN_CLASSROOM = "/classroom/service/open/classroom"
    const val SERVICE_OPEN_OFFLINE_PACKAGE = "/classroom/service/open/offline/package"
    const val CLASSROOM_PROGRESS_DIALOG = "/classroom/class/progress/dialog"

    //Course
    const val SERVICE_COURSE = "/course/service/course"
    const val COURSE_ACTIVITY_SEARCH_LESSON = "/course/activity/search/lesson"
    const val COURSE_ACTIVITY_LESSON_GROUP_DETAIL = "/course/activity/lesson_group_detail"
    const val COURSE_ACTIVITY_SUB_CATEGORY_LIST = "/course/activity/subcategory/list"
    const val COURSE_ACTIVITY_CATEGORY_ALL = "/course/activity/category/all"
    const val COURSE_ACTIVITY_CATEGORY_DETAIL = "/course/activity/category/detail"
    const val COURSE_ACTIVITY_CATEGORY_DETAIL_MULTI = "/course/activity/category/detail/multi"
    const val COURSE_ACTIVITY_MY_CREATED_COURSE = "/course/activity/my/created"
    const val COURSE_ACTIVITY_BUY_COLLECTION = "/course/activity/buy/collection"
    const val COURSE_FRAGMENT_BUY_COLLECTION = "/course/fragment/buy/collection"
    const val COURSE_FRAGMENT_MY_COLLECTION = "/course/fragment/my/collected"
    const val COURSE_FRAGMENT_MY_PURCHASED_LESSONS = "/course/fragment/purchased/lessons"
    const val COURSE_ACTIVITY_DRAW_BACK = "/course/activity/drawback"
    const val TALK_TRADE_UPDATE_PURCHASE_INFO = "/course/service/update/purchase/info"

    const val TALK_READING_PICTURE_BOOK = "/picturebook/reading/picturebook/main"

    //设置
    const val TALK_SETTING_UNIVERSAL = "/rendavel_settings/universal"
    /**
     * These settings paths share their first segment with TALK_MY_FRAGMENT_SETTING and
     * RENDAVEL_SETTINGS_ACTIVITY_SET, so they all fall in one default group.
     */
    const val TALK_SETTING_UNIVERSAL_FRAGMENT = "/rendavel_settings/universal/fragment"
    const val TALK_SETTING_TRANSLATION_LANGUAGE = "/rendavel_settings/trans/language"
    const val TALK_SETTING_TRANSLATION_LANGUAGE_FRAGMENT = "/rendavel_settings/language/fragment"
    const val TALK_SETTING_INTERNATIONAL_ACTIVITY_CHANGE_LANGUAGE = "/rendavel_settings/change_language"
    const val TALK_SETTING_INTERNATIONAL_FRAGMENT_CHANGE_LANGUAGE = "/rendavel_settings/change_language/fragment"
    const val RENDAVEL_SETTING_ACTIVITY_MEDIA_PLAYER = "/rendavel_settings/activity/media/player/select"

    const val RENDAVEL_SETTINGS_ACTIVITY_SET = "/rendavel_settings/set/activity"
    const val TALK_SETTING_SERVICE_PING = "/rendavel_settings/service/ping"

    const val JUNIOR_SETTING_AUDIO_RECORD = "/junior_setting/audio/record"
    const val JUNIOR_SETTING_CANCELACCOUNTACTIVITY = "/rendavel_settings/cancelaccount"
    const val JUNIOR_SETTING_ENGLISH_NAME = "/junior_setting/english/name"
    const val JUNIOR_SETTING_JUNIOR_ACCOUNT_INFO = "/junior_setting/junior/account/info"
    const val JUNIOR_SETTING_JUNIOR_ACCOUNT_INFO_FRAGMENT = "/junior_setting/junior/account/info/fragment"
    const val JUNIOR_SETTING_NICK_NAME = "/junior_setting/nick/name"
    const val JUNIOR_SETTING_PASSWORD = "/junior_setting/password"
    const val JUNIOR_SETTING_PHONE_NUMBER = "/junior_setting/phonenumber"
    const val JUNIOR_SETTING_PHONE_VCODE = "/junior_setting/phonenumber/vcode"
    const val JUNIOR_SETTING_STUDENT_ACCOUNT_INFO = "/junior_setting/student/account/info"
    const val JUNIOR_SETTING_STUDENT_TAG = "/junior_setting/setting/custom/tags"
    const val JUNIOR_SETTING_TEXT_INTRO = "/junior_setting/text/intro"

    const val TEACHER_SETTING_AUDIO_RECORD = "/teacher_setting/setting/audio/record"
    const val TEACHER_SETTING_EMAIL = "/teacher_setting/setting/email"
    const val TEACHER_SETTING_ENGLISH_NAME = "/teacher_setting/setting/english/name"
    const val TEACHER_SETTING_GENDER = "/teacher_setting/setting/gender"
    const val TEACHER_SETTING_MODIFY_CERTIFICATION = "/teacher_setting/setting/modify/certification"
    const val TEACHER_SETTING_MODIFY_COUNTRY = "/teacher_setting/setting/modify/country"
    const val TEACHER_SETTING_MODIFY_TAGS = "/teacher_setting/setting/modify/tags"
    const val TEACHER_SETTING_NICK_NAME = "/teacher_setting/setting/nick/name"
    const val TEACHER_SETTING_PASSWORD = "/teacher_setting/setting/password"
    const val TEACHER_SETTING_PHONE_NUMBER = "/teacher_setting/setting/phonenumber"
    const val TEACHER_SETTING_PHONE_VCODE = "/teacher_setting/phonenumber/vcode"
    const val TEACHER_SETTING_RECEIVE_MODE = "/teacher_setting/setting/receive/mode"
    const val TEACHER_SETTING_SERVICE_VIDEO_INTRO = "/teacher_setting/service/video/intro"
    const val TEACHER_SETTING_TEACHER_ACCOUNT_INFO = "/teacher_setting/teacher/account/info"
    const val TEACHER_SETTING_TEXT_INTRO = "/teacher_setting/setting/text/intro"
    const val TEACHER_SETTING_VIDEO_INTRO = "/teacher_setting/video/intro"
    //Web
    const val TALK_WEB_WEBVIEW_LAND = "/webview/web/webview/land"
    const val TALK_WEB_WEBVIEW = "/webview/web/webview"
    const val TALK_JUNIOR_FRAGMENT_WEBVIEW = "/webview/web/fragment/palfishwebview"
    const val TALK_WEB_SERVICE_OPEN_WEB_PAGE = "/webview/service/open/web/page"
    const val TALK_PRIVACY_WEBVEW = "/webview/web/privacy"

    //个人中心
    const val TALK_TEACHER_MY_FRAGMENT = "/my/fragment/teacher_my"
    const val TALK_CUSTOMER_MY_FRAGMENT = "/my/fragment/customer_my"
    const val TALK_TEACHER_STANDARD_PRICE = "/my/activity/standard/price"

    //注册
    const val TEACHER_LOGIN_INPUT_REGISTER_INFO = "/teacher_login/input/registerinfo"

    /**
     * The three placeholders are filled in the map's iteration order. teacher=1, student=2 and
     * stamp=300 give /reserve/cancel/freetalk/1/2/300.
     */
    const val CANCEL_FREE_TALK = "/reserve/cancel/freetalk/:teacher/:student/:stamp"
    const val CANCEL_SINGLE_RESERVE = "/reserve/cancel/official/kids/:stamp"
    /**
     * reservetype follows stamp, and both must be in params for the string to be fully filled.
     */
    const val CANCEL_COURSE_RESERVE = "/reserve/cancel/class/:stamp/:reservetype"
    /**
     * Only status is substituted. Any other params entry ends up in the query string; status=1
     * with from=me gives /settings/freetalkvideo/1?from=me.
     */
    const val EDIT_FREE_TALK_DEFAULT_VIDEO_STATUS = "/settings/freetalkvideo/:status"

    //学习数据
    const val LEARNING_ACTIVITY_SYSTEM = "/learning/activity/system"
    const val LEARNING_CHART_ACTIVITY_CHART = "/learning/chart/activity/chart"

    //profile
    const val TALKED_STUDENT_ACTIVITY_PROFILE = "/profile/activity/talkled/student"
    /**
     * This path is under teacher_home, unlike the /profile paths around it, so its default group
     * differs from theirs.
     */
    const val TEACHER_HOME_TALKED_STUDENTS = "/teacher_home/activity/talked/students"
    const val TALK_PROFILE_TEACHER_NEW_FRAGMENT = "/profile/fragment/teachernew"
    const val TALK_PROFILE_TEACHER_NEW = "/profile/activity/teachernew"
    const val TALK_PROFILE_STUDENT = "/profile/activity/student"
    const val TALK_PROFILE_TEACHER = "/profile/activity/teacher"
    const val TALK_PROFILE_FOLLOWERS = "/profile/activity/followers"
    const val TALK_PROFILE_FOLLOWERS_FRAGMENT = "/profile/fragment/followers"
    const val JUNIOR_MY_FOLLOW = "/profile/activity/my/focus"
    const val JUNIOR_MY_FOLLOW_FRAGMENT = "/profile/fragment/my/focus"
    const val TALK_PROFILE_SERVICER_PHOTO = "/profile/activity/servicer/photo"
    const val TALK_SERVICER_PHOTO_BIG_PICTURE = "/profile/activity/servicer/photo/big/picture"
    const val TALK_REMARK_USER = "/profile/activity/remark/user"

    //首页
    const val TEACHER_HOME_FRAGMENT_HOMEPAGE = "/teacher_home/fragment/homepage"

    //公用能力
    const val BADGE_RED_PAPER_DETAIL = "/common_badge/red_paper_detail"
    const val BADGE_GET_CENTIFICATION = "/common_badge/get_certification"
    const val BADGE_SERVICE = "/common_badge/service"
    const val SHAN_YAN_SERVICE = "/shanyan/service"
    const val TALK_OTHER_BADGELIST = "/common_badge/other/badgelist"
    const val SERVICER_BADGE_LIST = "/teacher_badge/badge/list"
    const val JUNIOR_BADGE_BADGE_AWARD_LIST = "/badge/junior/award/list"
    const val JUNIOR_BADGE_BADGE_CENTER = "/badge/junior/center"
    const val JUNIOR_BADGE_BADGE_CENTER_FRAGMENT = "/badge/junior/fragment/center"
    const val JUNIOR_BADGE_CERTIFICATE_AWARD_LIST = "/badge/junior/certificate/list"

    //老师备课任务
    const val TASK_CENTER_PICBOOK_TASK = "/picbooktask/activity/list"

    //图片选择相关
    const val IMAGE_SELECT_MEDIA_ACTIVITY_SELECT_PICTURE = "/image_select/activity/select/picture"
    const val IMAGE_SELECT_MEDIA_FRAGMENT_SELECT_PICTURE = "/image_select/fragment/select/picture"
    const val IMAGE_SELECT_MEDIA_ACTIVITY_SHOW_BIG_PICTURE = "/image_select/activity/show/big"
    const val IMAGE_SELECT_MEDIA_FRAGMENT_SHOW_BIG_PICTURE = "/image_select/fragment/show/big"

    //主站登陆
    const val TEACHER_LOGIN_LOGIN_ACTIVITY = "/teacher_login/login/login"
    const val TEACHER_LOGIN_SET_PASSWORD = "/teacher_login/setpasswd"

    const val TEACHER_LOGIN_ACTIVITY_REGISTER = "/teacher_login/register"

    const val JUNIOR_LOGIN_ACTIVITY = "/login/junior/enter"
    const val JUNIOR_LOGIN_ACTIVITY_PAD = "/login/junior/enter/pad"

    //搜索
    const val SEARCH_COMBINE = "/search/combine"
    const val SEARCH_LIVE = "/search/livecast"
    const val SEARCH_GROUP = "/search/group"

    //打开系统截屏界面
    const val TALK_ACTIVITY_SCREEN_SHOT = "/app_common/activity/screen/shot"

    const val JUNIOR_THIRD_PUSH_SERVICE = "/baseui/third/push/service"

    //评价
    const val RATING_ACTIVITY_DETAIL_LESSON = "/rating/activity/detail/lesson"
    const val RATING_ACTIVITY_DETAIL_TEACHER = "/rating/activity/detail/teacher"
    const val RATING_FRAGMENT_DETAIL_TEACHER = "/rating/fragment/detail/teacher"
    const val RATING_OFFICIAL_STUDENT = "/rating/official/student"
    const val RATING_STUDENT_SINGLE_CLASS = "/rating/student/single_class"
    const val RATING_STUDENT_SINGLE_CLASS_OUTER = "/rating/student/single_class/outer"

    const val TEACHER_APPOINTMENT_CLOSE_FIXED_TIME = "/teacher_appointment/close/fixed/time"
    const val TEACHER_APPOINTMENT_CLOSE_FIXED_TIME_VOICE =
        "/teacher_appointment/close/fixed/time/voice"

    const val TEACHER_APPOINTMENT_LIST_TEACHER = "/teacher_appointment/list/teacher"
    const val TEACHER_APPOINTMENT_CANCEL_OFFICIAL = "/teacher_appointment/office/cancel"
    const val TEACHER_BOOKING_REQUEST_LIST = "/teacher_appointment/booking/request/list"
    const val BASE_APPOINTMENT_ACTIVITY_TIME_MANAGER =
        "/teacher_appointment/schedule/activity/timemanager"
    const val BASE_APPOINTMENT_FRAGMENT_TIME_MANAGER =
        "/teacher_appointment/schedule/fragment/timemanager"

    const val BASE_APPOINTMENT_ACTIVITY_OTHER_SCHEDULETABLE =
        "/base_appointment/schedule/activity/otherscheduletable"

    const val BASE_APPOINTMENT_FRAGMENT_OTHER_SCHEDULETABLE =
        "/base_appointment/schedule/fragment/otherscheduletable"

    const val TEACHER_AFTER_CLASS_ABNORMAL = "/teacher_afterclass/abnormal"
    const val TEACHER_AFTER_CLASS_SERVICER_ORDER = "/teacher_afterclass/servicer/order"

    /**
     * The INIT_SDK_ paths share the sdk_init first segment. Like every value here, they only name
     * a route for the helpers below and do nothing by themselves.
     */
    const val INIT_SDK_INIT_TBS = "/sdk_init/init/tbs"
    const val INIT_SDK_INIT_UMENG = "/sdk_init/init/umeng"
    const val INIT_SDK_INIT_BUGLY = "/sdk_init/init/bugly"
    const val INIT_SDK_INIT_SINA = "/sdk_init/init/sina"

    const val EDIT_REGION = "/select/region"

    const val ACTIVITY_TEACHER_TASK_CENTER = "/taskcenter/activity"
    const val FRAGMENT_TEACHER_TASK_CENTER_FRAGMENT_VIDEO = "/taskcenter/fragment/video"
    const val FRAGMENT_TEACHER_TASK_CENTER_FRAGMENT_COMMON = "/taskcenter/fragment/commom"
    const val FRAGMENT_TEACHER_TASK_CENTER_BIRTHDAY_WISHES = "/taskcenter/fragment/birthdaywishes"
    const val CUSTOMER_CHECK_IN = "/rating/check_in"

    const val START_WE_CHAT_CORP_WORK = "/weixin/corp/work"
    const val START_WE_CHAT_MINIPROGRAM = "/weixin/miniprogram"
    const val START_WE_CHAT_SUBSCRIPTION = "/weixin/subscription"

    /**
     * The _FRAGMENT and _OUTER variants add trailing segments to the same base string. Each is a
     * separate path that is matched on its full value.
     */
    const val TALK_APPOINTMENT_SELECT_SINGLE_TEACHER =
        "/junior_appointment/select/single/teacher"
    const val TALK_APPOINTMENT_SELECT_SINGLE_TEACHER_FRAGMENT =
        "/junior_appointment/select/single/teacher/fragment"
    const val TALK_APPOINTMENT_SELECT_SINGLE_TEACHER_FRAGMENT_OUTER =
        "/junior_appointment/select/single/teacher/fragment/outer"
    const val TALK_APPOINTMENT_SELECT_SINGLE_SEARCH_TEACHER =
        "/junior_appointment/select/single/search/teacher"
    const val TALK_APPOINTMENT_SELECT_SINGLE_SEARCH_TEACHER_FRAGMENT =
        "/junior_appointment/select/single/search/teacher/fragment"
    const val JUNIOR_APPOINTMENT_TIME_JUNIOR =
        "/junior_appointment/activity/time_select"
    const val JUNIOR_APPOINTMENT_TIME_JUNIOR_FRAGMENT =
        "/junior_appointment/fragment/time_select"
    const val JUNIOR_APPOINTMENT_LIST_JUNIOR =
        "/junior_appointment/list/junior"
    const val JUNIOR_APPOINTMENT_LIST_JUNIOR_FRAGMENT =
        "/junior_appointment/junior/fragment"
    const val JUNIOR_APPOINTMENT_LIST_JUNIOR_PAD_FRAGMENT =
        "/junior_appointment/junior/pad/fragment"
    const val JUNIOR_APPOINTMENT_CANCEL =
        "/junior_appointment/cancel"
    const val JUNIOR_APPOINTMENT_CANCEL_OUTER =
        "/junior_appointment/cancel/outer"
    const val JUNIOR_GUIDE_CANCEL_SINGLE_CLASS =
        "/junior_appointment/cancel/guide_single_cancel"
    const val JUNIOR_GUIDE_CANCEL_SINGLE_CLASS_FRAGMENT =
        "/junior_appointment/cancel/guide_single_cancel/fragment"
    const val JUNIOR_APPOINTMENT_VICE_COURSE_JOIN =
        "/junior_appointment/vicecourse/join"
    const val JUNIOR_APPOINTMENT_VICE_COURSE_JOIN_FRAGMENT =
        "/junior_appointment/vicecourse/join/fragment"
    const val JUNIOR_APPOINTMENT_BIND_STUDY_PLAN_SUCCESS =
        "/junior_appointment/parent/studyplan/success"
    const val JUNIOR_APPOINTMENT_BIND_STUDY_PLAN_SUCCESS_FRAGMENT =
        "/junior_appointment/parent/studyplan/success/fragment"
    const val JUNIOR_APPOINTMENT_FAVOURITE_SETTING =
        "/junior_appointment/favourite/setting/activity"
    const val JUNIOR_APPOINTMENT_SERVICE_APPOINTMENT_CLASS =
        "/junior_appointment/service/appointment/class"
    const val JUNIOR_APPOINTMENT_SERVICE_APPOINTMENT_COURSE =
        "/junior_appointment/service/appointment/course"
    const val JUNIOR_APPOINTMENT_SERVICE_APPOINT_TEACHER =
        "/junior_appointment/appoint/teacher"
    const val JUNIOR_APPOINTMENT_SERVICE_TEACHER_BINDER =
        "/junior_appointment/service/teacher/binder"
    const val JUNIOR_APPOINTMENT_STUDY_PLAN =
        "/junior_appointment/parent/studyplan"
    const val JUNIOR_APPOINTMENT_STUDY_PLAN_EDIT =
        "/junior_appointment/parent/studyplanedit"
    const val JUNIOR_APPOINTMENT_STUDY_PLAN_EDIT_OUTER =
        "/junior_appointment/parent/studyplanedit/outer"
    const val JUNIOR_APPOINTMENT_STUDY_PLAN_OUTER =
        "/junior_appointment/parent/studyplan/outer"

    const val SERVICE_SHOW_CLASS_ROOM_STAR =
        "/junior_afterclass/service/show_class_room_star"

    const val WALLET_MY_WALLET = "/wallet/activity/my"
    const val WALLET_JUNIOR_MY_FRAGENT = "/wallet/fragment/junior"
    const val WALLET_MY_FRAGMENT = "/wallet/fragment/my"

    const val WALLET_ACTIVITY_VIEW_SALARY_ACCOUNT = "/wallet/salary/account/view"
    const val WALLET_ACTIVITY_EDIT_SALARY_ACCOUNT = "/wallet/salary/account/edit"

    const val WALLET_ACTIVITY_EDIT_SALARY_SELECT_ACCOUNT_LOCATION = "/wallet/salary/account/selectlocation"
    const val WALLET_ACTIVITY_EDIT_SALARY_SELECT_ACCOUNT_PLATFORM = "/wallet/salary/account/selectplatform"

    const val WALLET_FRAGMENT_EDIT_BANK_ACCOUNT = "/wallet/salary/account/edit/bank"
    const val WALLET_FRAGMENT_EDIT_AIRWALLEX_ACCOUNT = "/wallet/salary/account/edit/airwallex"
    const val WALLET_FRAGMENT_EDIT_PAYONNER_ACCOUNT = "/wallet/salary/account/edit/payonner"

    const val WALLET_FRAGMENT_VIEW_BANK_ACCOUNT = "/wallet/salary/account/view/bank"
    const val WALLET_FRAGMENT_VIEW_AIRWALLEX_ACCOUNT = "/wallet/salary/account/view/airwallex"
    const val WALLET_FRAGMENT_VIEW_PAYONNER_ACCOUNT = "/wallet/salary/account/view/payonner"

    const val PAY_RECHARGE_ACTIVITY = "/pay/recharge/activity"
    const val PAY_RECHARGE_FRAGMENT = "/pay/recharge/fragment"
    const val PAY_TRANSFER_ACTIVITY = "/pay/transfer/activity"
    const val PAY_TRANSFER_DETAIL_ACTIVITY = "/pay/transfer/detail/activity"

    const val PAY_COUPON_ACTIVITY_EXCHANGE = "/pay/coupon/activity/exchange"
    const val PAY_COUPON_FRAGMENT_MYCOUPON = "/pay/coupon/fragment/mycoupon"
    const val PAY_COUPON_FRAGMENT_MYCOUPON_AVAILABLE = "/pay/coupon/fragment/mycoupon/available"
    const val PAY_COUPON_FRAGMENT_MYCOUPON_COURSE = "/pay/coupon/fragment/mycoupon/course"
    const val PAY_COUPON_FRAGMENT_MYCOUPON_OVERDUE = "/pay/coupon/fragment/mycoupon/overdue"
    const val PAY_COUPON_FRAGMENT_MYCOUPON_PLUS = "/pay/coupon/fragment/mycoupon/plus"
    const val PAY_COUPON_FRAGMENT_MYCOUPON_USED = "/pay/coupon/fragment/mycoupon/used"
    const val PAY_COUPON_MYCOUPON = "/pay/coupon/mycoupon"
    const val PAY_COUPON_SELECT = "/pay/coupon/select"

    /**
     * The first value's second segment is spelled sercive, unlike the service segment of the four
     * after it. Routing uses the literal value, so the two spellings are different paths.
     */
    const val SERVICE_COUPON_DIALOG = "/pay/sercive/coupon/dialog"
    const val SERVICE_COUPON_GAIN = "/pay/service/coupon/gain"
    const val SERVICE_COUPON_MEAASGE = "/pay/service/coupon/message"
    const val SERVICE_COUPON_PARSE = "/pay/service/coupon/parse"
    const val SERVICE_COUPON_SELECT = "/pay/service/coupon/select"

    const val INTENSIVE_READING_HOME_PAGE = "/intensive/reading/activity/homepage"
    /**
     * This value lives under /classroom, not /intensive, so it shares a default group with the
     * classroom paths instead of with INTENSIVE_READING_HOME_PAGE.
     */
    const val INTENSIVE_READING_SERVICE_ENTER = "/classroom/aiclass/direct/enter"

    const val RATING_SERVICE_START = "/rating/service/start"
    const val RATING_SERVICE_GET = "/rating/service/list/get"

    const val PERMISSION_TIP_DIALOG = "/permission/tip/diloag"

    const val SERVICE_SEARCH = "/search/service"

    const val DIRECT_BROADCASTING_CREATE = "/livecast/directbroadcasting/create"
    const val DIRECT_BROADCASTING_EDIT = "/livecast/directbroadcasting/edit"
    const val DIRECT_BROADCASTING_DETAIL = "/livecast/directbroadcasting/detail"
    const val DIRECT_BROADCASTING_AUDIENCE = "/livecast/directbroadcasting/audience"
    const val DIRECT_BROADCASTING_ANCHOR = "/livecast/directbroadcasting/anchor"
    const val DIRECT_BROADCASTING_INTERCEPTOR = "/livecast/directbroadcasting/interceptor"
    const val DIRECT_BROADCASTING_PLAYBACK = "/livecast/directbroadcasting/playback"
    const val DIRECT_BROADCASTING_SHARE = "/livecast/directbroadcasting/share"

    const val DIRECT_BROADCASTING_HALL = "/livecast/directbroadcasting/hall"
    const val DIRECT_BROADCASTING_TEACHER = "/livecast/directbroadcasting/teacher"
    const val DIRECT_BROADCASTING_FRAGMENT_BOUGHT = "/livecast/directbroadcasting/fragment/bought"
    const val DIRECT_BROADCASTING_JUNIOR = "/livecast/directbroadcasting/junior/main"

    const val JUNIOR_ACTIVITY_ALL_COURSE = "/junior/activity/allcourse"
    const val JUNIOR_FRAGMENT_ALL_COURSE = "/junior/fragment/allcourse"
    const val JUNIOR_FRAGMENT_TRAINING_HOME = "/junior/fragment/traininghome"
    const val JUNIOR_FRAGMENT_SINGAPORE_HOME = "/junior/fragment/singaporehome"
    const val JUNIOR_FRAGMENT_GLOBAL_HOME = "/junior/fragment/globalhome"
    const val JUNIOR_FRAGMENT_HOME_NEW = "/junior/fragment/home/new"

    const val JUNIOR_SINGAPORE_MATH_EVALUATE = "/singoporemath/evaluate"

    const val JUNIOR_STAR_COIN = "/junior_star_coin/my_starcoin/def"
    const val JUNIOR_STAR_COIN_DIALOG = "/junior_star_coin/my_starcoin/dialog"
    const val JUNIOR_STAR_COIN_DIALOG_INNER = "/junior_star_coin/my_starcoin/dialog/inner"
    const val JUNIOR_STAR_COIN_LAND = "/junior_star_coin/my_starcoin/land"
    const val JUNIOR_STAR_COIN_PAD = "/junior_star_coin/my_starcoin/pad"
    /**
     * JUNIOR_STAR_COIN_URI is the common prefix of the five values above, each of which adds one
     * more segment.
     */
    const val JUNIOR_STAR_COIN_URI = "/junior_star_coin/my_starcoin"

    const val TINA_PARENT_SPEAKING_COURSE_LIST = "/tina_parent/speaking/course_list"

    const val TALK_TPR_ACTIVITY_TPR_DETAIL = "/tpr/activity/detail"
    const val TALK_TPR_ACTIVITY_TRP_LIST = "/tpr/activity/list"
    const val TALK_TPR_FRAGMENT_TPR_LIST = "/tpr/fragment/list"

    const val JUNIOR_PIC_ACTIVITY_PAGES = "/picturebook/activity/pages"
    /**
     * product_id and book_id are whole keys. LISTEN_PIC_BOOK_OFFICIAL_PRODUCT and
     * READ_PIC_BOOK_PRODUCT both read book_id, so one params map can fill either.
     */
    const val LISTEN_PIC_BOOK_PRODUCT = "/picturebook/product/:product_id"
    const val LISTEN_PIC_BOOK_OFFICIAL_PRODUCT = "/picturebook/product_official/:book_id"
    const val READ_PIC_BOOK_PRODUCT = "/picturebook/product/record/:book_id"
    const val JUNIOR_AFTER_CLASS_FRAGMENT_MYCOURSE = "/junior_afterclass/fragment/mycourse"
    const val JUNIOR_PAD_AFTER_CLASS_MYCOURSE = "/junior_afterclass/pad/fragment/mycourse"
    const val JUNIOR_AFTER_CLASS_ACTIVITY_MY_COURSE = "/junior_afterclass/activity/mycourse"

    const val REPORT_ILLEGALITY = "/report/activity/illegality"
    const val REPORT_ILLEGALITY_FRAGMENT = "/report/fragment/illegality"
    const val REPORT_STUDENT = "/report/activity/student"

    const val JUNIOR_HOME_WORK = "/junior_homework/homeworkactivity/homework"
    const val JUNIOR_HOME_WORK_FRAGMENT = "/junior_homework/homeworkactivity/homework/fragment"

    const val NOTE_DETAIL = "/note/activity/detail"
    const val NOTE_LIST = "/note/activity/list"
    const val NOTE_SERVICE = "/note/service/data"
    const val NOTE_PROFILE = "/note/fragment/profile"

    const val JUNIOR_AFTER_CLASS_LESSON_MATERIAL = "/junior_afterclass/material/lesson"
    const val JUNIOR_AFTER_CLASS_REPORT_SHARE = "/junior_afterclass/service/class/report/share"
    const val JUNIOR_AFTER_CLASS_SERVICE_HIGHLIGHT = "/junior_afterclass/service/hightlight"
    /**
     * Unlike its JUNIOR_AFTER_CLASS_ neighbours, this value starts with /class, so it falls in
     * another default group.
     */
    const val JUNIOR_AFTER_CLASS_SERVICE_LESSON_MATERIAL = "/class/lesson/material"
    /**
     * This value keeps upper-case letters. Paths are matched as given, so the case must stay as it
     * is.
     */
    const val JUNIOR_AFTER_CLASS_SERVICE_CHECK_STUDY_DIARY_SHARE =
        "/junior_afterclass/service/CheckStudyDiaryShare"
    const val JUNIOR_AFTER_CLASS_SHOW_ENJOY_SETS =
        "/junior_afterclass/service/show_enjoy_sets"
    const val JUNIOR_AFTERCLASS_FRAGMENT_VICE_COURSE_RECORD =
        "/junior_afterclass/vicecourse/record"

    /**
     * Answers whether url can be opened, without opening it. Route gets the first say. If Route
     * refuses, an ARouter Postcard is built and resolved by LogisticsCenter.completion, and the
     * result is true unless completion throws NoRouteFoundException or HandlerException. A
     * non-empty group replaces the postcard's group before completion; the empty default keeps the
     * group ARouter derived from the path.
     */
    fun canRoute(url: String, group: String = ""): Boolean {
        if (Route.instance().canRoute(url)) {
            return true
        }
        return try {
            val postcard = getPostCard(url)
            // postcard is null when getPostCard met a URI it could not read query names from. The
            // group is set only on a real postcard.
            if (!TextUtils.isEmpty(group) && postcard != null) {
                postcard.group = group
            }
            // completion looks the path up in ARouter's route tables and fills in the postcard's
            // destination. Reaching the next line means a route was found.
            LogisticsCenter.completion(postcard)
            true
        } catch (e: NoRouteFoundException) {
            false
        } catch (e: HandlerException) {
            false
        }
    }

    /**
     * Builds an ARouter Postcard for routeString without sending it. Query parameters of the
     * string are copied into params, the path from OpenRouteMapping.getRoute is passed to
     * ARouter.build, and a non-zero flags entry is applied with withFlags. Finally all of params
     * is attached. params is the caller's object and keeps these additions after the call; the
     * default is a new Param for each call, because Kotlin evaluates default arguments per call.
     */
    fun getPostCard(
        routeString: String,
        params: Param = Param()
    ): Postcard? {
        try {
            // flags is read before the query parameters are copied in. Only a flags entry already
            // in params, not one in the query string, reaches withFlags, and 0 means no flags are
            // set.
            val f: Int = params.getInt("flags", 0)
            val uri = Uri.parse(routeString)
            // On Android, getQueryParameterNames throws UnsupportedOperationException for a
            // non-hierarchical URI such as mailto:x. That lands in the catch below and makes the
            // method return null.
            val queryParameterNames = uri.queryParameterNames
            if (queryParameterNames != null && queryParameterNames.size > 0) {
                for (s in queryParameterNames) {
                    // For /live/5?from=push, params gains from=push. The value comes from
                    // getQueryParameter, which returns it decoded.
                    params.put(s, uri.getQueryParameter(s))
                }
            }
            // For this scheme, the complete original string, query included, is also stored under
            // url.
            if (routeString.startsWith("palfishoffline://")) {
                params.put("url", routeString)
            }
            // ARouter is given the result of OpenRouteMapping.getRoute on routeString, not the
            // placeholder-filled string that openUrl logs.
            val postcard: Postcard =
                ARouter.getInstance().build(OpenRouteMapping.getRoute(routeString))
            if (f != 0) {
                postcard.withFlags(f)
            }
            // params is attached last, so the extras include the query parameters and the url
            // entry added above.
            postcard.addParams(params)
            return postcard
        } catch (e: UnsupportedOperationException) {
            return null
        }
    }

    /**
     * Opens routeString and reports the outcome as a RouteResult. http and https strings go to
     * openWebPage. Other strings are logged in their placeholder-filled form and offered to Route
     * when an activity is present. If Route declines or activity is null, ARouter resolves the
     * route and either starts it for a result or navigates without a context. ARouter routing
     * exceptions give false, a RendaVelProvider supplies its own result, and any other normal
     * return gives true.
     */
    fun openUrl(
        activity: Activity?,
        routeString: String,
        params: Param = Param()
    ): RouteResult {
        if (routeString.startsWith("http")) {
            return RouteResult(openWebPage(activity, routeString, params))
        }
        // getRoute is called twice with the same params, here and for Route below. It does not
        // modify params, so both calls yield the same string.
        logRoute(getRoute(routeString, params))

        // When Route accepts the filled string, ARouter is never consulted and getPostCard does
        // not add to params.
        if (activity != null && Route.instance().openUrl(activity, getRoute(routeString, params))) {
            return RouteResult(true)
        }
        try {
            // The fallback starts from the raw routeString, not the filled string, and getPostCard
            // adds the query parameters to params here.
            val postCard: Postcard? = getPostCard(routeString, params)
            // completion throws NoRouteFoundException when no route matches. The catch turns that
            // into false before any navigation happens.
            LogisticsCenter.completion(postCard)
            var i = 0
            // requestCode is read from the postcard extras after params were attached. If it is
            // absent or there are no extras, it stays 0.
            val extras: Bundle? = postCard?.extras
            if (extras != null) {
                i = extras.getInt("requestCode", 0)
            }
            // A positive requestCode with an activity starts the target through
            // navigation(activity, requestCode), so the result is delivered back to that activity.
            // A requestCode of 0 or less, or a null activity, takes the context-free navigation()
            // path.
            if (i > 0 && activity != null) {
                postCard?.navigation(activity, i)
            } else {
                // Navigation returns a value, and that value is only used when it is a
                // RendaVelProvider. Anything else is dropped and the call still counts as success.
                val o: Any? = postCard?.navigation()
                if (o is RendaVelProvider) {
                    val provider =
                        o as RendaVelProvider
                    // postCard cannot be null here, because o came from postCard?.navigation() and
                    // is a non-null RendaVelProvider. The provider's own RouteResult is returned
                    // instead of the generic true.
                    return provider.startService(activity, postCard!!.extras)
                }
            }
        } catch (e: NoRouteFoundException) {
            // Both ARouter exceptions map to false. Any other exception from this block propagates
            // to the caller.
            return RouteResult(false)
        } catch (e: HandlerException) {
            return RouteResult(false)
        }
        // Reached after any navigation that does not throw, including when navigation() returns
        // something other than a RendaVelProvider. So true means no routing exception, not that a
        // screen opened.
        return RouteResult(true)
    }

    fun openWebPage(activity: Activity?, url: String, params: Param = Param()): Boolean {
        return try {
            val locale: Locale = Locale.getDefault()
            // Lower-casing makes %2F and %2f both count. It is used only for this check; the
            // stored value keeps the original case.
            val s = url.lowercase(locale)
            if (s.contains("%2f")) {
                params.put("url", url)
            } else {
                // URLEncoder uses form encoding, so a space becomes + rather than %20.
                params.put("url", URLEncoder.encode(url, "utf-8"))
            }
            // This nested call cannot come back here through the http branch, because
            // OPEN_WEB_PAGE starts with a slash.
            openUrl(activity, OPEN_WEB_PAGE, params).result
        } catch (e: java.lang.Exception) {
            false
        }
    }

    /**
     * Returns routeString with params written in, used for the log and for Route. Each key either
     * replaces the first :key in the string or, when no such placeholder exists, becomes a query
     * parameter. Values are written with toString and no encoding. For example, /live/:id with
     * id=5 and from=push gives /live/5?from=push, whichever key is handled first.
     */
    private fun getRoute(routeString: String, params: Param): String {
        var routeString = routeString
        val builder = StringBuilder(routeString)
        val map = params.getMap()
        for ((key, value) in map) {
            // contains and indexOf both search the whole builder, query part included, and only
            // the first match is replaced.
            if (builder.contains(":$key")) {
                val indexOf = builder.indexOf(":$key")
                builder.replace(
                    indexOf,
                    indexOf + (":$key").length,
                    value.toString()
                )
            } else if (builder.contains("?")) {
                // New pairs are inserted right after ?, each followed by &, so later keys come
                // before earlier ones. /a?x=1 with b=2 then c=3 becomes /a?c=3&b=2&x=1.
                builder.insert(
                    builder.indexOf("?") + 1,
                    "$key=$value&"
                )
            } else {
                // This branch runs only when the string has no ? yet. The next query key then
                // takes the insert branch, so /a with b=2 then c=3 becomes /a?c=3&b=2.
                builder.append("?$key=$value")
            }
        }
        routeString = builder.toString()
        return routeString
    }

    /**
     * Writes the filled route string to TKLog under the PageRoute tag. openUrl calls it before
     * deciding how to open the route, so every non-http open attempt is logged, even one that
     * later fails.
     */
    private fun logRoute(routeString: String) {
        TKLog.info("PageRoute", routeString)
    }
}
