/*
 * Receives the result of the preview progress submission; both outcomes are ignored.
 */
package cn.obvalia.talk.module.course.preview

import cn.obvalia.talk.module.course.api.CourseApi

class ProgressSubmitCallback internal constructor() : CourseApi.CourseApiCallback {

    override fun onSuccess() {}

    override fun onFailure(msg: String) {

    }
}
