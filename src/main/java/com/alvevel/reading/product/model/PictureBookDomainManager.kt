package com.alvevel.reading.product.model

/**
 * The business domain a reading task is submitted under (the server's task domain); 0 until a
 * task screen sets it.
 */
object PictureBookDomainManager {
    var domain: Int = 0
}
