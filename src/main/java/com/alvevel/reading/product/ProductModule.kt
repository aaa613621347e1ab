/*
 * Registers three router handlers in the early init phase; each handler opens the same pages
 * screen with a different mode number. Each handler reads one id from the incoming Param and
 * declines with false when that id is 0. Otherwise it returns the result of opening the screen,
 * passing the id on under a renamed key.
 */
package com.alvevel.reading.product

import android.app.Activity
import android.content.Context
import com.sydalin.autoinit.interfaces.IAutoInitializer
import com.obvalia.log.Param
import com.obvalia.router.Route
import com.obvalia.talk.baseservice.route.RouterConstants

/**
 * Registers the picture-book product routes. Each opens the picture-book pages screen in one of
 * its modes: 0 reads a product, 1 reads an official book, 2 records a book.
 */
class ProductModule : IAutoInitializer {

    companion object {
        private const val PAGES = "/picturebook/activity/pages"
        private const val MODE = "mode"
    }

    override fun preInitialize(context: Context) {
        registerRoutes()
    }

    override fun delayInitialize(context: Context) {
    }

    private fun registerRoutes() {
        Route.instance().register(
            RouterConstants.LISTEN_PIC_BOOK_PRODUCT,
            object : Route.Handler() {
                override fun handle(activity: Activity, param: Param): Boolean {
                    val productId = param.getLong("product_id")
                    // An id of 0 returns false, so no screen opens. For example, a link with
                    // product_id 42 opens mode 0 with productId 42.
                    if (productId == 0L) return false
                    val p = Param()
                    p.put(MODE, 0)
                    p.put("productId", productId)
                    return RouterConstants.openUrl(activity, PAGES, p).result
                }
            })

        Route.instance().register(
            RouterConstants.LISTEN_PIC_BOOK_OFFICIAL_PRODUCT,
            object : Route.Handler() {
                override fun handle(activity: Activity, param: Param): Boolean {
                    val bookId = param.getLong("book_id")
                    if (bookId == 0L) return false
                    val p = Param()
                    p.put(MODE, 1)
                    p.put("bookId", bookId)
                    // Only the official route adds producType, and it sets it to 1.
                    p.put("producType", 1)
                    return RouterConstants.openUrl(activity, PAGES, p).result
                }
            })

        Route.instance().register(
            RouterConstants.READ_PIC_BOOK_PRODUCT,
            object : Route.Handler() {
                override fun handle(activity: Activity, param: Param): Boolean {
                    val bookId = param.getLong("book_id")
                    if (bookId == 0L) return false
                    val p = Param()
                    // Mode 2 carries just bookId, with no product id and no type.
                    p.put(MODE, 2)
                    p.put("bookId", bookId)
                    return RouterConstants.openUrl(activity, PAGES, p).result
                }
            })
    }
}
