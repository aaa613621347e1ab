/*
 * Serializable, mutable holder for an image path with bucket, media ID, MIME type and date-added
 * fields; isLocal stays true unless the two-argument constructor sets it.
 */
package com.obvalia.talk.baseservice.picture

import java.io.Serializable

class Picture : Serializable {

    var path: String? = null

    var isLocal: Boolean = true

    constructor()

    constructor(path: String) {
        this.path = path
    }

    /**
     * @param path 图片路径
     * @param isLocal 是否本地路径
     */
    constructor(path: String, isLocal: Boolean) {
        this.path = path
        this.isLocal = isLocal
    }

    var bucketID: Int = 0

    var mediaID: Long = 0

    var mimeType: String? = null

    var dateAdded: Long = 0

    fun mimeType(): String? {
        return mimeType
    }
}
