/*
 * Wraps one ARouter Postcard that is built for a route and tagged with project_path and
 * project_name extras. Chained setters add typed extras, and a navigation call starts the target.
 * enterClassroom gets the route from ClassroomType using the type and playback flag, then fills a
 * different set of extras for each type before navigating. All setters must run before navigation,
 * because the extras live on that same postcard.
 */
package com.rendavel.classroom.router

import android.app.Activity
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.baselogic.base.BaseApp

class ClassroomEntrance(route: String, projectPath: String, projectName: String) {

    private val postCard: Postcard

    /**
     * @param route        路由字符串
     * @param projectPath 页面的项目组 "/一级目录/二级目录"
     * @param projectName 页面的名称字符串
     */
    init {
        // The postcard is created once here. Every setter mutates it in place and returns this, so
        // calls can be chained.
        postCard = ARouter.getInstance().build(route)
        postCard.withString("project_path", projectPath)
        postCard.withString("project_name", projectName)
    }

    fun setLong(key: String, value: Long): ClassroomEntrance {
        postCard.withLong(key, value)
        return this
    }

    fun setInt(key: String, value: Int): ClassroomEntrance {
        postCard.withInt(key, value)
        return this
    }

    fun setBoolean(key: String, value: Boolean): ClassroomEntrance {
        postCard.withBoolean(key, value)
        return this
    }

    /**
     * A null value adds nothing, so any extra already set under that key stays as it was.
     */
    fun setString(key: String, value: String?): ClassroomEntrance {
        value?.let {
            postCard.withString(key, it)
        }
        return this
    }

    fun navigation() {
        postCard.navigation()
    }

    /**
     * Starts the route for a result from the given Activity, using requestCode.
     */
    fun navigation(context: Activity, requestCode: Int) {
        postCard.navigation(context, requestCode)
    }

    companion object {
        fun enterClassroom(entranceParam: ClassroomEntranceParam, context: Activity, projectPath: String, projectName: String, type: Int) {
            // The !! throws a NullPointerException when ClassroomType returns no path for this
            // type and playback combination, before any extras are set.
            val classroomPath = ClassroomType.getClassroomPath(type, entranceParam.mIsPlayback)!!
            val entrance = ClassroomEntrance(classroomPath, projectPath, projectName)
            when (type) {
                // Types 0 and 1 are the only ones launched for a result, with request code 110, so
                // the calling Activity receives the outcome in its result callback. Only these two
                // send the classroom version, order id and parent flags.
                0, 1 -> {
                    entrance.setInt(ClassRoomRouterConstant.PARAM_CLASSROOM_VERSION, entranceParam.mClassroomVersion)
                        .setLong("roomId", entranceParam.mRoomId)
                        .setLong("lessonId", entranceParam.mLessonId)
                        .setLong("orderid", entranceParam.mOrderId)
                        .setBoolean("playback", entranceParam.mIsPlayback)
                        .setBoolean("parent", entranceParam.mIsParent)
                        .setBoolean("popup_highlight", entranceParam.mIsPopupHighLight)
                        .setString("extra", entranceParam.mExtra)
                        .navigation(context, 110)
                }
                // Types 2 through 6 each send their own set of ids. lessonId, roomId and extra
                // recur across several of them, but not in every one.
                2 -> {
                    entrance.setLong("lessonId", entranceParam.mLessonId)
                        .setLong("roomId", entranceParam.mRoomId)
                        .setLong("cid", entranceParam.mCId)
                        .setLong("kid", entranceParam.mKId)
                        .setLong("start_time", entranceParam.mStartTime)
                        .setInt("intensiveType", entranceParam.intensiveType)
                        .navigation()
                }
                3 -> {
                    entrance.setLong("lessonId", entranceParam.mLessonId)
                        .setLong("homeworkId", entranceParam.mHomeworkId)
                        .setInt("src", entranceParam.mSource)
                        .setString("extra", entranceParam.mExtra)
                        .navigation()
                }
                4 -> {
                    // For type 4 the extras depend on the build. A standard release gets room,
                    // lesson and playback data. Otherwise only a parent build navigates, with a
                    // task id, and any other build leaves the entrance unused.
                    if (BaseApp.isStandardRelease()) {
                        entrance.setLong("cid", entranceParam.mCId)
                            .setInt("rtype", entranceParam.rType)
                            .setLong("roomId", entranceParam.mRoomId)
                            .setLong("lessonId", entranceParam.mLessonId)
                            .setLong("kid", entranceParam.mKId)
                            .setLong("rewId", entranceParam.mRewId)
                            .setBoolean("playback", entranceParam.mIsPlayback)
                            .setString("extra", entranceParam.mExtra)
                            .navigation()
                    } else {
                        if (BaseApp.isParentBuild()) {
                            entrance.setLong("cid", entranceParam.mCId)
                                .setLong("taskId", entranceParam.mTaskId)
                                .setLong("rewId", entranceParam.mRewId)
                                .setLong("kid", entranceParam.mKId)
                                .setString("extra", entranceParam.mExtra)
                                .navigation()
                        }
                    }
                }
                5 -> {
                    entrance.setLong("lessonId", entranceParam.mLessonId)
                        .setLong("previewId", entranceParam.mPreviewId)
                        .setString("extra", entranceParam.mExtra)
                        .navigation()
                }
                6 -> {
                    entrance.setLong("kid", entranceParam.mKId)
                        .setLong("secId", entranceParam.mSecId)
                        .setLong("roomId", entranceParam.mRoomId)
                        .setString("extra", entranceParam.mExtra)
                        .setInt("prepareStatus", entranceParam.mPrepareStatus)
                        .setInt("orientation", entranceParam.mOrientation)
                        .navigation()
                }
                // Types 7 and 10 pass only extra. Any type with no branch here builds the entrance
                // but never navigates.
                7 -> {
                    entrance.setString("extra", entranceParam.mExtra)
                        .navigation()
                }
                10 -> {
                    entrance.setString("extra", entranceParam.mExtra)
                        .navigation()
                }
            }
        }
    }
}
