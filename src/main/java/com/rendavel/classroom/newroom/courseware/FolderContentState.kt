package com.rendavel.classroom.newroom.courseware

/**
 * 文件夹内容加载状态
 */
data class FolderContentState(
    val folders: List<CoursewareFolder> = emptyList(),
    val materials: List<CoursewareMaterial> = emptyList(),
    val hasMore: Boolean = false,
    val offset: Long = 0L,
    val loading: Boolean = false,
    val error: Boolean = false,
    val errorIsLoadMore: Boolean = false,
    val loaded: Boolean = false,
)
