/*
 * Holds one parsed advertisement: its show and resource types, id, jump route, size, share image
 * and name, plus either a static image with text or a dynamic item array.
 */
package cn.obvalia.common.advertise.newplatform

import org.json.JSONArray

data class AdvertiseData(val showType: Int,
                    val resourceType: Int,
                    val adId: Int,
                    val route: String,
                    val width: Int,
                    val height: Int,
                    val shareImage: String,
                    val name: String,
                    val text: String = "",
                    val image: String = "",
                    val dynamic: JSONArray? = null)
