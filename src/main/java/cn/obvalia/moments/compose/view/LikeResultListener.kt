/*
 * Receives the outcome of a like request and updates the moment's liked flag and like count, or
 * shows a toast on failure.
 */
package cn.obvalia.moments.compose.view

import cn.obvalia.moments.model.Podcast
import cn.obvalia.moments.operation.PodcastOperation
import com.obvalia.talk.baseui.toast.RendavelToastUtils

class LikeResultListener(private val moment: Podcast) :
    PodcastOperation.OnSetMomentLike {
    override fun onSetMomentLikeFailed(msg: String?) {
        RendavelToastUtils.showLENGTH_SHORT(msg)
    }

    override fun onSetMomentLikeSuccess(success: Boolean) {
        // The success flag doubles as the new liked state: true marks the moment liked and adds
        // one to its count, while false unmarks it and subtracts one.
        moment.setIsLike(success)

        if (success) {
            moment.likeCountIncrease()
        } else {
            moment.likeCountDecrease()
        }
    }
}
