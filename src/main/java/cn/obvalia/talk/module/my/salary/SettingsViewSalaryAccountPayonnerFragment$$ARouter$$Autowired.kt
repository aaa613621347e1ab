/*
 * Copies the "username" and "account" route arguments of a
 * SettingsViewSalaryAccountPayonnerFragment into its fields, falling back to an empty string when
 * a key is absent.
 */
package cn.obvalia.talk.module.my.salary

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

public class `SettingsViewSalaryAccountPayonnerFragment$$ARouter$$Autowired` : ISyringe {
  private var serializationService: SerializationService? = null

  override fun inject(`object`: Any) {
    serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
    val target = `object` as SettingsViewSalaryAccountPayonnerFragment
    // Throws if the fragment has no arguments bundle, because arguments is forced non-null here.
    target.userName = target.arguments!!.getString("username") ?: ""
    target.account = target.arguments!!.getString("account") ?: ""
  }
}
