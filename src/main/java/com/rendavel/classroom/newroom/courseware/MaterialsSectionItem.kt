/*
 * Shows a section label whose text is string resource f0 formatted with the number of materials in
 * the given list.
 */
package com.rendavel.classroom.newroom.courseware

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.rendavel.classroom.R

internal class MaterialsSectionItem(
    private val materials: List<CoursewareMaterial>,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope) {
        SectionLabel(stringResource(R.string.f0, materials.size))
    }

}
