/*
 * Models a typed in-app command as JSON of the form type, title and data, and carries it to
 * navigation, sharing or a network request. Data enters either through parse, which fills only the
 * fields that belong to the incoming type, or through the constructors and handleUriFromWeb. From
 * there doAction maps the raw type to ActionType and dispatches on it. toJsonShare turns the same
 * fields back into the type-and-data shape for sharing. Fields that belong to other types keep
 * their defaults, so each consumer reads only the fields for the current type.
 */
package com.obvalia.baselogic.model

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.text.TextUtils
import cn.weldalor.im.base.Group
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.account.image.MemberInfo
import com.obvalia.baselogic.base.AccountHelper
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.baselogic.service.ProfileService
import com.obvalia.baselogic.service.ShareService
import com.obvalia.baselogic.share.ViewModuleShare
import com.obvalia.log.Param
import com.obvalia.talk.baselogic.R
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.talk.baseservice.service.CourseService
import com.obvalia.talk.baseui.model.banner.Banner
import com.obvalia.talk.baseui.toast.RendavelToastUtils
import com.obvalia.utils.AppInstanceHelper
import org.json.JSONException
import org.json.JSONObject
import java.io.Serializable
import java.net.URLDecoder
import java.util.Locale
import java.util.regex.Pattern

class Action : Serializable {
    /**
     * Raw type code. Its default of 0 matches no ActionType constant, so type() reports Unknown
     * until a constructor or parse sets it.
     */
    private var mType = 0
    private var mTitle: String? = null
    private var mUrl: String? = null
    private var mInnerTitle: String? = null
    private var mContent: String? = null
    private var mThumb: String? = null
    private var mUserInfo: MemberInfo? = null
    private var mGroup: Group? = null
    private var mPodcastId: Long = 0
    var noteId: Long = 0
        private set
    var roomId: Long = 0
        private set
    /**
     * Has a public setter because handleUriFromWeb overwrites it after construction with the refer
     * query parameter.
     */
    var referUserId: Long = 0
    private var mCourseId: Long = 0
    private var mCourseType: Int? = null
    var groupBuyId: Long = 0
        private set
    var banner: Banner? = null
        private set
    var groupDialogId: Long = 0
        private set
    var newUrl: String? = null
        private set

    var category: JSONObject? = null // 课程分类
        private set
    var courseGroup: JSONObject? = null // 课程专项
        private set
    /**
     * Kept as an Int even though the Long-id constructor receives a Long; that constructor narrows
     * it with toInt.
     */
    var liveCategory = 0
        private set

    constructor() {}
    /**
     * The type is stored exactly as given; nothing checks that it agrees with the banner that is
     * supplied.
     */
    constructor(type: Int, title: String, shareBanner: Banner) {
        mType = type
        mTitle = title
        banner = shareBanner
    }

    constructor(type: Int, title: String, user: MemberInfo) {
        mType = type
        mTitle = title
        mUserInfo = user
    }

    /**
     * Sends the single id into the field that matches the type; for example, Action(5, "", 42)
     * sets mPodcastId to 42. For any type not listed here, the id is dropped.
     */
    constructor(type: Int, title: String, id: Long) {
        mType = type
        mTitle = title
        if (type == ActionType.SharePodcast.value()) {
            mPodcastId = id
        } else if (type == ActionType.ShareNotes.value()) {
            noteId = id
        } else if (type == ActionType.ShareDirectBroadcasting.value()) {
            roomId = id
            // A live share made locally credits the signed-in account as the referrer, and
            // toJsonShare later emits it as refer.
            referUserId = AccountHelper.getAccount().uid
        } else if (type == ActionType.SelectLive.value()) {
            liveCategory = id.toInt()
        }
    }

    /**
     * Course shares also stamp the current account as referrer; handleUriFromWeb replaces that
     * value afterwards with the URI's refer parameter.
     */
    constructor(type: Int, title: String, courseId: Long, courseType: Int) {
        mType = type
        mTitle = title
        mCourseId = courseId
        referUserId = AccountHelper.getAccount().uid
        mCourseType = courseType
    }

