/*
 * Backs a courseware picker with a recent-materials tab and a folder-browsing tab, loading each in
 * pages of 50 over HTTP and publishing everything through one StateFlow. Each load takes a version
 * from a RequestVersionTracker (one for recent, one per folder id), and its response is applied
 * only if that version is still current, so responses overtaken by a newer load or a reset are
 * dropped. The selection lives in selectionState, outside the flow, and is shared by both tabs and
 * the folder navigation helpers. initSession must run before use, and setRootFolderName before the
 * groups tab is first opened.
 */
package com.rendavel.classroom.newroom.courseware

import com.google.gson.Gson
import com.obvalia.network.HttpTask
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import org.json.JSONArray
import org.json.JSONObject

class MyCoursewareViewModel : RendaVelViewModel() {

    companion object {
        private const val RECENT_PATH = "/rtc/teaching/content/user/material/usable/list"
        private const val FOLDER_PATH = "/rtc/teaching/content/user/material/folder/contents"
    }

    /**
     * Used only until initSession replaces it with the normalized count.
     */
    private var currentCount = 9
    private var selectionState: CoursewareSelectionState = CoursewareSelectionState(currentCount)
    private var rootFolderName = ""
    private val gson = Gson()
    private val recentTracker = RequestVersionTracker()
    /**
     * Keyed by folder id and created on first load of that folder; the root folder uses id 0.
     */
    private val folderTrackers = linkedMapOf<Long, RequestVersionTracker>()

    private val _uiState = MutableStateFlow(MyCoursewareUiState(selectionState = selectionState))
    val uiState: StateFlow<MyCoursewareUiState> = _uiState.asStateFlow()

    fun setRootFolderName(name: String) {
        rootFolderName = name
    }

    fun initSession(count: Int, reset: Boolean) {
        // Without reset, a repeat call keeps the existing lists, folder stack and selection.
        if (reset.not() && _uiState.value.initialized) {
            return
        }
        currentCount = normalizeCoursewareSelectCount(count)
        selectionState = createCoursewareSelectionState(currentCount)
        if (reset) {
            recentTracker.invalidate()
            // Each tracker is invalidated before the map is cleared because in-flight callbacks
            // hold their tracker directly; clearing alone would leave their versions current and
            // let stale folder responses land.
            folderTrackers.values.forEach { it.invalidate() }
            folderTrackers.clear()
        }
        // Replaces the whole state, so tab, lists, folder stack and folder states all return to
        // the constructor defaults.
        _uiState.value = MyCoursewareUiState(
            maxCount = currentCount,
            selectionState = selectionState,
            initialized = true
        )
    }

    fun switchTab(tab: CoursewareTab) {
        // Reselecting the current tab does nothing.
        if (_uiState.value.currentTab != tab) {
            _uiState.update { it.copy(currentTab = tab) }
            when {
                // Loads only on the first visit; returning to GROUPS keeps the current folder
                // stack.
                tab == CoursewareTab.RECENT && _uiState.value.recentList.isEmpty() && !_uiState.value.recentLoading ->
                    loadRecent(isRefresh = true)

                tab == CoursewareTab.GROUPS && _uiState.value.folderStack.isEmpty() ->
                    openRootFolder()
            }
        }
    }

