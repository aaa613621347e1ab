/*
 * Receives the outcome of a follow toggle. A failure shows the error as a short toast, and a
 * success stores the new follow state on the moment.
 */
package cn.obvalia.moments.compose.view

import cn.obvalia.moments.model.Podcast
import com.rendavel.profile.domain.FollowManager
import com.obvalia.talk.baseui.toast.RendavelToastUtils

class FollowResultListener(private val moment: Podcast) :
    FollowManager.OnFollowResultListener {
    override fun onActionFailure(id: Long, isFollow: Boolean, error: String) {
        RendavelToastUtils.showLENGTH_SHORT(error)
    }

    override fun onActionSuccess(id: Long, isFollow: Boolean) {
        // This stores the state the toggle reports rather than flipping the old value.
        moment.setFollowed(isFollow)
    }
}
