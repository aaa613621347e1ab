/*
 * Serializable poster entry: imageUrl, route, title and the Lottie flag are required, and the
 * other fields default to false, empty or zero.
 */
package com.obvalia.talk.baseservice.service

import java.io.Serializable

data class Poster(var imageUrl: String,
                  val route: String,
                  val title: String,
                  var isLottie: Boolean,
                  var cornerdot: Boolean = false,
                  var cornertext: String = "",
                  var desc: String = "",
                  var id: Int = 0,
                  var text: String = ""): Serializable
