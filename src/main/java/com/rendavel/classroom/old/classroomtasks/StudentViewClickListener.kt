/*
 * Handles a tap on a classroom user tile by offering actions for that user or showing details
 * about them. When BaseApp.isParentBuild() is true, onClick fills an XCEditSheet with items. Which
 * items appear depends on whether the tile is the teacher's, whether the user is online, the
 * lesson type and how close the lesson start is. Otherwise, tapping another user's tile fetches
 * shared-lesson info and shows TogetherInfoDialog, while tapping your own tile may offer a camera
 * toggle. Each item carries an integer tag, and the sheet's callback maps that tag back to a
 * ClassRoom call or to one of the two callbacks passed into the constructor.
 */
package com.rendavel.classroom.old.classroomtasks

import android.app.Activity
import android.text.TextUtils
import android.view.View

import cn.cydevex.ui.widget.XCEditSheet
import cn.weldalor.im.chat.ChatManager

import com.rendavel.classroom.R
import com.rendavel.classroom.old.manager.ClassRoom
import com.rendavel.classroom.old.model.Lesson
import com.rendavel.classroom.old.widgets.ClassRoomUserView
import com.rendavel.classroom.old.dialog.TogetherInfoDialog
import com.rendavel.profile.domain.FollowManager
import com.obvalia.account.AccountImpl
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.course.operation.CourseOperation
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.talk.baseui.toast.RendavelToastUtils

import java.util.Locale

/**
 * userLevelMap is keyed by uid, and its value is appended in parentheses to the sheet title. The
 * two function parameters let the owner apply video changes and start a countdown without this
 * class touching that state.
 */
