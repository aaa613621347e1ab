/*
 * Computes pixel sizes and positions for the teacher and student video tiles of a classroom screen
 * and applies them as layout params. isPortraitMode picks between two layouts. In portrait, every
 * tile uses the fixed ClassroomScreenUtils.videoScaleInPortraitMode size. In landscape, the
 * teacher width comes from the material content size and the student count, and the student tile
 * sizes come from that teacher width. initStudentUserViews lays students out in a grid,
 * setMeVideoScale sizes the local camera video to cover its tile, and setUserViewContainer sizes
 * the container and material area.
 */
package com.rendavel.classroom.old.classroomtasks

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import cn.cydevex.ResourcesUtils
import com.rendavel.classroom.R
import com.rendavel.classroom.old.ClassRoomActivity
import com.rendavel.classroom.old.model.Lesson
import com.rendavel.classroom.old.widgets.ClassRoomUserView
import com.obvalia.account.AccountImpl
import com.obvalia.account.image.MemberInfo
import com.obvalia.baselogic.base.BaseApp

/**
 * 用户view工具类
 *
 */
object ClassroomUserViewUtils {

    /**
     * 获取学生view列数
     */
    private fun getStudentUserViewColumnCount(studentCount: Int): Int {
        // Columns per student row: 0–1 students give 1, 2–4 give 2, and 5 or more give 3;
        // initStudentUserViews starts a new row after every columnCount-th tile.
        return when (studentCount) {
            0, 1 -> 1
            2, 3, 4 -> 2
            else -> 3
        }
    }

    /**
     * True for 0 to 2 students, which get the radius-10 large-corner style; larger classes get
     * radius 5.
     */
    private fun isBigCorner(studentCount: Int): Boolean {
        return studentCount == 1 || studentCount == 0 || studentCount == 2
    }

    /**
     * 获取学生view高度
     */
    fun getStudentUserViewHeight(lesson: Lesson, width: Int): Int {
        return if (isPortraitMode(lesson)) {
            ClassroomScreenUtils.videoScaleInPortraitMode
        } else {
            width
        }
    }
    /**
     * 获取学生view宽度
     */
    fun getStudentUserViewWidth(context: Context, lesson: Lesson, studentCount: Int): Int {
        return if (isPortraitMode(lesson)) {
            ClassroomScreenUtils.videoScaleInPortraitMode
        } else {
            var spacing =
                ResourcesUtils.getDimension(context, ClassRoomActivity.CONTROL_SPACING_RES)
                    .toInt()
            // Splits the teacher width into one tile per column, minus the gaps, so a student row
            // spans the teacher width up to integer rounding. For example, teacher width 400 and
            // spacing 10 give (400 - 10) / 2 = 195 for 3 students and (400 - 20) / 3 = 126 for 5.
            when (studentCount) {
                0, 1 -> getTeacherUserViewWidth(context, lesson, studentCount)
                2, 3, 4 -> (getTeacherUserViewWidth(context, lesson, studentCount) - spacing) / 2
                else -> (getTeacherUserViewWidth(
                    context,
                    lesson,
                    studentCount
                ) - 2 * spacing) / 3
            }
        }
    }
    /**
     * 获取老师view高度
     */
    fun getTeacherUserViewHeight(lesson: Lesson, width: Int, studentCount: Int): Int {
        return if (isPortraitMode(lesson)) {
            width
        } else {
            // Height scales the width: square for 0, 1, 3 or 4 students, 3:4 for 2 (width 400
            // gives 300), and 9/16 for 5 or more (width 400 gives 225).
            when (studentCount) {
                0, 1 -> width
                2 -> width * 3 / 4
                3, 4 -> width
                else -> width * 9 / 16
            }
        }
    }
    /**
     * 获取老师view宽度
     */
    fun getTeacherUserViewWidth(context: Context, lesson: Lesson, studentCount: Int): Int {
        return if (isPortraitMode(lesson)) {
            ClassroomScreenUtils.videoScaleInPortraitMode
        } else {
            // The base length c is read from getMaterialContentHeight, with the flag set when
            // there are two or more students.
            var contentWidth = ClassroomScreenUtils.getMaterialContentHeight(
                context,
                studentCount > 1
            )
            var spacing = ResourcesUtils.getDimension(context, ClassRoomActivity.CONTROL_SPACING_RES)
                .toInt()
            // Integer formulas on c and spacing s. With c = 600 and s = 10: 0, 1, 3 or 4 students
            // give (600 - 10) / 2 = 295, 2 give (1200 - 10) * 2 / 5 = 476, and 5 or more give
            // (4800 - 50) / 10 = 475.
            when (studentCount) {
                0, 1 -> (contentWidth - spacing) / 2
                2 -> (contentWidth * 2 - spacing) * 2 / 5
                3, 4 -> (contentWidth - spacing) / 2
                else -> (contentWidth * 8 - spacing * 5) / 10
            }
        }
    }

