/*
 * Loads up to three recommended video tiles for the junior homepage header and publishes them
 * through a LiveData. loadRecommend sends a request with empty parameters. The callback walks
 * ext.tv and keeps the first entry of each item's tvs that has an http URL. It builds
 * VideoAlbumItem tiles whose action either plays the video or opens the album page. Observers read
 * the result from getRecommendLiveData, which gets the built list on success and an empty list on
 * failure.
 */
package cn.obvalia.talk.module.homepage.junior.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.content.Context
import cn.obvalia.talk.module.homepage.junior.model.VideoAlbumItem
import cn.obvalia.talk.utils.analytics.EventTracker
import cn.obvalia.talk.utils.video.VideoPlayActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.network.NetworkTask
import com.obvalia.talk.baseui.utils.BaseServerHelper
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import org.json.JSONObject

class HomepageHeaderViewModel : RendaVelViewModel() {

    /**
     * Caps the list at maxCount - 1 video tiles plus one more-tile. With five valid entries,
     * entries 0 and 1 become video tiles, entry 2 becomes the more-tile using its cover, and the
     * rest are never read.
     */
    private val maxCount = 3
    private val recommendLiveData = MutableLiveData<ArrayList<VideoAlbumItem>>()

    /**
     * Returns the mutable instance itself, so callers can both observe it and set it.
     */
    fun getRecommendLiveData() = recommendLiveData

    /**
     * context is only captured by the tile actions; when it is null, unlocked video tiles do
     * nothing on click.
     */
    fun loadRecommend(context: Context?) {
        val params = JSONObject()
        BaseServerHelper.getInstance().request("/ugc/album/tv/recommend/get", params, object : NetworkTask.OnTaskFinishListener {

            override fun onTaskFinish(task: NetworkTask) {
                if (task.result.success) {
                    val ext = task.result.data.optJSONObject("ext")
                    // Keyed by tvid as a string; a missing lock object or a missing key leaves the
                    // tile playing its video.
                    val lock = ext?.optJSONObject("lock")
                    val tvArray = task.result.data.optJSONObject("ext")?.optJSONArray("tv")
                    val recommendList = arrayListOf<VideoAlbumItem>()
                    tvArray?.let {
                        if (it.length() > 0) {
                            for (i in 0 until it.length()) {
                                val tvItem = it.optJSONObject(i)
                                val tvs = tvItem?.optJSONArray("tvs")
                                // Items that are null, or whose tvs array is missing or empty, are
                                // skipped without using a slot.
                                if (tvs != null && tvs.length() > 0) {
                                    val item = tvs.optJSONObject(0)
                                    val url = item.optString("url", "")
                                    val tvid = item.optLong("tvid")

                                    // A url that does not start with http skips the item without
                                    // taking a slot, so later items can still fill it.
                                    if (!url.startsWith("http")) {
                                        continue
                                    }

                                    // the last slot opens the album page instead of a single video
                                    if (recommendList.size >= maxCount - 1) {
                                        recommendList.add(VideoAlbumItem(
                                                isShowMore = true,
                                                pic = item.optString("cover"),
                                                action = {
                                                    ARouter.getInstance().build("/videoalbum/main").navigation()
                                                    EventTracker.report(context, "Home_Kid_Page", "示例TV更多")
                                                }))
                                        // Stops the loop, so the list never holds more than
                                        // maxCount tiles.
                                        break
                                    } else {
                                        // Resolved when the list is built, not on click. It is
                                        // null when there is no lock object and true only when
                                        // lock maps this tvid to true.
                                        val status = lock?.optBoolean(tvid.toString(), false)
                                        recommendList.add(VideoAlbumItem(
                                                isShowMore = false,
                                                pic = item.optString("cover"),
                                                action = {
                                                    if (status == true) {
                                                        // A true lock entry makes this tile act like the
                                                        // more-tile.
                                                        ARouter.getInstance().build("/videoalbum/main").navigation()
                                                        EventTracker.report(context, "Home_Kid_Page", "示例TV更多")
                                                    } else {
                                                        if (context != null) {
                                                            VideoPlayActivity.open(context, true, item.optString("url"))
                                                        }
                                                    }
                                                }))
                                    }
                                }
                            }
                        }
                    }
                    // postValue can be called from any thread and delivers the list to observers
                    // on the main thread.
                    recommendLiveData.postValue(recommendList)
                } else {
                    // A failure still posts a value, so observers get an empty list instead of no
                    // update.
                    recommendLiveData.postValue(arrayListOf())
                }
            }
        })
    }


}