    /**
     * Codes 14 and 15 have no constant, so they resolve to Unknown like any other unlisted code.
     */
    enum class ActionType(private val mValue: Int) {
        Unknown(-1), Share(1), ServicerProfile(2), Chat(3), GroupApply(4), SharePodcast(5), ShareCourse(
            6
        ),
        ShareNotes(7), ShareBanner(8), ApplyGroup(9), NewUrl(10), ShareDirectBroadcasting(11), ShareCourseSpecial(
            12
        ),
        ShareCourseCategory(13), SelectLive(16);

        fun value(): Int {
            return mValue
        }

        companion object {
            /**
             * Linear scan over all constants; a code with no match, such as 14 or 0, yields
             * Unknown rather than throwing.
             */
            fun fromValue(value: Int): ActionType {
                val values = values()
                for (type in values) {
                    if (type.mValue == value) {
                        return type
                    }
                }
                return Unknown
            }
        }
    }

    /**
     * Fills this instance and returns it, so callers chain Action().parse(json). Only a null json
     * returns null; a missing "type" reads as 0, which is Unknown.
     */
    fun parse(json: JSONObject?): Action? {
        if (null == json) {
            return null
        }

        mType = json.optInt("type")
        mTitle = json.optString("title")

        // Without a data object, only type and title are set, and every type-specific field keeps
        // its default.
        val data =  json.optJSONObject("data") ?: return this

        if (mType == ActionType.Share.value()) {
            mUrl = data.optString("url")
            mInnerTitle = data.optString("title")
            mContent = data.optString("description")
            mThumb = data.optString("thumb")
        } else if (mType == ActionType.ServicerProfile.value() || mType == ActionType.Chat.value()) {
            mUserInfo = MemberInfo().parseJson(data.optJSONObject("user_info"))
        } else if (mType == ActionType.GroupApply.value()) {
            mGroup = Group().parseInfoJson(data.optJSONObject("group_info"))
        } else if (mType == ActionType.SharePodcast.value()) {
            mPodcastId = data.optLong("podcast_id")
        } else if (mType == ActionType.ShareCourse.value()) {
            // skid wins over course_id when both are present. Long.decode also accepts hex and
            // octal forms, so "0x1F" gives 31.
            if (data.has("skid")) {
                mCourseId = java.lang.Long.decode(data.optString("skid"))
            } else if (data.has("course_id")) {
                mCourseId = data.optLong("course_id")
            }
            // optInt yields 0 when the key is absent, so after parse mCourseType is never null for
            // ShareCourse; doAction relies on that through its non-null assertion.
            mCourseType = data.optInt("course_type")
            groupBuyId = data.optLong("groupid")
            // A missing refer yields 0, which stands for no referrer.
            referUserId = data.optLong("refer", 0)
        } else if (mType == ActionType.ShareNotes.value()) {
            noteId = data.optLong("note_id")
        } else if (mType == ActionType.ShareBanner.value()) {
            banner = Banner().parseJson(data.optJSONObject("banner"))
        } else if (mType == ActionType.ApplyGroup.value()) {
            groupDialogId = data.optLong("dialog_id")
        } else if (mType == ActionType.NewUrl.value()) {
            newUrl = data.optString("url")
        } else if (mType == ActionType.ShareDirectBroadcasting.value()) {
            roomId = data.optLong("live_id")
            referUserId = data.optLong("refer", 0)
        } else if (mType == ActionType.ShareCourseCategory.value()) {
            category = data.optJSONObject("category")
        } else if (mType == ActionType.ShareCourseSpecial.value()) {
            courseGroup = data.optJSONObject("spec")
        } else if (mType == ActionType.SelectLive.value()) {
            liveCategory = data.optInt("category_id")
        }

        return this
    }

    /**
     * Resolved again on every call from the raw code, so doAction repeats the enum scan for each
     * comparison.
     */
    fun type(): ActionType {
        return ActionType.fromValue(mType)
    }

