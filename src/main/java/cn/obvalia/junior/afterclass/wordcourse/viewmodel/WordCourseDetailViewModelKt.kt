/*
 * Builds the one-line word statistics label, with three counts separated by four spaces, or a
 * no-data text.
 */
@file:JvmName("WordCourseDetailViewModelKt")

package cn.obvalia.junior.afterclass.wordcourse.viewmodel

import cn.obvalia.junior.afterclass.wordcourse.model.WordLessonItem

fun formatWordStats(item: WordLessonItem): String {
    // isantiforget picks the source. Anti-forget lessons show to-review, familiar and wrong
    // counts, and other lessons show total, familiar and new counts.
    return if (item.isantiforget) {
        val antiForgetCount = item.anti_forget_count
        // If the chosen count object is null, the result is the no-data text even when the other
        // object exists.
        if (antiForgetCount == null) {
            "暂无统计数据"
        } else {
            buildString {
                append("待复习:${antiForgetCount.unreviewed_count}")
                append("    ")
                append("熟词:${antiForgetCount.familiar_count}")
                append("    ")
                append("错词:${antiForgetCount.wrong_count}")
            }
        }
    } else {
        val wordRecordCount = item.word_record_count
        if (wordRecordCount == null) {
            "暂无统计数据"
        } else {
            buildString {
                append("识记单词:${wordRecordCount.total_count}")
                append("    ")
                append("熟词:${wordRecordCount.familiar_count}")
                append("    ")
                append("生词:${wordRecordCount.new_count}")
            }
        }
    }
}
