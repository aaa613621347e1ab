/*
 * Content-type function that ignores its item and always returns null.
 */
package cn.obvalia.junior.afterclass.wordcourse.screens

private object NullContentType : (Any?) -> Nothing? {
    override operator fun invoke(item: Any?): Nothing? = null
}
