/*
 * Click handler that passes the item's record URL to the callback; when the URL is null, the click
 * does nothing.
 */
package cn.obvalia.junior.afterclass.wordcourse.screens

import cn.obvalia.junior.afterclass.wordcourse.model.WordLessonItem

internal class RecordClick(
    private val item: WordLessonItem,
    private val onRecordClick: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        item.wordrefurl?.let { onRecordClick(it) }
    }
}