    fun title(): String? {
        return mTitle
    }

    fun url(): String? {
        return mUrl
    }

    fun innerTitle(): String? {
        return mInnerTitle
    }

    fun content(): String? {
        return mContent
    }

    fun thumb(): String? {
        return mThumb
    }

    fun userInfo(): MemberInfo? {
        return mUserInfo
    }

    fun group(): Group? {
        return mGroup
    }

    fun podcastId(): Long {
        return mPodcastId
    }

    /**
     * Mirrors parse for the shareable types. Share, ServicerProfile, Chat and ApplyGroup emit an
     * empty data object. ShareCourse writes course_id rather than skid and omits groupid, and
     * putting a null value, such as a null title or category, leaves that key out.
     */
    fun toJsonShare(): JSONObject {
        val resultJson = JSONObject()
        val dataJson = JSONObject()
        try {
            resultJson.put("type", mType)
            resultJson.put("title", mTitle)

            if (mType == ActionType.SharePodcast.value()) {
                dataJson.put("podcast_id", mPodcastId)
            } else if (mType == ActionType.ShareCourse.value()) {
                dataJson.put("course_id", mCourseId)
                dataJson.put("refer", referUserId)
                dataJson.put("course_type", mCourseType)
            } else if (mType == ActionType.ShareNotes.value()) {
                dataJson.put("note_id", noteId)
            } else if (mType == ActionType.ShareBanner.value()) {
                // Requires banner to be set, which the Banner constructor or a ShareBanner parse
                // does.
                dataJson.put("banner", banner!!.toJson())
            } else if (mType == ActionType.GroupApply.value()) {
                dataJson.put("group_info", mGroup!!.toInfoJson())
            } else if (mType == ActionType.ShareDirectBroadcasting.value()) {
                dataJson.put("live_id", roomId)
                dataJson.put("refer", referUserId)
            } else if (mType == ActionType.ShareCourseCategory.value()) {
                dataJson.put("category", category)
            } else if (mType == ActionType.ShareCourseSpecial.value()) {
                dataJson.put("spec", courseGroup)
            } else if (mType == ActionType.NewUrl.value()) {
                dataJson.put("url", newUrl)
            } else if (mType == ActionType.SelectLive.value()) {
                dataJson.put("category_id", liveCategory)
            }

            resultJson.put("data", dataJson)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return resultJson
    }

    companion object {
        /**
         * Handles an incoming web URI in two ways. If the decoded query contains "route=", that
         * token is removed and the rest is opened as a router path. Otherwise the numeric type and
         * id parameters build an Action that is passed to doAction.
         */
        fun handleUriFromWeb(context: Context, uri: Uri?) {
            if (uri == null || uri.encodedQuery == null) {
                return
            }

            val url = URLDecoder.decode(uri.encodedQuery.toString())
            // Only the token is removed, not the other parameters. For example,
            // "route=/course/list" becomes "/course/list", while "x=1&route=/a" becomes "x=1&/a".
            var route = if (url.contains("route=")) url.replace("route=", "") else ""
            if (route.isNotEmpty()) {
                // This path casts context to Activity, so the caller must pass an Activity.
                RouterConstants.openUrl(context as Activity, route, Param())
                return
            }

            // Matches digit-only strings. The empty case is already rejected just above, so toInt
            // and toLong below see digits only.
            val pattern = Pattern.compile("[0-9]*")

            val type = uri.getQueryParameter("type")
            val id = uri.getQueryParameter("id")
            if (TextUtils.isEmpty(type) || TextUtils.isEmpty(id)) {
                return
            }

            if (!pattern.matcher(type!!).matches()) {
                return
            }

            if (!pattern.matcher(id!!).matches()) {
                return
            }

            // Only the ServicerProfile, SharePodcast, ShareDirectBroadcasting and ShareCourse
            // codes produce an action; any other numeric type is silently ignored.
            val typeValue = type.toInt()
            val idValue = id.toLong()
            var action: Action? = null
            if (typeValue == ActionType.ServicerProfile.value()) {
                action = Action(typeValue, "", MemberInfo(idValue, "", "", "", 2))
            } else if (typeValue == ActionType.SharePodcast.value()
                || typeValue == ActionType.ShareDirectBroadcasting.value()
            ) action = Action(typeValue, "", idValue) else if (typeValue == ActionType.ShareCourse.value()) {
                val courseTypeString = uri.getQueryParameter("course_type")
                // In this branch, course_type must be present and numeric.
                action = Action(typeValue, "", idValue, courseTypeString!!.toInt())
            }

            if (null != action) {
                // Replaces the referrer that the constructors took from the current account. With
                // no refer parameter, the referrer becomes 0.
                action.referUserId = uri.getQueryParameter("refer")?.toLong() ?: 0
                doAction(context, action)
            }
        }

        /**
         * Server error codes that the askadd response listener below compares against.
         */
        private const val kErrorCodeAlreadyInGroup = 5
        private const val kErrorCodeOnlyOneCheckInGroupAccess = 7
        /**
         * Returns true once it has started navigation, a request or a toast. It returns false for
         * a null action, for Unknown, and for types whose required data is missing or whose route
         * needs an Activity that the context is not.
         */
        fun doAction(context: Context, action: Action?): Boolean {
            if (null == action) {
                return false
            }
            if (action.type() == ActionType.GroupApply) {
                if (action.group() != null) {
                    ARouter.getInstance().build("/message/activity/group/apply")
                        .withLong("dialog_id", action.group()!!.dialogId).navigation()
                    return true
                }
            } else if (action.type() == ActionType.Chat) {
                // Requires an Activity because RouterConstants.openUrl takes one; from any other
                // context, Chat falls through and returns false.
                if (action.userInfo() != null && context is Activity) {
                    val param = Param()
                    param.put("chat_info", action.userInfo())
                    RouterConstants.openUrl(context as Activity, "/message/service/chat", param)
                    return true
                }
            } else if (ActionType.ServicerProfile == action.type()) {
                if (action.userInfo() != null) {
                    // The profile service is obtained as an ARouter service and cast to its
                    // interface before use.
                    val service = ARouter.getInstance().build("/app_common/service/profile").navigation() as ProfileService
                    service.openProfile(context, action.userInfo())
                    return true
                }
            } else if (ActionType.Share == action.type()) {
                if (context is Activity) {
                    shareRendaVel(context, action)
                    return true
                }
            } else if (ActionType.SharePodcast == action.type()) {
                ARouter.getInstance().build("/moments/podcast/detail")
                    .withLong("podcastId", action.podcastId()).navigation()
                return true
            } else if (ActionType.ShareCourse == action.type()) {
                // Needs mCourseType to be non-null, which the four-argument constructor or parse
                // guarantees for ShareCourse.
                val service = ARouter.getInstance().build("/course/service/course").navigation() as CourseService
                service.openLessonDetail(
                    context,
                    action.referUserId,
                    action.groupBuyId,
                    action.mCourseId,
                    action.mCourseType!!
                )
                return true
            } else if (ActionType.ShareNotes == action.type()) {
                ARouter.getInstance().build("/note/activity/detail")
                    .withLong("note_id", action.noteId).navigation()
                return true
            } else if (ActionType.ShareBanner == action.type()) {
                if (null != action.banner) {
                    ARouter.getInstance().build("/webview/web/webview")
                        .withString("url", action.banner!!.url)
                        .withString("title", action.banner!!.text).navigation()
                    return true
                }
            } else if (ActionType.ApplyGroup == action.type()) {
                // Sends a join request for the group dialog. True is returned right away and the
                // outcome is handled asynchronously in the listener, whose lifecycle owner is
                // derived from the context.
                val dataJson = JSONObject()
                try {
                    dataJson.put("dialogid", action.groupDialogId)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                HttpTaskBuilder("/im/group/askadd")
                    .setParams(dataJson)
                    .setLifecycleOwner(HttpTaskBuilder.getLifecycleOwner(context))
                    .setListener { task ->
                        val result = task.result
                        if (result.success) {
                            RendavelToastUtils.showLENGTH_LONG(context.getString(R.string.o))
                        } else {
                            // Code 7 shows the server's message. Code 5 means the user is already
                            // a member, so the group chat opens instead, but only from an
                            // Activity; otherwise nothing is shown. Any other code also shows the
                            // server's message.
                            when (result.errorCode) {
                                kErrorCodeOnlyOneCheckInGroupAccess -> RendavelToastUtils.showLENGTH_LONG(
                                    result.errorMessage()
                                )
                                kErrorCodeAlreadyInGroup -> if (context is Activity) {
                                    val param = Param()
                                    param.put("chat_group", Group(action.groupDialogId))
                                    RouterConstants.openUrl(
                                        context,
                                        "/message/service/chat",
                                        param
                                    )
                                }
                                else -> RendavelToastUtils.showLENGTH_LONG(result.errorMessage())
                            }
                        }
                    }
                    .execute()
                return true
            } else if (ActionType.NewUrl == action.type()) {
                if (!TextUtils.isEmpty(action.newUrl)) {
                    ARouter.getInstance().build("/webview/web/webview")
                        .withString("url", action.newUrl)
                        .navigation()
                    return true
                }
            } else if (ActionType.ShareDirectBroadcasting == action.type()) {
                // In standard release builds, live rooms are not opened and only a toast built
                // from the app label appears, yet the call still reports true.
                if (BaseApp.isStandardRelease()) {
                    val appName =
                        context.packageManager.getApplicationLabel(context.applicationInfo)
                    RendavelToastUtils.showLENGTH_LONG(
                        String.format(
                            Locale.getDefault(),
                            "%s不支持观看直播，如需要观看，请下载星河学堂！",
                            appName
                        )
                    )
                } else {
                    ARouter.getInstance().build("/livecast/directbroadcasting/detail")
                        .withLong("room_id", action.roomId)
                    .withLong("refer_id", action.referUserId).navigation()
                }

                return true
            } else if (ActionType.ShareCourseCategory == action.type()) {
                if (null != action.category) {
                    val category = action.category
                    category?.let {
                        // The ccid integer inside the stored category object becomes the Category
                        // extra for the category screen.
                        val categoryId = it.getInt("ccid")
                        ARouter.getInstance()
                            .build("/course/activity/category/detail")
                            .withInt("Category", categoryId)
                            .navigation()
                    }
                    return true
                }
            } else if (ActionType.ShareCourseSpecial == action.type()) {
                if (null != action.courseGroup) {
                    ARouter.getInstance()
                        .build("/course/activity/lesson_group_detail")
                        .withString("course_group_string", action.courseGroup.toString())
                        .navigation()
                    return true
                }
            } else if (ActionType.SelectLive == action.type()) {
                // Needs no data check, because a missing category id arrives as 0.
                ARouter.getInstance().build("/livecast/directbroadcasting/junior/main")
                    .withInt("live_category", action.liveCategory).navigation()
                return true
            }

            return false
        }

        /**
         * Opens the share panel as a web-page share. The stored url always gets "&h_src=" plus the
         * app source appended, so it is expected to carry a query already; for example, "page?a=1"
         * becomes "page?a=1&h_src=S".
         */
        private fun shareRendaVel(context: Context, action: Action) {
            val shareService = ARouter.getInstance().build("/app_common/service/share").navigation() as ShareService
            shareService.openSharePanel(
                context as Activity,
                ViewModuleShare.WXMediaType.kWebPage,
                context.getString(R.string.p),
                action.innerTitle(),
                action.content(),
                action.thumb(),
                action.url() + "&h_src=" + AppInstanceHelper.getInstance().getSource(),
                null, null, null
            )
        }
    }
}