    /**
     * 初始化学生群view
     */
    fun initStudentUserViews(
        context: Context,
        lesson: Lesson,
        createUserViewByUser: (user: MemberInfo) -> ClassRoomUserView
    ) {
        val studentCount = lesson.studentCount
        var columnCount = getStudentUserViewColumnCount(studentCount)
        var spacing = ResourcesUtils.getDimension(
            context,
            ClassRoomActivity.CONTROL_SPACING_RES
        )
            .toInt()
        val width = getStudentUserViewWidth(context, lesson, studentCount)
        val height = getStudentUserViewHeight(lesson, width)
        // In landscape the grid starts one teacher height plus a gap down from the top; in
        // portrait it starts at the top but is shifted right by one portrait tile plus its margin.
        var marginTop = if (isPortraitMode(lesson)) {
            0
        } else {
            getTeacherUserViewHeight(
                lesson,
                getTeacherUserViewWidth(context, lesson, studentCount),
                studentCount
            ) + spacing
        }
        var marginLeft = if (isPortraitMode(lesson)) {
            ClassroomScreenUtils.videoScaleInPortraitMode +
                    ClassroomScreenUtils.portraitModeVideoMargin
        } else {
            0
        }
        // 当前登录用户排在最前面
        var students = ArrayList<Long?>()
        // The id equal to the logged-in uid is inserted at index 0, and the others keep their
        // order, so the current user's tile comes first in the grid.
        for (i in 0 until studentCount) {
            var student = lesson.studentIds.get(i)
            var userId = AccountImpl.getImpl().uid
            if (student == null || student != userId) {
                students.add(student)
            } else {
                students.add(0, student)
            }
        }
        for (i in 0 until studentCount) {
            val uid = students[i]!!
            val user = lesson.getUser(uid)
            // An unresolved user is skipped, and the margin advance at the loop's end is skipped
            // with it.
            user ?: continue
            val userView = createUserViewByUser(user)
            userView.setClassMode(
                BaseApp.isParentBuild() && lesson.isSingleClass,
                lesson.isTrial
            )
            // Stars show only in single classes, and on the current user's own tile only in the
            // parent build.
            userView.setShowStarViewForStudentView(
                canSendStar(lesson) &&
                        (uid != AccountImpl.getImpl().uid || BaseApp.isParentBuild())
            )

            val params = FrameLayout.LayoutParams(width, height)
            params.topMargin = marginTop
            params.leftMargin = marginLeft
            // START and TOP use different bits, so their sum equals their bitwise OR.
            params.gravity = Gravity.START + Gravity.TOP
            userView.layoutParams = params
            if (isBigCorner(studentCount)) {
                userView.setCornerStyle(
                    10,
                    ResourcesUtils.getDrawable(context, R.drawable.bg_user_view_corner_large)
                )
            } else {
                userView.setCornerStyle(5, ResourcesUtils.getDrawable(context, R.drawable.bg_user_view_corner_small))
            }

            // After every columnCount-th tile the row moves down by height plus spacing and left
            // resets to 0; otherwise left moves on by one tile plus a gap. With 5 students and 3
            // columns, tiles 0–2 sit at left 0, w+s and 2(w+s), and tile 3 starts a new row at
            // left 0.
            if ((i + 1) % columnCount == 0) {
                marginTop += height + spacing
                marginLeft = 0
            } else {
                marginLeft += width + spacing
            }
        }
    }

    /**
     * 初始化老师view
     */
    fun initTeacherUserView(
        context: Context,
        lesson: Lesson,
        createUserViewByUser: (user: MemberInfo) -> ClassRoomUserView
    ) {
        val studentCount = lesson.studentCount
        val width = getTeacherUserViewWidth(context, lesson, studentCount)
        val height = getTeacherUserViewHeight(lesson, width, studentCount)
        val teacher = lesson.teacher ?: return
        val teacherUserView = createUserViewByUser(teacher)
        // Only the size is set; unlike student tiles, no margins or gravity are given.
        teacherUserView.layoutParams = FrameLayout.LayoutParams(width, height)
        teacherUserView.setClassMode(false, false)
        teacherUserView.setCornerStyle(10, ResourcesUtils.getDrawable(context, R.drawable.bg_user_view_corner_large))
    }

