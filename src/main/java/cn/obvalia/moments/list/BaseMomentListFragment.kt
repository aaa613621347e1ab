/*
 * Keeps a fragment's moment list in step with global events and follow changes. initViews
 * registers the fragment with the FollowManager singleton and onDestroyView unregisters it, so
 * subclasses that override either method must call super. Delete events remove an entry by its
 * Long id, and update events replace entries that share a Podcast's id. Any follow change only
 * asks the list to redraw, and nothing happens while mPodcastList is null.
 */
package cn.obvalia.moments.list

import androidx.annotation.CallSuper
import cn.obvalia.moments.model.BaseMomentList
import cn.obvalia.moments.model.Podcast
import cn.obvalia.moments.model.PodcastEventType
import com.rendavel.profile.domain.FollowManager
import com.obvalia.baselogic.fragment.BaseFragment
import com.obvalia.utils.Event
import androidx.databinding.ViewDataBinding

internal abstract class BaseMomentListFragment<T : ViewDataBinding> : BaseFragment<T>() , FollowManager.OnFollowChangedListener{
    /**
     * 直播list，用于直播列表刷新
     */
    protected var mPodcastList: BaseMomentList? = null

    @CallSuper
    override fun initViews() {
        FollowManager.getInstance().addListener(this)
    }

    @CallSuper
    override fun onDestroyView() {
        super.onDestroyView()
        FollowManager.getInstance().removeListener(this)
    }

    /**
     * 接收全局event
     *
     * @param event 事件
     */
    override fun onEventMainThread(event: Event) {
        if (event.type === PodcastEventType.kDeletePodcast) {
            // event.data must be a Long for this event type, or the cast throws
            // ClassCastException.
            val podcastId = event.data as Long
            mPodcastList?.deleteItem(podcastId)
        } else if (event.type === PodcastEventType.kUpdatePodcastList) {
            val data = event.data
            if (data is Podcast) {
                mPodcastList?.updateItem(data)
            }
        }
    }

    override fun onFollowChanged(uid: Long, followed: Boolean) {
        mPodcastList?.notifyListUpdate()
    }
}
