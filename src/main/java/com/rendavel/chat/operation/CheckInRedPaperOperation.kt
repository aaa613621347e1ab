/*
 * Sends a lucky-bag id to the grab-open endpoint and hands the optional listener either a
 * CheckInRedPaper parsed from ent.info or the reply's error message.
 */
package com.rendavel.chat.operation

import android.content.Context
import com.rendavel.chat.model.CheckInRedPaper
import com.obvalia.talk.baseservice.query.HttpTaskBuilder

object CheckInRedPaperOperation {
    interface OnOpenRedPaper {
        fun onOpenRedPaper(checkInRedPaper: CheckInRedPaper)

        fun onOpenRedPaperFailed(msg: String?)
    }

    fun openRedPaper(context: Context?, redPaperId: Long, onOpenRedPaper: OnOpenRedPaper?) {
        HttpTaskBuilder("/trade/luckybag/grab/open")
            .addParam("id", redPaperId)
            .setLifecycleOwner(HttpTaskBuilder.getLifecycleOwner(context))
            .setListener {
                // The reply is treated as nullable, so a null reply takes the failure branch with
                // a null message.
                if (it?.result?.success == true) {
                    // parse receives null when ent or info is absent, because the optJSONObject
                    // chain short-circuits.
                    onOpenRedPaper?.onOpenRedPaper(
                        CheckInRedPaper().parse(
                            it.result.data?.optJSONObject("ent")?.optJSONObject("info")
                        )
                    )
                } else {
                    onOpenRedPaper?.onOpenRedPaperFailed(it?.result?.errorMsg())
                }
            }
            .execute()
    }
}
