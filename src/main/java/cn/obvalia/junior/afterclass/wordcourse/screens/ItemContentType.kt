/*
 * Turns a per-item content-type function into an index lookup over a list; an index outside the
 * list throws.
 */
package cn.obvalia.junior.afterclass.wordcourse.screens

private class ItemContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override operator fun invoke(index: Int) = contentType(items[index])
}
