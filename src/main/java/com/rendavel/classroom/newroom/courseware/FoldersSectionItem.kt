/*
 * Shows a section label whose text is string resource d0 formatted with the number of folders,
 * counted when the item composes.
 */
package com.rendavel.classroom.newroom.courseware

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.rendavel.classroom.R

internal class FoldersSectionItem(
    private val folders: List<CoursewareFolder>,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope) {
        SectionLabel(stringResource(R.string.d0, folders.size))
    }

}
