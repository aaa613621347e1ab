/*
 * Changes the inherited QueryList items of Podcast entries and calls notifyListUpdate after every
 * change, even when nothing matched. addItem puts each new entry at the front.
 */
package cn.obvalia.moments.model

import com.obvalia.talk.baseservice.query.QueryList

abstract class BaseMomentList : QueryList<Podcast>() {
    fun addItem(live: Podcast?) {
        items.add(0, live)
        notifyListUpdate()
    }

    fun deleteItem(liveId: Long) {
        for (podcast in items) {
            if (podcast.podcastId() == liveId) {
                // Breaking right after the remove stops the for loop from iterating over a list it
                // just changed, so only the first match is deleted.
                items.remove(podcast)
                break
            }
        }
        notifyListUpdate()
    }

    fun deleteUserPodcast(uid: Long) {
        val iterator = items.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            if(next.uid() == uid) {
                // Removing through the iterator lets every entry with that uid go in one pass
                // without a concurrent-modification error.
                iterator.remove()
            }
        }
        notifyListUpdate()
    }

    fun updateItem(live: Podcast) {
        val count = items.size
        for (i in 0 until count) {
            val item = items[i]
            if (live.podcastId() == item.podcastId()) {
                items[i] = live
            }
        }
        notifyListUpdate()
    }

}
