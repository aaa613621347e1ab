/*
 * Pairs an integer status code with display text for lesson progress.
 */
package cn.obvalia.common.advertise.model

data class ClassGiftLessonProgress(
    val status: Int,
    val text: String
)
