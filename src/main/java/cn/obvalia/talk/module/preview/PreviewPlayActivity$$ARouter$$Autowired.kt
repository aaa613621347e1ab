/*
 * Copies the preview_id extra from the launching intent into the activity's mPreviewId when the
 * router injects it, after fetching the router's serialization service.
 */
package cn.obvalia.talk.module.preview

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `PreviewPlayActivity$$ARouter$$Autowired`: ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)

        val substitute = target as PreviewPlayActivity
        // If the extra is absent, the field keeps its current value, 0 by default.
        substitute.mPreviewId = substitute.intent.getLongExtra("preview_id", substitute.mPreviewId)
    }

}
