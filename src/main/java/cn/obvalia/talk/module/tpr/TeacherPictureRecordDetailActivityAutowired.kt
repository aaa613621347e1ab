/*
 * Copies the route's extras into the fields of a TeacherPictureRecordDetailActivity when inject is
 * called with that activity; the extra keys match the @Autowired names declared there.
 */
package cn.obvalia.talk.module.tpr

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `TeacherPictureRecordDetailActivity$$ARouter$$Autowired` : ISyringe {
  private var serializationService: SerializationService? = null

  override fun inject(target: Any) {
    serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
    var substitute = target as TeacherPictureRecordDetailActivity
    // Each read uses the field's current value as the default, so a missing long or int extra, or
    // a null string extra, leaves the field unchanged.
    substitute.taskId = substitute.intent.getLongExtra("taskid", substitute.taskId)
    substitute.courseWareId = substitute.intent.getLongExtra("cid", substitute.courseWareId)
    substitute.status = substitute.intent.getIntExtra("status", substitute.status)
    substitute.imageUrl = substitute.intent.getStringExtra("videopreface") ?: substitute.imageUrl
    substitute.videoUrl = substitute.intent.getStringExtra("video") ?: substitute.videoUrl
  }
}
