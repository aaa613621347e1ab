/*
 * Keeps one shared composable lambda that shows the end-of-list footer.
 */
package com.rendavel.chat.groupannouncement

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.rendavel.chat.groupannouncement.widget.NoMoreDataFooter

/**
 * 公告列表 底部已经到底View
 */
object `ComposableSingletons$GroupAnnouncementListFragmentKt` {
    /**
     * The LazyItemScope receiver lets it serve directly as a lazy-list item's content.
     */
    internal val lambda_1: @Composable LazyItemScope.() -> Unit = {
        NoMoreDataFooter()
    }
}
