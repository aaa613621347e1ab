/*
 * Shows the folder stack, read from the UI state, as a path row, and hands that row the back
 * callback unchanged.
 */
package com.rendavel.classroom.newroom.courseware

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

internal class FolderPathItem(
    private val state: MyCoursewareUiState,
    private val onBackFolder: () -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope) {
        FolderPathRow(state.folderStack, onBackFolder)
    }

}