    fun loadRecent(isRefresh: Boolean) {
        // Unlike loadFolder, a refresh is also dropped while a load is in flight.
        if (_uiState.value.recentLoading) {
            return
        }
        val offset = if (isRefresh) 0L else _uiState.value.recentOffset
        if (!isRefresh && !_uiState.value.recentHasMore) {
            return
        }
        val version = recentTracker.next()
        _uiState.update { it.copy(recentLoading = true, recentError = false) }
        val params = JSONObject().apply {
            put("offset", offset)
            put("limit", 50)
        }
        HttpTaskBuilder(RECENT_PATH)
            .setParams(params)
            .setLifecycleOwner(getLifeCycleOwner())
            .setListener(object : HttpTask.Listener {
                override fun onTaskFinish(task: HttpTask) {
                    // A failed task and a success without "ent" are both handled as errors.
                    val ent = task.result.takeIf { it.success }?.data?.optJSONObject("ent")
                    if (ent == null) {
                        _uiState.update { state ->
                            recentTracker.updateIfCurrent(version, state) {
                                it.copy(
                                    recentLoading = false,
                                    recentError = true,
                                    recentErrorIsLoadMore = isRefresh.not()
                                )
                            }
                        }
                        return
                    }
                    // The offset advances by the raw array length, not by the filtered list; with
                    // 50 items returned and 3 not selectable, the list grows by 47 but the next
                    // offset moves by 50, staying in step with the server.
                    val itemsArray = ent.optJSONArray("items")
                    val items = parseMaterials(itemsArray)
                    _uiState.update { state ->
                        recentTracker.updateIfCurrent(version, state) {
                            it.copy(
                                recentLoading = false,
                                recentError = false,
                                recentErrorIsLoadMore = false,
                                recentList = if (isRefresh) items else appendCoursewareMaterials(it.recentList, items),
                                recentHasMore = ent.optBoolean("more", false),
                                recentOffset = offset + (itemsArray?.length() ?: 0)
                            )
                        }
                    }
                }
            })
            .execute()
    }

    fun openFolder(folderId: Long, folderName: String) {
        // navigateIntoCoursewareFolder gets selectionState along with the stack.
        _uiState.update {
            it.copy(
                folderStack = navigateIntoCoursewareFolder(
                    current = it.folderStack,
                    selectionState = selectionState,
                    folder = CoursewareFolderNode(folderId, folderName)
                )
            )
        }
        loadFolder(folderId, true)
    }

    fun goBackFolder() {
        val currentStack = _uiState.value.folderStack
        // When the helper returns null, neither the stack nor any folder state changes.
        val nextStack = navigateBackCoursewareFolder(currentStack, selectionState) ?: return
        _uiState.update { it.copy(folderStack = nextStack) }
        // The parent is reloaded from offset 0, replacing its cached materials.
        loadFolder(nextStack.last().id, true)
    }

    fun loadCurrentFolder(isRefresh: Boolean) {
        val currentFolder = _uiState.value.folderStack.lastOrNull() ?: return
        loadFolder(currentFolder.id, isRefresh)
    }

    fun loadFolderMore() {
        val currentFolder = _uiState.value.folderStack.lastOrNull() ?: return
        loadFolder(currentFolder.id, false)
    }

    /**
     * Returns an empty default when no folder is open or the current folder has no state yet.
     */
    fun currentFolderState(): FolderContentState {
        val id = _uiState.value.folderStack.lastOrNull()?.id ?: return FolderContentState()
        return _uiState.value.folderStates[id] ?: FolderContentState()
    }

    /**
     * Read from selectionState directly, not from the flow.
     */
    val selectedMaterials: List<CoursewareMaterial>
        get() = selectionState.values

    fun toggleSelection(material: CoursewareMaterial): SelectionResult {
        val result = selectionState.toggle(material)
        // Bumped whatever the result; selectionState keeps the same reference, so this counter is
        // what makes the copied state differ and lets the flow emit.
        _uiState.update { it.copy(selectionTrigger = it.selectionTrigger + 1) }
        return result
    }

    private fun openRootFolder() {
        _uiState.update {
            // Resets the stack to a single root node; the name is whatever setRootFolderName last
            // set, empty if it was never called.
            it.copy(folderStack = listOf(CoursewareFolderNode(0L, rootFolderName)))
        }
        loadFolder(0L, true)
    }

