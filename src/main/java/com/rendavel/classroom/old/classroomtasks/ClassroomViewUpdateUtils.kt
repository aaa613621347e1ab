/*
 * Updates classroom views from lesson and session data: the bottom decoration image, the title
 * with elapsed time or a countdown to start, and a whiteboard picture. Layout choices follow
 * ClassroomUserViewUtils.isPortraitMode. For the picture, the local file is compressed and
 * uploaded behind a progress HUD. On success the returned image is shown, and a URL-change draw
 * state is recorded through WhiteBoardManager.
 */
package com.rendavel.classroom.old.classroomtasks

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import cn.cydevex.ui.widget.XCProgressHUD
import cn.weldalor.im.picture.PictureMessageContent
import cn.weldalor.im.picture.PictureMessageTask
import com.rendavel.classroom.R
import com.rendavel.classroom.old.manager.ClassRoom
import com.rendavel.classroom.old.manager.WhiteBoardManager
import com.rendavel.classroom.old.model.Lesson
import com.rendavel.classroom.old.whiteboard.WhiteBoardDrawStateControlLoop
import com.rendavel.classroom.old.widgets.ClassRoomWhiteBoardControllerView
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.baselogic.utils.DeviceUtils
import com.obvalia.baselogic.whiteboard.model.InnerContent
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.talk.baseservice.picture.Picture
import com.obvalia.talk.baseui.toast.RendavelToastUtils
import com.obvalia.utils.AndroidPlatformUtil
import com.obvalia.utils.bitmap.BitmapUtil
import com.obvalia.utils.storage.AppStoragePaths
import java.io.File
import kotlin.math.abs

/**
 * 更新界面的工具
 *
 */
object ClassroomViewUpdateUtils {

    /**
     * 初始化底部配图
     */
    fun initBottomThings(context: Activity, lesson: Lesson, imgBottomThings: ImageView) {
        // Portrait uses the portrait artwork and the portrait available width; landscape uses the
        // landscape artwork and the screen width plus the action bar and navigation bar heights.
        var drawable: Drawable?
        val width: Int = if (ClassroomUserViewUtils.isPortraitMode(lesson)) {
            drawable = BitmapUtil.loadDrawable(context,
                R.drawable.classroom_bottom_things_portrait
            )
            ClassroomScreenUtils.portraitModeAvailableWidth(context)
        } else {
            drawable = BitmapUtil.loadDrawable(context,
                R.drawable.classroom_bottom_things_landscape
            )
            DeviceUtils.getActionBarHeight(context) +
                    AndroidPlatformUtil.getNavigationBarHeight(context) +
                    AndroidPlatformUtil.getScreenWidth(context)
        }
        if (drawable == null) {
            return
        }

        // Height keeps the drawable's aspect ratio; for example, width 1080 with a 540×100
        // drawable gives 1080 × 100 / 540 = 200.
        val height = width * drawable.intrinsicHeight / drawable.intrinsicWidth
        val params = RelativeLayout.LayoutParams(width, height)
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        imgBottomThings.layoutParams = params
        imgBottomThings.setImageDrawable(drawable)
    }

