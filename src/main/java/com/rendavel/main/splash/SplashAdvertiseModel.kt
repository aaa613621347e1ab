/*
 * Mutable holder for one splash ad: type, display time (default 5), expiry, third-party flag, plan
 * id, and phone and pad image, video and logo URLs that start empty.
 */
package com.rendavel.main.splash

class SplashAdvertiseModel {
    var splashType = 0
    var splashTime = 5
    var expiredTs: Long = 0
    var toThirdParty = false

    var imageUrl1: String? = ""
    var imageUrl2: String? = ""
    var imageRoute: String? = ""
    var imageUrlPad: String? = ""
    var imageUrlPadHor: String? = ""

    var videoUrl: String? = ""
    var videoRoute: String? = ""
    var videoUrlPad: String? = ""
    var videoUrlPadHor: String? = ""
    var videoLogoUrl: String? = ""
    var videoLogoUrlPad: String? = ""

    var adPlanId: Long = 0
}
