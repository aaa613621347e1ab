/*
 * Tracks which courseware materials are picked, up to a fixed cap, and keeps them in the order
 * they were picked. Toggling adds or removes one material. A stored material counts as a match by
 * id or file URL, not only by its stable key.
 */
package com.rendavel.classroom.newroom.courseware

class CoursewareSelectionState(
    private val maxCount: Int,
) {
    private val selected = linkedMapOf<String, CoursewareMaterial>()

    val values: List<CoursewareMaterial>
        get() = selected.values.toList()

    operator fun contains(material: CoursewareMaterial): Boolean {
        return selected.values.any { isSameCoursewareMaterial(it, material) }
    }

    fun toggle(material: CoursewareMaterial): SelectionResult {
        if (!material.isSelectable) {
            return SelectionResult.NotSelectable
        }
        val key = material.stableKey
        // Looks up the stable key first, then falls back to the id/URL match, so a material stored
        // under a different key is still found and removed.
        val existedKey = selected.keys.firstOrNull { it == key }
            ?: selected.entries.firstOrNull { (_, value) -> isSameCoursewareMaterial(value, material) }?.key
        if (existedKey != null) {
            selected.remove(existedKey)
            return SelectionResult.Removed
        }
        if (selected.size >= maxCount) {
            return SelectionResult.LimitReached
        }
        selected[key] = material
        return SelectionResult.Added
    }

    fun clear() {
        selected.clear()
    }
}
