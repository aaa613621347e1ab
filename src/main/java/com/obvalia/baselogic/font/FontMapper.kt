package com.obvalia.baselogic.font

/**
 * Maps a font path (from the view's attribute or the default) to the asset path really loaded.
 */
fun interface FontMapper {
    fun map(fontPath: String): String
}
