/*
 * Builds an HttpTask for the path with the JSON object as parameters, attaches the optional
 * lifecycle owner and listener, and executes it; results reach callers only through the listener.
 */
package com.rendavel.classroom.newroom.courseware

import androidx.lifecycle.LifecycleOwner
import com.obvalia.network.HttpTask
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import org.json.JSONObject

/**
 * 我的课件页的网络请求入口：以 JSON 作为请求体发起请求，并绑定生命周期与回调。
 */
object MyCoursewareNetwork {

  fun request(
    path: String,
    postData: JSONObject,
    lifecycleOwner: LifecycleOwner?,
    listener: HttpTask.Listener?,
  ) {
    HttpTaskBuilder(path)
      .setParams(postData)
      .setLifecycleOwner(lifecycleOwner)
      .setListener(listener)
      .execute()
  }
}
