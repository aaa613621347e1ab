/*
 * Click handler that asks FollowManager to toggle the follow state of the moment's member and
 * hands the outcome to a FollowResultListener.
 */
package cn.obvalia.moments.compose.view

import android.content.Context
import cn.obvalia.moments.model.Podcast
import com.rendavel.profile.domain.FollowManager

class FollowAction(private val moment: Podcast, private val context: Context) : () -> Unit {
    override fun invoke() {
        // With no member info there is no uid, so the click does nothing.
        moment.memberInfo()?.let {
            FollowManager
                .getInstance()
                .toggleFollow(context, it.uid(), FollowResultListener(moment))
        }
    }
}
