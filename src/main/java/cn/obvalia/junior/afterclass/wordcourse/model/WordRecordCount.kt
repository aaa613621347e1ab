package cn.obvalia.junior.afterclass.wordcourse.model

/**
 * A word lesson's learning counts; every count defaults to 0.
 */
data class WordRecordCount(
    val total_count: Int = 0,
    val mastered_count: Int = 0,
    val familiar_count: Int = 0,
    val new_count: Int = 0,
    val learned_rate: Int = 0,
    val cumulative_learned_count: Int = 0,
)
