/*
 * Shows a section label built from string resource k0 formatted with the material count, so the
 * label follows the list's size.
 */
package com.rendavel.classroom.newroom.courseware

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.rendavel.classroom.R

internal class MaterialsHeaderItem(
    private val materials: List<CoursewareMaterial>,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope) {
        SectionLabel(stringResource(R.string.k0, materials.size))
    }

}
