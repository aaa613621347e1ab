/*
 * Click handler that passes the item's report URL to the callback; when the URL is null, the click
 * does nothing.
 */
package cn.obvalia.junior.afterclass.wordcourse.screens

import cn.obvalia.junior.afterclass.wordcourse.model.WordLessonItem

internal class ReportClick(
    private val item: WordLessonItem,
    private val onReportClick: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        item.word_report_url?.let { onReportClick(it) }
    }
}
