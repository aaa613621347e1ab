/*
 * Identical to StringCallbackOne: passes the nullable string on, tagged with the stored type.
 */
package cn.obvalia.common.advertise.operation

class StringCallbackTwo(
    val callback: (type: Int, posters: String?) -> Unit,
    private val type: Int,
) : (String?) -> Unit {

    override operator fun invoke(posters: String?) {
        callback.invoke(type, posters)
    }
}