    /**
     * 根据摄像头宽高设置视频尺寸
     */
    fun setMeVideoScale(context: Context,
        userView: ClassRoomUserView,
        lesson: Lesson,
        cameraWidth: Int,
        cameraHeight: Int
    ) {
        var videoWidthTemp: Int
        var videoHeightTemp: Int
        // The base tile is the teacher tile in the parent build and the student tile otherwise.
        // Both camera dimensions must be non-zero, since each one is used as a divisor.
        if (isPortraitMode(lesson)) {
            if (BaseApp.isParentBuild()) {
                videoWidthTemp =
                    getTeacherUserViewWidth(context, lesson, lesson.studentCount)
                videoHeightTemp =
                    getTeacherUserViewHeight(lesson, videoWidthTemp, lesson.studentCount)
            } else {
                videoWidthTemp =
                    getStudentUserViewWidth(context, lesson, lesson.studentCount)
                videoHeightTemp = getStudentUserViewHeight(lesson, videoWidthTemp)
            }
            if (cameraWidth > cameraHeight) {
                videoWidthTemp = cameraWidth * videoHeightTemp / cameraHeight
            } else {
                videoHeightTemp = cameraHeight * videoWidthTemp / cameraWidth
            }
        } else {
            if (BaseApp.isParentBuild()) {
                videoWidthTemp =
                    getTeacherUserViewWidth(context, lesson, lesson.studentCount)
                videoHeightTemp =
                    getTeacherUserViewHeight(lesson, videoWidthTemp, lesson.studentCount)
            } else {
                videoWidthTemp =
                    getStudentUserViewWidth(context, lesson, lesson.studentCount)
                videoHeightTemp = getStudentUserViewHeight(lesson, videoWidthTemp)
            }
            // Compares aspect ratios by cross-multiplying. A camera wider than the tile keeps the
            // tile height and widens the video; otherwise the width is kept, so the video covers
            // the tile. For example, a 200×200 tile and a 640×480 camera give 128000 > 96000, so
            // the width becomes 640 × 200 / 480 = 266.
            if (cameraWidth * videoHeightTemp > cameraHeight * videoWidthTemp) {
                videoWidthTemp = cameraWidth * videoHeightTemp / cameraHeight
            } else {
                videoHeightTemp = cameraHeight * videoWidthTemp / cameraWidth
            }
        }
        userView.setVideoSize(videoWidthTemp, videoHeightTemp)
    }

    /**
     * 是否使用竖屏模式
     */
    fun isPortraitMode(lesson: Lesson?): Boolean {
        // The parent build is always portrait; otherwise only a non-null single-class lesson with
        // at most one student is portrait.
        if (BaseApp.isParentBuild()) return true
        return if (lesson == null) {
            false
        } else if (lesson.studentCount <= 1) {
            lesson.isSingleClass
        } else {
            false
        }
    }

    /**
     * 设置用户view容器
     */
    fun setUserViewContainer(
        context: Context,
        lesson: Lesson,
        userViewContainer: ViewGroup,
        rlMaterialContent: ViewGroup
    ) {
        if (isPortraitMode(lesson)) {
            // The cast requires the container's params to be RelativeLayout.LayoutParams, or it
            // throws ClassCastException.
            val params = userViewContainer.layoutParams
                    as RelativeLayout.LayoutParams
            params.height = ClassroomScreenUtils.videoScaleInPortraitMode
            params.leftMargin = ClassroomScreenUtils.portraitModeVideoMargin
            params.rightMargin = ClassroomScreenUtils.portraitModeVideoMargin
            userViewContainer.layoutParams = params
        } else {
            val params = userViewContainer.layoutParams
                    as RelativeLayout.LayoutParams
            params.width = getTeacherUserViewWidth(context, lesson, lesson.studentCount)
            // With fewer than 2 students, the material area gets the content width and height
            // computed with the flag false and is centred, and the container gets a left margin
            // from dimens.
            if (lesson.studentCount < 2) {
                val contentParams = RelativeLayout.LayoutParams(
                    ClassroomScreenUtils.getMaterialContentWidth(
                        context,
                        lesson.studentCount > 1
                    ), ClassroomScreenUtils.getMaterialContentHeight(
                        context,
                        lesson.studentCount > 1
                    )
                )
                contentParams.addRule(RelativeLayout.CENTER_IN_PARENT)
                rlMaterialContent.layoutParams = contentParams
                params.leftMargin =
                    ResourcesUtils.getDimension(context, R.dimen.user_view_container_margin_left).toInt()
            }
            userViewContainer.layoutParams = params
        }
    }

    /**
     * 能否送星
     */
    private fun canSendStar(lesson: Lesson): Boolean {
        return lesson.isSingleClass
    }
}
