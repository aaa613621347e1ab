package com.obvalia.course.model

/**
 * One row of a purchased-course list: a course purchase, a group buy or a minor course, with the
 * object that row shows.
 */
class PurchaseItem(val type: PurchaseType, val `object`: Any) {
    /** Whether the row's order records are folded away. */
    var isFold = true

    enum class PurchaseType {
        kGroupBuy,
        kMinorCourse,
        kPurchase
    }
}
