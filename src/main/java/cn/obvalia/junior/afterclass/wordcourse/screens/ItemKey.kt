/*
 * Maps a list index to the key computed for that item; an out-of-range index throws.
 */
package cn.obvalia.junior.afterclass.wordcourse.screens

private class ItemKey(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override operator fun invoke(index: Int) = key(items[index])
}