class StudentViewClickListener(
    val context: Activity,
    private val classroom: ClassRoom,
    private val lesson: Lesson,
    private val userLevelMap: HashMap<Long, String>,
    private val openCameraCountDown: () -> Unit,
    private val setMeVideoStatus: (targetUid: Long, isShow: Boolean, forbidden: Boolean) -> Unit
) :
    View.OnClickListener {

    /**
     * These tags are the ids given to each XCEditSheet.Item and returned to the selection
     * callback, so they must stay distinct for the when dispatch to pick the right action.
     */
    companion object {
        private const val K_TAG_SEND_STAR = 1
        private const val K_TAG_OPEN_AUDIO = 2
        private const val K_TAG_CLOSE_AUDIO = 3
        private const val K_TAG_CLOSE_PEN = 4
        private const val K_TAG_OPEN_PEN = 5
        private const val K_TAG_OPEN_ME_CAMERA = 6
        private const val K_TAG_CLOSE_ME_CAMERA = 7
        private const val K_TAG_SWITCH_CAMERA = 8
        private const val K_TAG_ASK_STUDENT_TO_COME = 9
        private const val K_TAG_CLOSE_ME_CAMERA_AND_VOICE = 10
        private const val K_TAG_OPEN_ME_CAMERA_AND_VOICE = 11
    }

    private fun canSendStar(lesson: Lesson): Boolean {
        return lesson.isSingleClass()
    }

    override fun onClick(v: View) {
        // The cast throws if this listener is attached to any view other than ClassRoomUserView.
        val studentView = v as ClassRoomUserView
        val studentUser = studentView.user
        val uid = studentUser.uid

        if (BaseApp.isParentBuild()) {
            val items = ArrayList<XCEditSheet.Item>()

            // The branches are exclusive: an offline student gets only the remind option, an
            // online student gets star and pen options, and a teacher tile gets the camera and
            // audio options or the timed options.
            if (!studentView.isTeacher && !classroom.isUserOnline(uid)) {
                items.add(
                    XCEditSheet.Item(
                        K_TAG_ASK_STUDENT_TO_COME,
                        context.getString(R.string.classroom_remind_student)
                    )
                )
            } else if (!studentView.isTeacher) {
                if (canSendStar(lesson)) {
                    items.add(
                        XCEditSheet.Item(
                            K_TAG_SEND_STAR,
                            context.getString(R.string.classroom_send_star)
                        )
                    )
                }
                // Exactly one of open pen or close pen is offered, based on the pen's current
                // state for this uid.
                if (classroom.isPenClosed(uid)) {
                    items.add(
                        XCEditSheet.Item(
                            K_TAG_OPEN_PEN,
                            context.getString(R.string.classroom_open_pen)
                        )
                    )
                } else {
                    items.add(
                        XCEditSheet.Item(
                            K_TAG_CLOSE_PEN,
                            context.getString(R.string.classroom_close_pen)
                        )
                    )
                }
            } else if (!lesson.isSingleClass() && !lesson.isOfficialClass()) {
                // This branch runs for the teacher tile in a lesson that is neither single nor
                // official, and it adds a camera toggle, switch camera and an audio toggle.
                if (classroom.isUserVideoShown(uid)) {
                    items.add(
                        XCEditSheet.Item(
                            K_TAG_CLOSE_ME_CAMERA,
                            context.getString(R.string.classroom_close_camera)
                        )
                    )
                } else {
                    items.add(
                        XCEditSheet.Item(
                            K_TAG_OPEN_ME_CAMERA,
                            context.getString(R.string.classroom_open_camera)
                        )
                    )
                }
                items.add(
                    XCEditSheet.Item(
                        K_TAG_SWITCH_CAMERA,
                        context.getString(R.string.classroom_switch_camera)
                    )
                )
                if (classroom.isAudioClosed(uid)) {
                    items.add(
                        XCEditSheet.Item(
                            K_TAG_OPEN_AUDIO,
                            context.getString(R.string.classroom_open_audio)
                        )
                    )
                } else {
                    items.add(
                        XCEditSheet.Item(
                            K_TAG_CLOSE_AUDIO,
                            context.getString(R.string.classroom_close_audio)
                        )
                    )
                }
            } else {
                // This branch runs for the teacher tile in a single or official lesson. For
                // example, with the start at T and now at T−10s, a shown video offers close; a
                // hidden video offers nothing, because 10s is under the 30s margin.
                val now = System.currentTimeMillis()

                if(now < lesson.startTimeLocalMs && classroom.isUserVideoShown(uid)) {
                    items.add(
                        XCEditSheet.Item(
                            K_TAG_CLOSE_ME_CAMERA_AND_VOICE,
                            context.getString(R.string.classroom_close_camera_and_voice)
                        )
                    )
                } else if ((now < lesson.startTimeLocalMs - 30000L) && !classroom.isUserVideoShown(uid)) {
                    // Reopening is only offered more than 30 seconds before the lesson starts
                    items.add(
                        XCEditSheet.Item(
                            K_TAG_OPEN_ME_CAMERA_AND_VOICE,
                            context.getString(R.string.classroom_open_camera_and_voice)
                        )
                    )
                }
            }

            // If no branch added anything, no sheet is shown. For example, a teacher tile in a
            // single lesson after the start leaves the list empty.
            if (items.isNotEmpty()) {
                // A student title is the display name, with the level appended only when the map
                // has a non-empty entry for that uid. A teacher tile gets an empty title.
                val title = if (!studentView.isTeacher) {
                    String.format(
                        Locale.getDefault(),
                        "%s%s",
                        studentUser.displayName(),
                        if (TextUtils.isEmpty(userLevelMap[uid])) "" else "(" + userLevelMap[uid] + ")"
                    )
                } else {
                    ""
                }
                XCEditSheet.show(
                    context, title, items
                ) { tag ->
                    when (tag) {
                        K_TAG_SEND_STAR -> classroom.addStar(uid)
                        K_TAG_OPEN_AUDIO -> classroom.muteUserAudio(uid, false)
                        K_TAG_CLOSE_AUDIO -> classroom.muteUserAudio(uid, true)
                        K_TAG_CLOSE_PEN -> classroom.setPaintBrush(uid, true)
                        K_TAG_OPEN_PEN -> classroom.setPaintBrush(uid, false)
                        K_TAG_SWITCH_CAMERA -> classroom.switchCamera()
                        K_TAG_OPEN_ME_CAMERA -> {
                            UMAnalyticsHelper.onEvent(
                                context, "Mini_Classroom", "摄像头开关点击"
                            )
                            // The manual camera items pass 0 and forbidden=false. The timed items
                            // further down pass the tapped uid and forbidden=true instead.
                            setMeVideoStatus(0, true, false)
                        }
                        K_TAG_CLOSE_ME_CAMERA -> {
                            UMAnalyticsHelper.onEvent(
                                context, "Mini_Classroom", "摄像头开关点击"
                            )
                            setMeVideoStatus(0, false, false)
                        }
                        K_TAG_ASK_STUDENT_TO_COME -> {
                            UMAnalyticsHelper.onEvent(
                                context, "Mini_Classroom", "点击提醒上课"
                            )
                            // The chat lookup uses safe calls, so a missing chat yields null. The
                            // == true check shows the toast only when sendText actually returned
                            // true.
                            if (ChatManager.instance().getChatWithChatInfo(
                                    ChatManager.instance().getChatInfoWithMember(studentUser)
                                )?.sendText(
                                    context.getString(R.string.classroom_remind_student_message), 1
                                ) == true
                            ) {
                                RendavelToastUtils.showLENGTH_LONG(R.string.classroom_remind_student_sent)
                            }
                        }
                        K_TAG_CLOSE_ME_CAMERA_AND_VOICE -> {
                            // The video is closed first, and then the owner's countdown is
                            // started.
                            setMeVideoStatus(uid, false, true)
                            openCameraCountDown()
                        }
                        K_TAG_OPEN_ME_CAMERA_AND_VOICE -> {
                            setMeVideoStatus(uid, true, true)
                        }
                    }
                }
            }
        } else {
            val items = ArrayList<XCEditSheet.Item>()
            // Tapping any tile except your own goes down the info path. In that path items stays
            // empty, so no sheet follows it.
            if (uid != AccountImpl.getImpl().uid) {
                if (studentView.isTeacher) {
                    UMAnalyticsHelper.onEvent(
                        context, "Mini_Classroom", "老师头像点击"
                    )
                } else {
                    UMAnalyticsHelper.onEvent(
                        context, "Mini_Classroom", "学生头像点击"
                    )
                }
                // The result arrives through a callback. The follow state and dialog are updated
                // only when the returned ownerId matches the tapped uid. A failure shows nothing.
                classroom.getTogetherInfo(
                    context,
                    lesson.lessonId,
                    uid,
                    object : CourseOperation.OnGetTogetherInfo {
                        override fun onGetTogetherInfo(
                            togetherCount: Int,
                            isFollowed: Boolean,
                            ownerId: Long
                        ) {
                            if (uid == ownerId) {
                                FollowManager.getInstance()
                                    .setFollowed(studentUser.uid, isFollowed)
                                TogetherInfoDialog.show(
                                    context,
                                    studentUser,
                                    togetherCount
                                )
                            }
                        }

                        override fun onGetTogetherInfoFailed(msg: String?) {
                        }
                    })
            } else {
                // On your own tile, the camera toggle is offered only in lessons that are neither
                // single nor official.
                if (!lesson.isSingleClass() && !lesson.isOfficialClass()) {
                    if (classroom.isUserVideoShown(uid)) {
                        items.add(
                            XCEditSheet.Item(
                                K_TAG_CLOSE_ME_CAMERA,
                                context.getString(R.string.classroom_close_camera)
                            )
                        )
                    } else {
                        items.add(
                            XCEditSheet.Item(
                                K_TAG_OPEN_ME_CAMERA,
                                context.getString(R.string.classroom_open_camera)
                            )
                        )
                    }
                }
            }

            // Items can be non-empty only on your own tile in such a lesson, because the
            // other-user branch never adds any.
            if (items.isNotEmpty()) {
                // This title has the same shape as the first sheet's student title, but it is
                // built by concatenation and is used even for a teacher tile.
                val title = if (TextUtils.isEmpty(userLevelMap[uid])) {
                    studentUser.displayName()
                } else {
                    studentUser.displayName() + "(" + userLevelMap[uid] + ")"
                }
                XCEditSheet.show(
                    context, title,
                    items
                ) { tag ->
                    UMAnalyticsHelper.onEvent(context, "Mini_Classroom", "摄像头开关点击")
                    when (tag) {
                        K_TAG_OPEN_ME_CAMERA -> setMeVideoStatus(0, true, false)
                        K_TAG_CLOSE_ME_CAMERA -> setMeVideoStatus(0, false, false)
                    }
                }
            }
        }
    }
}
