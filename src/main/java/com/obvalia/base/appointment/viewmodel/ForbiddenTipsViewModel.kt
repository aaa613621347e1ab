package com.obvalia.base.appointment.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.obvalia.base.appointment.module.ForbiddenTips
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel

/**
 * The forbidden-booking tips of the booking pages, asked for once per model; a failed request
 * publishes nothing, a reply that doesn't parse publishes null.
 */
class ForbiddenTipsViewModel : RendaVelViewModel() {
    private val tips = MutableLiveData<ForbiddenTips?>()
    private var requested = false

    fun forbiddenTips(): LiveData<ForbiddenTips?> {
        if (!requested) {
            requested = true
            HttpTaskBuilder("/kidapi/ugc/curriclum/compulsory/education/tips/get")
                .setLifecycleOwner(getLifeCycleOwner())
                .setListener {
                    val result = it.result ?: return@setListener
                    if (result.success) {
                        tips.value = ForbiddenTips.parse(result.data)
                    }
                }.execute()
        }
        return tips
    }
}
