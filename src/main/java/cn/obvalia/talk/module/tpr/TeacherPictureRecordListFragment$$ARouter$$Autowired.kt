/*
 * When ARouter injects the fragment, this copies the "tpr_status" int from its arguments into
 * tprStatus. The fragment must have an arguments bundle, or the !! throws. A missing key gives 0.
 */
package cn.obvalia.talk.module.tpr

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `TeacherPictureRecordListFragment$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as TeacherPictureRecordListFragment
        substitute.tprStatus = substitute.arguments!!.getInt("tpr_status")
    }
}
