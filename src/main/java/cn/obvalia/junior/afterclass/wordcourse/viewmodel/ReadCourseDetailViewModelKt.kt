/*
 * Builds the one-line read statistics label, with articles, core words and new words separated by
 * four spaces. It returns a no-data text instead when the lesson has no read counts.
 */
@file:JvmName("ReadCourseDetailViewModelKt")

package cn.obvalia.junior.afterclass.wordcourse.viewmodel

import cn.obvalia.junior.afterclass.wordcourse.model.ReadLessonItem

fun formatReadStats(item: ReadLessonItem): String {
    val count = item.readRecordCount ?: return "暂无统计数据"
    return buildString {
        append("文章:${count.articleCount}")
        append("    ")
        append("核心词:${count.coreWordCount}")
        append("    ")
        append("生词:${count.wordCount}")
    }
}
