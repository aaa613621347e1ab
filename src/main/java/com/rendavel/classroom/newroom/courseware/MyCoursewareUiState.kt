/*
 * Holds one immutable snapshot of the courseware screen: tab, selection, a paged recent list with
 * loading and error flags, and a folder stack with contents kept per Long key.
 */
package com.rendavel.classroom.newroom.courseware

/**
 * selectionState has no default, so every construction must pass it; most other fields start
 * empty, zero or false, while maxCount starts at 9 and currentTab at RECENT.
 */
data class MyCoursewareUiState(
    val maxCount: Int = 9,
    val initialized: Boolean = false,
    val currentTab: CoursewareTab = CoursewareTab.RECENT,
    val selectionState: CoursewareSelectionState,
    val selectionTrigger: Int = 0,
    val recentList: List<CoursewareMaterial> = emptyList(),
    val recentLoading: Boolean = false,
    val recentError: Boolean = false,
    val recentErrorIsLoadMore: Boolean = false,
    val recentHasMore: Boolean = false,
    val recentOffset: Long = 0,
    val folderStack: List<CoursewareFolderNode> = emptyList(),
    val folderStates: Map<Long, FolderContentState> = emptyMap()
)
