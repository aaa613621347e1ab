/*
 * Network callback that writes a parsed ForbiddenTips into the given LiveData on success, or null
 * on a failed request. It leaves the LiveData untouched when the task carries no result.
 */
package cn.obvalia.talk.module.studyplan.viewmodel

import android.arch.lifecycle.MutableLiveData
import cn.obvalia.talk.module.studyplan.model.ForbiddenTips
import com.obvalia.network.NetworkTask

internal class ForbiddenTipsCallback(private val data: MutableLiveData<ForbiddenTips>)
    : NetworkTask.OnTaskFinishListener {
    override fun onTaskFinish(networkTask: NetworkTask) {
        val result = networkTask.result
        if (result != null) {
            if (result.success) {
                data.value = ForbiddenTips.parse(result.data)
            } else {
                data.value = null
            }
        }
    }
}
