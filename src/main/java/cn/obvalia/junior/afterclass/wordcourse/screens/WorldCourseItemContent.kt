/*
 * Draws one row of a lazy list of word lessons. Calling an instance with a list index looks up
 * that lesson in the list it was built with. It then lays out a course card above a fixed 20dp
 * bottom gap, handing the report and record callbacks straight to the card.
 */
package cn.obvalia.junior.afterclass.wordcourse.screens

import android.app.Activity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cn.obvalia.junior.afterclass.wordcourse.model.WordLessonItem

class WorldCourseItemContent(
    private val items: List<WordLessonItem>,
    private val activity: Activity,
    private val onReportClick: (String) -> Unit,
    private val onRecordClick: (String) -> Unit
) {
    /**
     * Because this is an operator invoke, the instance is called like a function from a lazy
     * list's item block.
     */
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope, index: Int) {
        // The index must fall inside items, because an out-of-range index throws here instead of
        // drawing an empty row.
        val wordLessonItem = items[index]
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            CourseItemCard(activity, wordLessonItem, onReportClick, onRecordClick)
//          底部边距
            Spacer(modifier = Modifier.height(20.dp))
        }
    }

}
