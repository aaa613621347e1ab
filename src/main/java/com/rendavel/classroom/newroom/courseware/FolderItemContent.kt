/*
 * Draws the folder at a grid index as a row. Clicking the row passes that same folder to the open
 * callback.
 */
package com.rendavel.classroom.newroom.courseware

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

class FolderItemContent(
    private val items: List<CoursewareFolder>,
    private val onOpenFolder: (CoursewareFolder) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // The index must lie within items, or this lookup throws.
        val folder = items[index]
        FolderRow(
            folder = folder,
            onClick = { onOpenFolder(folder) },
        )
    }

}
