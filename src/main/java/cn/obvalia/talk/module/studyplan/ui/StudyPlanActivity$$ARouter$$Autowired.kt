/*
 * Copies intent extras into a StudyPlanActivity's routed fields when ARouter injects it.
 */
package cn.obvalia.talk.module.studyplan.ui

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

import core.common.kit.data.profile.RatingOwner

public open class `StudyPlanActivity$$ARouter$$Autowired`() : ISyringe {

  private var serializationService: SerializationService? = null

  public override fun inject(target: Any) {
    serializationService = ARouter.getInstance()
        .navigation(SerializationService::class.java)
    // Any target that is not a StudyPlanActivity makes this cast throw a ClassCastException.
    val substitute = target as StudyPlanActivity
    substitute.servicerProfile =
        substitute.intent.getSerializableExtra("servicerProfile") as RatingOwner?
    substitute.id = substitute.intent.getLongExtra("id", substitute.id)
    substitute.source = substitute.intent.getIntExtra("source", substitute.source)
  }
}
