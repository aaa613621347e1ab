/*
 * Copies the route's intent extras into a StudyPlanEditActivity when ARouter injects it.
 * recommendationSchedule is parsed from a string extra by the SerializationService that ARouter
 * looks up. servicerProfile is read as a Serializable. id, source and installurl fall back to the
 * field's current value when their extra is absent.
 */
package cn.obvalia.talk.module.studyplan.ui

import android.util.Log

import cn.obvalia.talk.module.studyplan.model.RecommendationSchedule

import com.alibaba.android.arouter.facade.model.TypeWrapper
import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import com.talkcore.ui.data.profile.RatingOwner

class `StudyPlanEditActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(`object`: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = `object` as StudyPlanEditActivity
        // Without a SerializationService, recommendationSchedule keeps its previous value and only
        // an error is logged; the remaining extras are still read.
        if (null != serializationService) {
            substitute.recommendationSchedule =
                serializationService!!
                    .parseObject(
                        substitute.intent.getStringExtra("recommendationSchedule"),
                        object : TypeWrapper<RecommendationSchedule>() {}.type
                    )
        } else {
            Log.e(
                "ARouter::",
                "You want automatic inject the field 'recommendationSchedule' in class 'StudyPlanEditActivity' , then you should implement 'SerializationService' to support object auto inject!"
            )
        }
        substitute.servicerProfile =
            substitute.intent.getSerializableExtra("servicerProfile") as RatingOwner?
        substitute.id = substitute.intent.getLongExtra("id", substitute.id)
        substitute.source = substitute.intent.getIntExtra("source", substitute.source)
        // getStringExtra returns null for a missing key, so the elvis keeps the non-null empty
        // default.
        substitute.installurl = substitute.intent.getStringExtra("installurl") ?: substitute.installurl
    }
}
