/*
 * Exposes a teacher's video intro review status as a routed service. It fetches the intro through
 * VideoIntroOperation and folds both of that operation's callbacks into one lambda, which receives
 * a success flag and the status's integer value.
 */
package com.obvalia.teacher.settings.service

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.alibaba.android.arouter.facade.annotation.Route
import com.obvalia.talk.baseservice.service.TeacherVideoStatusService
import com.obvalia.teacher.settings.video.model.VideoIntro
import com.obvalia.teacher.settings.video.operation.VideoIntroOperation

@Route(path = "/teacher_setting/service/video/intro", name = "老师视频介绍审核状态")
class TeacherVideoStatusServiceImpl: TeacherVideoStatusService {

    override fun init(context: Context?) {}

    override fun getTeacherVideoStatus(
        lifecycleOwner: LifecycleOwner?,
        teacherId: Long,
        result: (success: Boolean, status: Int) -> Unit
    ) {
        VideoIntroOperation.videoIntroGet(lifecycleOwner, teacherId, object :
            VideoIntroOperation.OnVideoIntroGet {
            override fun onVideoIntroGet(videoIntro: VideoIntro?) {
                // A successful fetch with no intro record gives -1. That keeps it apart from
                // Padding 0, Approved 1 and Failed 2.
                result(true, videoIntro?.status?.mValue?:-1)
            }

            override fun onVideoIntroGetFailed(message: String?) {
                // This 0 carries no meaning but equals Padding's value, so callers must check the
                // success flag before reading the status.
                result(false, 0)
            }
        })
    }
}
