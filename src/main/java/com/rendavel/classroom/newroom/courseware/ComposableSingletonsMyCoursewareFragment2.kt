package com.rendavel.classroom.newroom.courseware

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

// Grid item shown when there is no courseware
internal val emptyItemContent: @Composable LazyGridItemScope.() -> Unit = {
    EmptyContent()
}
