/*
 * Click handler that opens the profile of the moment's member through the ProfileService found at
 * an ARouter path. It does nothing when member info is null.
 */
package cn.obvalia.moments.compose.view

import android.content.Context
import cn.obvalia.moments.model.Podcast
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.baselogic.service.ProfileService

class OpenProfileAction(private val moment: Podcast, private val context: Context) : () -> Unit {
    override fun invoke() {
        moment.memberInfo()?.let {
            (ARouter.getInstance().build("/app_common/service/profile").navigation() as ProfileService)
                .openProfile(context, it)
        }
    }

}