    private fun loadFolder(folderId: Long, isRefresh: Boolean) {
        val currentState = _uiState.value.folderStates[folderId] ?: FolderContentState()
        // A refresh goes ahead even while a load is running; its newer version makes the earlier
        // response stale.
        if (currentState.loading && isRefresh.not()) {
            return
        }
        val offset = if (isRefresh) 0L else currentState.offset
        // Load-more stops once the server reported no more.
        if (!isRefresh && !currentState.hasMore) {
            return
        }
        val tracker = folderTrackers.getOrPut(folderId) { RequestVersionTracker() }
        // The version is captured before the request, and the listener compares it against this
        // same tracker object.
        val version = tracker.next()
        updateFolderState(folderId) {
            it.copy(loading = true, error = false)
        }
        val params = JSONObject().apply {
            put("folder_id", folderId)
            put("audit_state", 2)
            put("offset", offset)
            put("limit", 50)
        }
        HttpTaskBuilder(FOLDER_PATH)
            .setParams(params)
            .setLifecycleOwner(getLifeCycleOwner())
            .setListener(object : HttpTask.Listener {
                override fun onTaskFinish(task: HttpTask) {
                    val ent = task.result.takeIf { it.success }?.data?.optJSONObject("ent")
                    // Error state is written only if this request is still the latest for the
                    // folder.
                    if (ent == null) {
                        updateFolderState(folderId) { state ->
                            tracker.updateIfCurrent(version, state) {
                                it.copy(loading = false, error = true, errorIsLoadMore = isRefresh.not())
                            }
                        }
                        return
                    }
                    // Only materials are paged; subfolders are replaced on refresh and kept
                    // unchanged on load-more, and the offset counts raw materials only.
                    val materialsJson = ent.optJSONArray("materials")
                    val materials = parseMaterials(materialsJson)
                    updateFolderState(folderId) { state ->
                        tracker.updateIfCurrent(version, state) {
                            it.copy(
                                loading = false,
                                error = false,
                                errorIsLoadMore = false,
                                loaded = true,
                                folders = if (isRefresh) parseFolders(ent.optJSONArray("folders")) else it.folders,
                                materials = if (isRefresh) materials else appendCoursewareMaterials(it.materials, materials),
                                hasMore = ent.optBoolean("more", false),
                                offset = offset + (materialsJson?.length() ?: 0)
                            )
                        }
                    }
                }
            })
            .execute()
    }

    private fun parseFolders(items: JSONArray?): List<CoursewareFolder> {
        // A missing array yields an empty list rather than an error.
        if (items == null) {
            return emptyList()
        }
        val result = mutableListOf<CoursewareFolder>()
        for (index in 0 until items.length()) {
            // Each entry is parsed on its own so one malformed entry is skipped without losing the
            // others; folders with id 0 or below, or a blank or null name, are dropped.
            items.optJSONObject(index)?.let { item ->
                runCatching { gson.fromJson(item.toString(), CoursewareFolder::class.java) }
                    .getOrNull()
                    ?.takeIf { it.id > 0L && it.name.isNullOrBlank().not() }
                    ?.let(result::add)
            }
        }
        return result
    }

    private fun parseMaterials(items: JSONArray?): List<CoursewareMaterial> {
        if (items == null) {
            return emptyList()
        }
        val result = mutableListOf<CoursewareMaterial>()
        for (index in 0 until items.length()) {
            // Entries that fail to parse or are not selectable are skipped.
            items.optJSONObject(index)?.let { item ->
                runCatching { gson.fromJson(item.toString(), CoursewareMaterial::class.java) }
                    .getOrNull()
                    ?.takeIf { it.isSelectable }
                    ?.let(result::add)
            }
        }
        // Passing the page through appendCoursewareMaterials gives a single page the same
        // treatment as merged pages.
        return appendCoursewareMaterials(emptyList(), result)
    }

    private fun updateFolderState(
        folderId: Long,
        transform: (FolderContentState) -> FolderContentState
    ) {
        // Runs inside update so the read of the folder's state and the write of the new map happen
        // as one compare-and-set; update may rerun the transform on contention, so transforms must
        // have no side effects.
        _uiState.update { state ->
            val current = state.folderStates[folderId] ?: FolderContentState()
            state.copy(folderStates = state.folderStates + (folderId to transform(current)))
        }
    }
}
