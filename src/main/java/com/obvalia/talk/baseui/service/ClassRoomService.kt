/*
 * ClassRoomService is an ARouter provider contract for entering a classroom in different modes: by
 * scene, recorded replay, preview, URL, picture book, or with a teacher. Each mode is identified
 * by numeric ids, and default arguments let callers leave out the preview and record flags.
 */
package com.obvalia.talk.baseui.service

import android.app.Activity

import com.alibaba.android.arouter.facade.template.IProvider

interface ClassRoomService : IProvider {
    fun enterClassRoomWithScene(activity: Activity, roomId: Long, sceneId: Long,
                                sceneType: Int, sceneTitle: Long)

    /**
     * isPreview defaults to false, so callers get a normal replay unless they ask for a preview.
     */
    fun enterClassRoomRecord(
        activity: Activity,
        roomId: Long,
        userId: Long,
        scoreId: Long,
        finishTime: Long,
        bjRoomID: Long,
        classId: Long,
        isPreview: Boolean = false
    )

    /**
     * courseId defaults to an empty string when the caller has none.
     */
    fun enterClassRoomPreview(activity: Activity, classId: Long, teacherId: Long, courseId: String = "")

    fun enterClassRoomByUrl(activity: Activity, url: String)

    /**
     * classId defaults to 0L, and isPreview and isRecord default to false.
     */
    fun enterClassRoomPicBook(activity: Activity, teacherId: Long, sceneId: Long,
                              aid: Long, unitId: Long, audioSeq: Int, classId: Long = 0L,
                              isPreview: Boolean = false, isRecord: Boolean = false)

    /**
     * Unlike the other entry points, this takes no Activity, and its extra argument may be null.
     */
    fun enterClassRoomWithTeacher(teacherId: Long, sceneId: Long, classId: Long,
                                  sceneType: Int, roomId: Long, extra: Any?)
}
