/*
 * Holds one media folder's name, id, picture count, newest media id and newest path; the getters
 * return empty strings for unset text.
 */
package cn.obvalia.picture.model

class Bucket {

    private var displayName: String? = null

    private var latestMediaPath: String? = null

    var lastMediaId = 0L

    var bucketId = 0

    var pictureCount = 0

    fun getDisplay(): String {
        return displayName ?: ""
    }

    fun setDisplay(display: String?) {
        displayName = display
    }

    fun getLastMediaPath(): String {
        return latestMediaPath ?: ""
    }

    fun setLastMediaPath(mediaPath: String?) {
        latestMediaPath = mediaPath
    }

    /**
     * True only for a folder named exactly Camera whose latest path contains /DCIM/Camera/; an
     * unset name or path gives false.
     */
    fun isCamera(): Boolean {
        return if (displayName != null && latestMediaPath != null) {
            displayName == "Camera" && latestMediaPath!!.contains("/DCIM/Camera/")
        } else false
    }
}
