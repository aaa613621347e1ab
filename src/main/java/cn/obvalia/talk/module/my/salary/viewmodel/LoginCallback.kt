/*
 * Routes a finished login request to one callback: success gets the "redirect" value inside "ent",
 * and failed gets the result's error message.
 */
package cn.obvalia.talk.module.my.salary.viewmodel

import com.obvalia.network.NetworkTask

internal class LoginCallback(val success: (String) -> Unit, val failed: (String) -> Unit) : NetworkTask.OnTaskFinishListener {
    override fun onTaskFinish(task: NetworkTask) {
        if (task.result.success) {
            // If "ent" is absent, neither callback runs.
            task.result.data.optJSONObject("ent")?.also {
                val redirect = it.optString("redirect")
                success(redirect)
            }
        } else {
            failed(task.result.errorMessage())
        }
    }

}
