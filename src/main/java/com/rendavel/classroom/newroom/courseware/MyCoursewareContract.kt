/*
 * Helpers for the courseware picker. They cap the selection count, move through a stack of folders
 * while clearing the selection, merge paged lists without duplicates, and turn chosen materials
 * into a JSON result with an images array. Materials count as the same by positive id, or else by
 * file URL, and both the list merge and the selection use that rule.
 */
package com.rendavel.classroom.newroom.courseware

import android.text.TextUtils
import com.obvalia.account.image.InnerPhoto
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

const val MAX_COURSEWARE_SELECT_COUNT = 9

const val DEFAULT_COURSEWARE_SELECT_COUNT = MAX_COURSEWARE_SELECT_COUNT

/**
 * A null or non-positive count falls back to the default, and a larger count is cut to the
 * maximum. For example, 12 gives 9 and 0 gives 9.
 */
fun normalizeCoursewareSelectCount(count: Int?): Int {
    if (count == null || count <= 0) {
        return DEFAULT_COURSEWARE_SELECT_COUNT
    }
    return if (count > MAX_COURSEWARE_SELECT_COUNT) MAX_COURSEWARE_SELECT_COUNT else count
}

fun navigateIntoCoursewareFolder(
    current: List<CoursewareFolderNode>,
    selectionState: CoursewareSelectionState,
    folder: CoursewareFolderNode,
): List<CoursewareFolderNode> {
    // The selection is cleared before entering, so picks never carry over from one folder to
    // another.
    selectionState.clear()
    return appendCoursewareFolder(current, folder)
}

fun appendCoursewareMaterials(
    current: List<CoursewareMaterial>,
    incoming: List<CoursewareMaterial>,
): List<CoursewareMaterial> {
    val merged = current.toMutableList()
    // Each incoming item is checked against everything merged so far, so duplicates inside
    // incoming are dropped too. The cost grows with the product of the two list sizes.
    incoming.forEach { material ->
        if (merged.none { isSameCoursewareMaterial(it, material) }) {
            merged += material
        }
    }
    return merged
}

fun appendCoursewareFolder(
    current: List<CoursewareFolderNode>,
    folder: CoursewareFolderNode,
): List<CoursewareFolderNode> {
    // Re-entering the folder already on top leaves the stack unchanged.
    if (current.lastOrNull()?.id == folder.id) {
        return current
    }
    return current + folder
}

fun navigateBackCoursewareFolder(
    current: List<CoursewareFolderNode>,
    selectionState: CoursewareSelectionState,
): List<CoursewareFolderNode>? {
    // Returns null without clearing when the stack holds one folder or none, since there is no
    // parent to go back to.
    val next = parentCoursewareFolderStack(current) ?: return null
    selectionState.clear()
    return next
}

fun parentCoursewareFolderStack(
    current: List<CoursewareFolderNode>,
): List<CoursewareFolderNode>? {
    val next = current.dropLast(1)
    return next.ifEmpty { null }
}

// 两者 id 均有效时按 id 判断是否为同一资料，否则比较文件地址
internal fun isSameCoursewareMaterial(
    first: CoursewareMaterial,
    second: CoursewareMaterial,
): Boolean {
    // When both ids are positive, the ids alone decide. Otherwise the file URLs decide, and two
    // materials without a file URL also match.
    if (first.id > 0L && second.id > 0L) {
        return first.id == second.id
    }
    return first.fileUrl.orEmpty() == second.fileUrl.orEmpty()
}

/**
 * 将选中的课件资料转成包含 images 的 JSON。
 */
fun buildCoursewareResultJson(materials: List<CoursewareMaterial>): JSONObject {
    val selectedImgs = JSONArray()
    buildCoursewareSelectionResult(materials).images.forEach { selectedImgs.put(it) }
    return JSONObject().apply {
        put("images", selectedImgs)
    }
}

fun createCoursewareSelectionState(count: Int?): CoursewareSelectionState {
    return CoursewareSelectionState(normalizeCoursewareSelectCount(count))
}

@Throws(JSONException::class)
fun buildCoursewareSelectionResult(
    materials: List<CoursewareMaterial>,
): CoursewareSelectionResult {
    return CoursewareSelectionResult(coursewareImageUrls(materials))
}

// 过滤掉没有文件地址的资料，缩略图为空时用原图代替
@Throws(JSONException::class)
fun coursewareImageUrls(materials: List<CoursewareMaterial>): List<JSONObject> {
    return materials
        .filter { !TextUtils.isEmpty(it.fileUrl) }
        .map { material ->
            InnerPhoto(
                if (TextUtils.isEmpty(material.thumbnailUrl)) material.fileUrl else material.thumbnailUrl,
                material.fileUrl,
                false,
            ).toJson()
        }
}

fun buildCoursewareCancelResult(): CoursewareSelectionResult {
    return CoursewareSelectionResult(emptyList())
}

/**
 * Builds the same images shape as the result JSON, but with an empty array, for a cancelled pick.
 */
fun buildCoursewareCancelJson(): JSONObject {
    val selectedImgs = JSONArray()
    buildCoursewareCancelResult().images.forEach { selectedImgs.put(it) }
    return JSONObject().apply {
        put("images", selectedImgs)
    }
}

fun formatCoursewareTime(timestampSec: Long): String {
    if (timestampSec <= 0L) {
        return ""
    }
    // The timestamp is in seconds, so it is multiplied by 1000 for Date. Non-positive values and
    // format failures both give an empty string.
    return runCatching {
        SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
            .format(Date(timestampSec * 1000L))
    }.getOrDefault("")
}

fun <T> appendStable(
    current: List<T>,
    incoming: List<T>,
    keySelector: (T) -> String,
): List<T> {
    // Keys from current are stored first, so on a key clash the current item wins and keeps its
    // place. The result lists current items first, then the new incoming ones.
    val merged = linkedMapOf<String, T>()
    current.forEach { merged[keySelector(it)] = it }
    incoming.forEach {
        val key = keySelector(it)
        if (!merged.containsKey(key)) {
            merged[key] = it
        }
    }
    return merged.values.toList()
}
