package com.rendavel.classroom.newroom.courseware

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.rendavel.classroom.R

// Grid item that shows the hint label above the courseware list
internal val hintLabelItemContent: @Composable LazyGridItemScope.() -> Unit = {
    HintLabel(stringResource(R.string.j0))
}
