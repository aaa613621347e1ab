/*
 * Lets its holder accept the callback that receives local picture selection results.
 */
package cn.obvalia.picture.local

interface SelectLocalCallbackContainer {
    fun setSelectLocalCallback(selectLocalCallback: SelectLocalCallback)
}
