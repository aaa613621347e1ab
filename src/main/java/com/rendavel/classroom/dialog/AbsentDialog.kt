/*
 * Builds a non-cancellable notice dialog whose title, content and buttons all come from a Param.
 * The init block configures a NormDialogueDialog.Builder from the Param's JSON, and show later
 * builds it, so show must follow construction. Each configured button opens its own route, may
 * invoke the caller's callback, and then dismisses the dialog.
 */
package com.rendavel.classroom.dialog

import android.app.Activity
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.talk.baseui.dialog.NormDialogueDialog

class AbsentDialog(
    activity: Activity,
    param: Param,
    isKidsAbsentResult: () -> Unit
) {

    /**
     * Assigned in init, so show never finds it null.
     */
    private var builder: NormDialogueDialog.Builder? = null

    init {

        // Missing title or content fall back to empty strings, and the dialog cannot be closed by
        // back or by an outside tap, so only a button can dismiss it.
        builder = NormDialogueDialog.Builder(activity)
            .hideX()
            .setTitle(param.getStringOrNull("title") ?: "")
            .setContent(param.getStringOrNull("content") ?: "")
            .setCancelAble(false)
            .setCancelAbleOutside(false)
        // The "btns" array drives the buttons; when it is missing, empty, or longer than two
        // entries, no button text or listener is set here.
        val btns = param.toJSONObject().optJSONArray("btns")
        if (btns != null && btns.length() > 0) {
            when {
                // With one entry, the cancel button is hidden and that entry becomes the normal
                // button.
                btns.length() == 1 -> {
                    val btn = btns.optJSONObject(0)
                    // The !! throws if entry 0 is not a JSON object.
                    builder?.hideCancelButton()?.setNormalContent(btn!!.optString("title"))
                        ?.setNormalListener { dialog ->
                            RouterConstants.openUrl(activity, btn.optString("route") ?: "")
                            // The callback runs only when the Param's isKidsAbsent flag is true,
                            // after the route has been opened.
                            if (param.getBoolean("isKidsAbsent")) {
                                isKidsAbsentResult.invoke()
                            }
                            dialog.dismiss(true)
                        }
                }
                // With two entries, the first becomes the cancel button and the second becomes the
                // normal button; both listeners open their route, check the same flag and dismiss.
                btns.length() == 2 -> {
                    val btn = btns.optJSONObject(0)
                    val btnSec = btns.optJSONObject(1)
                    builder?.setCancelContent(btn!!.optString("title"))?.setCancelListener { dialog ->
                        RouterConstants.openUrl(activity, btn.optString("route") ?: "")
                        if (param.getBoolean("isKidsAbsent")) {
                            isKidsAbsentResult.invoke()
                        }
                        dialog.dismiss(true)
                    }?.setNormalContent(btnSec!!.optString("title"))
                        ?.setNormalListener { dialog ->
                            RouterConstants.openUrl(activity, btnSec.optString("route") ?: "")
                            if (param.getBoolean("isKidsAbsent")) {
                                isKidsAbsentResult.invoke()
                            }
                            dialog.dismiss(true)
                        }
                }
            }
        }
    }


    fun show() {
        builder?.build()
    }
}
