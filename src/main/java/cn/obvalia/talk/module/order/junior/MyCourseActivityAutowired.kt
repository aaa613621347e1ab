/*
 * Sets MyCourseActivity.canBackPress from the intent's can_back_press boolean extra and keeps the
 * field's current value when the extra is absent. A target that is not a MyCourseActivity makes
 * the cast throw.
 */
package cn.obvalia.talk.module.order.junior

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

open class MyCourseActivityAutowired : ISyringe {
  private var serializationService: SerializationService? = null

  override fun inject(target: Any?) {
    serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
    val substitute = target as MyCourseActivity
    substitute.canBackPress = substitute.intent.getBooleanExtra("can_back_press", substitute.canBackPress)
  }
}
