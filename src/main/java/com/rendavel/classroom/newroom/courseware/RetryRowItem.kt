/*
 * Shows a retry row, passing the retry callback and the errorIsLoadMore flag to RetryMoreRow
 * unchanged.
 */
package com.rendavel.classroom.newroom.courseware

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

internal class RetryRowItem(
    private val onRetry: () -> Unit,
    private val errorIsLoadMore: Boolean,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope) {
        RetryMoreRow(onRetry, errorIsLoadMore)
    }

}
