/*
 * Splits a finished task between two lambdas. On success it passes checkfreetalktext and
 * havefreetalk, with the opt defaults for missing keys; any other result calls failed.
 */
package cn.obvalia.talk.module.trade.course

import com.obvalia.network.NetworkTask
import com.obvalia.network.NetworkTask.OnTaskFinishListener

internal class FreeTalkCheckCallback(
    private val success: (String, Boolean) -> Unit,
    private val failed: () -> Unit
) : OnTaskFinishListener {
    override fun onTaskFinish(task: NetworkTask) {
        if (task.m_result.success) {
            success(task.m_result._data.optString("checkfreetalktext"), task.m_result._data.optBoolean("havefreetalk"))
        } else {
            failed()
        }
    }
}
