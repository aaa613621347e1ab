/*
 * Same as ListCallbackOne: converts the advertisement list with buildPosters and reports the
 * posters with the stored type.
 */
package cn.obvalia.common.advertise.operation

import com.obvalia.talk.baseservice.service.Poster

class ListCallbackTwo(
    val callback: (type: Int, posters: ArrayList<Poster>) -> Unit,
    private val type: Int,
) : (ArrayList<AdvertiseData>) -> Unit {

    override operator fun invoke(advertiseDataList: ArrayList<AdvertiseData>) {
        callback.invoke(type, CommonAdvertiseOperation.buildPosters(advertiseDataList))
    }
}
