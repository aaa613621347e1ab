/*
 * Draws the material at a grid index as a card, shown as selected if the state's selection
 * contains it. Clicking the card passes the material to the toggle callback.
 */
package com.rendavel.classroom.newroom.courseware

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

class MaterialItemContent(
    private val items: List<CoursewareMaterial>,
    private val state: MyCoursewareUiState,
    private val onToggle: (CoursewareMaterial) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        val material = items[index]
        // This is checked again on every composition of the cell.
        val selected = material in state.selectionState
        MaterialCard(
            material = material,
            selected = selected,
            onClick = { onToggle(material) },
        )
    }

}
