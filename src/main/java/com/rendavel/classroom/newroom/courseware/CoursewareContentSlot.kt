/*
 * Builds a fixed three-column lazy grid whose rows depend on the current tab. The GROUPS tab shows
 * a path header with back navigation, then an optional folder section and a materials title. Any
 * other tab shows a hint block and an optional materials header. Both tabs then share the material
 * cells, the retry row and the empty row. Each item class is built from the constructor values and
 * invoked at once with the grid's item scope.
 */
package com.rendavel.classroom.newroom.courseware

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * 课件表格区：按当前 Tab 展示目录、资料、重试尾部与空状态。
 */
internal class CoursewareContentSlot(
  private val state: MyCoursewareUiState,
  private val onBackFolder: () -> Unit,
  private val folders: List<CoursewareFolder>,
  private val onOpenFolder: (CoursewareFolder) -> Unit,
  private val materials: List<CoursewareMaterial>,
  private val onToggle: (CoursewareMaterial) -> Unit,
  private val hasError: Boolean,
  private val onRetry: () -> Unit,
  private val errorIsLoadMore: Boolean,
  private val loading: Boolean,
) {
  @Composable
  fun Content() {
    LazyVerticalGrid(
      columns = GridCells.Fixed(3),
      modifier = Modifier.fillMaxSize(),
      contentPadding = PaddingValues(10.dp),
      verticalArrangement = Arrangement.spacedBy(8.dp),
      horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
      // Any tab other than GROUPS takes the else branch, so every non-group tab gets the hint
      // layout.
      if (state.currentTab == CoursewareTab.GROUPS) {
        // 头部条，带返回上级目录
        item(span = { GridItemSpan(maxLineSpan) }) {
          FolderPathItem(state, onBackFolder)(this)
        }
        // 子目录段：标题 -> 子目录（整行），子目录为空则不出标题
        if (folders.isNotEmpty()) {
          item(span = { GridItemSpan(maxLineSpan) }) {
            FoldersSectionItem(folders)(this)
          }
          // Folder keys carry a "folder:" prefix so they stay distinct from the material stableKey
          // values used in the same grid.
          items(
            count = folders.size,
            key = { index -> "folder:${folders[index].id}" },
            span = { GridItemSpan(maxLineSpan) },
          ) { index ->
            FolderItemContent(folders, onOpenFolder)(this, index)
          }
        }
        if (materials.isNotEmpty()) {
          item(span = { GridItemSpan(maxLineSpan) }) {
            MaterialsSectionItem(materials)(this)
          }
        }
      } else {
        // 「最近使用」页：顶部标题块，与是否有项目无关
        item(span = { GridItemSpan(maxLineSpan) }) {
          hintLabelItemContent()
        }
        if (materials.isNotEmpty()) {
          item(span = { GridItemSpan(maxLineSpan) }) {
            MaterialsHeaderItem(materials)(this)
          }
        }
      }

      // These items have no span, so each material fills one of the three columns, packing three
      // per row.
      items(
        count = materials.size,
        key = { index -> materials[index].stableKey },
      ) { index ->
        MaterialItemContent(materials, state, onToggle)(this, index)
      }

      // The retry row appears only while something is already listed; a failure with nothing shown
      // produces neither a retry row nor an empty row.
      if (hasError && (materials.isNotEmpty() || folders.isNotEmpty())) {
        item(span = { GridItemSpan(maxLineSpan) }) {
          RetryRowItem(onRetry, errorIsLoadMore)(this)
        }
      }

      // On GROUPS with two folders and no materials, the visible folders suppress the empty row.
      // On RECENT, folders are ignored.
      if (
        !hasError && !loading && materials.isEmpty() &&
        (state.currentTab == CoursewareTab.RECENT || folders.isEmpty())
      ) {
        item(span = { GridItemSpan(maxLineSpan) }) {
          emptyItemContent()
        }
      }
    }
  }
}
