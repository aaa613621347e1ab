/*
 * Waits for the account to finish initializing during delayed startup, then refreshes the user's
 * news list, but only in parent builds; pre-initialization does nothing.
 */
package cn.obvalia.moments

import android.content.Context

import cn.obvalia.moments.model.PodcastByUidList

import com.sydalin.autoinit.interfaces.IAutoInitializer
import com.obvalia.baselogic.base.AccountHelper
import com.obvalia.baselogic.base.BaseApp

class MomentsInitializer : IAutoInitializer {
    override fun preInitialize(context: Context) {

    }

    override fun delayInitialize(context: Context) {
        AccountHelper.getAccount().addOnInitListener {
            if (BaseApp.isParentBuild()) {
                PodcastByUidList.getMyNewsList().refresh()
            }
        }
    }
}
