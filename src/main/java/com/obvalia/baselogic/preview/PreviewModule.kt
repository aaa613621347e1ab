/*
 * Registers, during pre-initialization, a handler for the "/courseware/view" route that chooses
 * how to show courseware from the route's ids. When the build is not the parent build and there is
 * a preview id, it opens the classroom route. Otherwise a review id opens the preview player. If
 * that open fails, or there is no review id, a courseware id starts a request whose pictures open
 * in the big-picture viewer. A progress HUD is shown before the request and dismissed in both
 * OnGetOfficialCourseWare callbacks, which getOfficialClassCourseWare calls from its HTTP
 * listener.
 */
package com.obvalia.baselogic.preview

import android.app.Activity
import android.content.Context

import cn.cydevex.ui.widget.XCProgressHUD

import com.alibaba.android.arouter.launcher.ARouter
import com.sydalin.autoinit.interfaces.IAutoInitializer
import com.obvalia.account.image.InnerPhoto
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.baselogic.whiteboard.model.InnerContent
import com.obvalia.log.Param
import com.obvalia.router.Route
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.talk.baseservice.picture.Picture
import com.obvalia.talk.baseservice.picture.ShowBigPictureOption

import org.json.JSONObject

/**
 * All of its work happens in preInitialize, which only installs the route handler.
 */
class PreviewModule : IAutoInitializer {

    override fun preInitialize(context: Context) {
        // 进入预览
        registerEnterPreviewRoutes()
    }

    /**
     * Nothing is deferred, because the route is already registered in preInitialize.
     */
    override fun delayInitialize(context: Context) {

    }

    /**
     * 进入预览
     */
    private fun registerEnterPreviewRoutes() {
        // The checks run in a fixed order, so a route carrying several ids takes the first branch
        // that applies: classroom, then review player, then courseware pictures.
        Route.instance().register("/courseware/view", object : Route.Handler() {
            override fun handle(activity: Activity, param: Param): Boolean {
                // All five ids are read up front, but kid is used only by the review-player
                // branch.
                val previewId = param.getLong("previewid")
                val lessonId = param.getLong("lessonid")
                val reviewId = param.getLong("reviewid")
                val courseWareId = param.getLong("coursewareid")
                val kid = param.getLong("kid")

                //老师端只支持手点课件进教室
                if (!BaseApp.isParentBuild() && previewId > 0) {
                    // Builds the classroom parameters under the camel-case keys from the companion
                    // object, with the classroom type fixed at 5.
                    val classroomParam = Param()
                    classroomParam.put(LESSON_ID, lessonId)
                    classroomParam.put(PREVIDW_ID, previewId)
                    classroomParam.put(CLASSROOM_TYPE, 5)
                    RouterConstants.openUrl(activity, "/classroom/service/open/classroom", classroomParam)
                    return true
                }

                if (reviewId > 0) {
                    // The review id is forwarded under the key preview_id, so reviewid=7 and kid=3
                    // open the player with kid=3 and preview_id=7.
                    val p = Param()
                    p.put("kid", kid)
                    p.put("preview_id", reviewId)
                    val openRet =
                        RouterConstants.openUrl(activity, "/preview/activtiy/play", p)
                    // Only a successful open ends the handler; if openUrl reports failure, control
                    // falls through to the courseware id.
                    if (openRet.result) {
                        return true
                    }
                }

                // Without a courseware id there is nothing to fetch, so the handler returns false
                // here when neither earlier branch ended it.
                if (courseWareId == 0L) {
                    return false
                }

                if (null != activity) {
                    // The HUD shown here is dismissed in both callbacks below, on success and on
                    // failure.
                    XCProgressHUD.show(activity)
                }

                // The handler returns true right after starting the request, before the result is
                // known; the viewer opens later from the callback.
                getOfficialClassCourseWare(activity, courseWareId, object : OnGetOfficialCourseWare {
                    override fun onGetOfficialCourseSuccess(
                        innerContents: ArrayList<InnerContent>,
                        copyright: Boolean
                    ) {
                        if (null != activity) {
                            XCProgressHUD.dismiss(activity)
                        }

                        // Each content's photo becomes a Picture built from its origin path and
                        // local flag, in the order the server sent them.
                        val photos = ArrayList<InnerPhoto>()
                        for (innerContent in innerContents) {
                            photos.add(innerContent.innerPhoto)
                        }

                        // An empty picture list only dismisses the HUD and opens nothing.
                        if (photos.isNotEmpty()) {
                            val pictures = ArrayList<Picture>()
                            for (photo in photos) {
                                pictures.add(Picture(photo.originPath(), photo.isLocal))
                            }
                            ARouter.getInstance().build("/image_select/activity/show/big")
                                .withSerializable(
                                    "options", ShowBigPictureOption()
                                        .setAllowSave(!copyright)
                                        .setPictures(pictures)
                                )
                                .navigation(activity, 0)
                        }
                    }

                    // Failure only dismisses the HUD; msg is not shown.
                    override fun onGetOfficialCourseFailed(msg: String?) {
                        if (null != activity) {
                            XCProgressHUD.dismiss(activity)
                        }
                    }
                })

                return true
            }
        })
    }

    private fun getOfficialClassCourseWare(
        activity: Activity?,
        courseWareId: Long,
        ware: OnGetOfficialCourseWare
    ) {
        val builder = HttpTaskBuilder("/ugc/curriculum/base/coursewarex/pub/lite/get")
        val body = JSONObject()
        body.put("cid", courseWareId)
        builder.setParams(body)
            .setLifecycleOwner(HttpTaskBuilder.getLifecycleOwner(activity))
            .setListener {
                val result = it.result
                if (result.success) {
                    val data = result.data
                    val officialCourseWare = data?.optJSONObject("ent")?.optJSONObject("data")
                    val innerContents = ArrayList<InnerContent>()
                    var isCopyRight = false
                    if (null != officialCourseWare) {
                        val imgIds = officialCourseWare.optJSONArray("pictures")
                        isCopyRight = officialCourseWare.optBoolean("copyright")
                        if (null != imgIds) {
                            for (i in 0 until imgIds.length()) {
                                // Entries are parsed in array order; an entry that is not a JSON
                                // object reaches InnerContent.parse as null.
                                val item = imgIds.optJSONObject(i)
                                val content = InnerContent.parse(item)
                                innerContents.add(content)
                            }
                        }
                    }

                    ware.onGetOfficialCourseSuccess(innerContents, isCopyRight)
                } else {
                    // Any unsuccessful result goes to the failure callback with the result's error
                    // message.
                    ware.onGetOfficialCourseFailed(result.errorMessage())
                }
            }
            .execute()
    }

    /**
     * Each call of the request listener invokes exactly one of these two methods.
     */
    interface OnGetOfficialCourseWare {
        fun onGetOfficialCourseSuccess(innerContents: ArrayList<InnerContent>, copyright: Boolean)
        fun onGetOfficialCourseFailed(msg: String?)
    }

    /**
     * Keys for the classroom route, in camel case, unlike the lower-case keys the incoming route
     * is read with.
     */
    companion object {
        private const val PREVIDW_ID = "previewId"
        private const val LESSON_ID = "lessonId"
        private const val CLASSROOM_TYPE = "classroomType"
    }
}
