/*
 * Holds five review counts and a mastery rate, each an Int defaulting to 0.
 */
package cn.obvalia.junior.afterclass.wordcourse.model

data class AntiForgetCount(
    val total_count: Int = 0,
    val unreviewed_count: Int = 0,
    val familiar_count: Int = 0,
    val wrong_count: Int = 0,
    val reviewed_count: Int = 0,
    val review_mastery_rate: Int = 0,
)
