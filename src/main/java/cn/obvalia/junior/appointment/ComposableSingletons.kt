package cn.obvalia.junior.appointment

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Vertical gap item used in the booking request list
internal val lambda1: @Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.height(12.dp))
}
