/*
 * Fetches the first 20 topic labels from offset 0 and publishes them through the topicList
 * LiveData. The response JSON is read at ent.labels.items, and that array is parsed with Gson into
 * Topic objects. A failed request, a missing path, a null parse result or any thrown exception all
 * post an empty list, so observers always receive a non-null list.
 */
package cn.obvalia.moments.topic

import androidx.lifecycle.MutableLiveData
import cn.obvalia.moments.model.Topic
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import kotlin.collections.emptyList

class MomentsListViewModel : RendaVelViewModel() {
    val topicList = MutableLiveData<List<Topic>>()


    fun getTopicData() {
        HttpTaskBuilder("/ugc/live/label/list")
            .addParam("limit", 20)
            .addParam("offset", 0)
            .setLifecycleOwner(getLifeCycleOwner())
            .setListener {
                // value is set directly, which LiveData allows only on the main thread.
                topicList.value = try {
                    if (it.result.success) {
                        val itemType = object : TypeToken<List<Topic>>() {}.type
                        val gson = Gson()
                        val itemsStr = it.result.json?.optJSONObject("ent")
                            ?.optJSONObject("labels")?.optJSONArray("items")?.toString() ?: ""

                        gson.fromJson<List<Topic>>(itemsStr, itemType) ?: emptyList()
                    } else {
                        emptyList()
                    }
                } catch (e: Exception) {
                    emptyList()
                }
            }
            .execute()
    }
}