    /**
     * 更新右上方信息
     */
    fun updateTitle(
        context: Context,
        lesson: Lesson,
        classroom: ClassRoom,
        tvTime: TextView?,
        tvTitle: TextView
    ) {
        val defCourseName = lesson.course.title
        val lessonName = lesson.title
        // Positive once the start time has passed; zero or negative values take the countdown
        // branch.
        val classDuration = System.currentTimeMillis() - lesson.startTimeLocalMs
        var timeStr: String
        if (classDuration > 0) {
            // The parent build shows classroom.getTotalElapse() divided by 60. Otherwise minutes
            // and seconds come from the clock difference, and minutes don't wrap at 60, so
            // 4,325,000 ms gives 72 and 5.
            timeStr = if (BaseApp.isParentBuild()) {
                context.getString(R.string.classroom_elapsed_minutes, classroom.getTotalElapse() / 60)
            } else {
                context.getString(
                    R.string.classroom_elapsed_time, classDuration / (60 * 1000), (classDuration / 1000) % 60
                )
            }
        } else {
            var classDurationPositive = abs(classDuration)
            // Under a day the countdown reads H : MM : SS, with the hour left out when it is zero;
            // for example, 3,725,000 ms gives "1 : 02 : 05".
            timeStr = if (classDurationPositive < 86400000L) {
                var hour = classDurationPositive / (60 * 60 * 1000L)
                var minute = classDurationPositive / (60 * 1000) % 60
                var second = (classDurationPositive / 1000) % 60
                timeStr = ""
                if (hour > 0) {
                    timeStr = timeStr + String.format("%d : ", hour)
                }
                timeStr = if (minute > 9) {
                    timeStr + String.format("%d : ", minute)
                } else {
                    timeStr + String.format("0%d : ", minute)
                }
                timeStr = if (second > 9) {
                    timeStr + String.format("%d", second)
                } else {
                    timeStr + String.format("0%d", second)
                }
                timeStr
            } else {
                // A day or more shows whole days only, with the plural unit from 2 up; 90,000,000
                // ms gives 1 with the singular unit.
                val day = (classDurationPositive / 86400000L).toInt()
                if (day > 1) {
                    day.toString() + context.getString(R.string.unit_days)
                } else {
                    day.toString() + context.getString(R.string.unit_day)
                }
            }
            timeStr = context.getString(R.string.classroom_start_countdown, timeStr)
        }
        // Portrait puts the time in tvTime, skipping it when tvTime is null; landscape appends it
        // in parentheses to the title. An empty lesson title falls back to the course title.
        if (ClassroomUserViewUtils.isPortraitMode(lesson)) {
            tvTitle.text =
                if (!TextUtils.isEmpty(lessonName)) {
                    lessonName
                } else {
                    defCourseName
                }
            tvTime?.text = timeStr
        } else {
            val html = String.format("%s (%s)", if (!TextUtils.isEmpty(lessonName)) {
                lessonName
            } else {
                defCourseName
            }, timeStr
            )
            tvTitle.text = html
        }
    }

    /**
     * 更新白板配图
     */
    fun updateWhiteBoardImage(
        activity: Activity,
        picture: Picture,
        vgWhiteBoard: ClassRoomWhiteBoardControllerView?,
        whiteBoardManager: WhiteBoardManager
    ) {
        val time = System.currentTimeMillis()
        // The compressed copy of picture.path goes to a file named by the current time in
        // milliseconds. If compression fails, the method returns before the HUD appears.
        val sourcePath = AppStoragePaths.savedFilesDir() + time
        val targetPath = picture.path
        val smallImg = File(sourcePath)
        if (!BitmapUtil.compress(File(targetPath), smallImg, BitmapUtil.DEFAULT_COMPRESS_SIZE)) {
            return
        }
        XCProgressHUD.show(activity)
        val pictureMessageContent = PictureMessageContent(sourcePath, sourcePath)
        PictureMessageTask.upload(
            pictureMessageContent.toJson().toString(),
            object : PictureMessageTask.OnUploadPicture {
                override fun onUploadSuccess(result: String) {
                    XCProgressHUD.dismiss(activity)
                    // From here on, picture is the parsed upload result, shadowing the parameter.
                    val picture = PictureMessageContent().parse(result)
                    vgWhiteBoard?.showImage(picture.url(), "")
                    UMAnalyticsHelper.reportEvent(
                        activity, "Mini_Classroom", "上传图片功能使用"
                    )

                    val innerContent = InnerContent.fromPhoto(picture.originalUrl(), picture.url())
                    whiteBoardManager.addDrawState(
                        false,
                        null,
                        null,
                        null,
                        innerContent,
                        whiteBoardManager.getCourseWare().lessonId,
                        WhiteBoardDrawStateControlLoop.WhiteBoardDrawStateToSend.DrawStateChangeType.kChangeUrl
                    )
                }

                // A failure only dismisses the HUD and shows the message as a long toast.
                override fun onUploadFailed(msg: String) {
                    XCProgressHUD.dismiss(activity)
                    RendavelToastUtils.showLENGTH_LONG(msg)
                }

            })
    }

}
