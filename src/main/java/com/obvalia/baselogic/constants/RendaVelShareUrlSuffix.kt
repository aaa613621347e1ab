package com.obvalia.baselogic.constants

import com.obvalia.talk.baseservice.query.ServerUrlUtil

/**
 * The pages and images that shares link to, as paths on the web host (ServerUrlUtil.getH5Address).
 * value() is the full address; a path ending in "=" takes the shared item's id after it, and one
 * with %s fields is filled in with String.format by its callers.
 */
enum class RendaVelShareUrlSuffix(private val suffix: String) {
    kAppointmentGuide("/share/appointment-guide"),
    kBounesShareLogoUrl("/static/share/bounes-share-logo.png"),
    kGroupShareBaseUrl("/share/group-share-base?groupid=%s&name=%s"),
    kMomentTopicList("/share/moment-topic-list?labelid="),
    kNoteShareUrl("/share/note-share?noteid="),
    kPodcastShareUrl("/share/podcast-share?podcastid="),
    kShareDirectBroadcasting("/share/share-direct-broadcasting"),
    kShareLogoUrl("/static/share/share-logo.png"),
    kShareOrderRecordUrl("/share/share-order-record?uid=%s&orderid=%s"),
    kSharePictureBookProduct2("/share/share-picture-book-product2?productid=%s&bookid=%s&mode=%s&uid=%s"),
    kTeacherShareBaseUrl("/share/teacher-share-base");

    fun getSuffix(): String = suffix

    fun value(): String = getBaseUrl(false) + suffix

    fun getValue(): String = value()

    fun url(): String = value()

    fun getUrl(): String = value()

    companion object {
        /**
         * The web host that share pages and the app's own web paths hang off, as an https address where the
         * host comes without a scheme. This build has one web host, so the flag that callers pass chooses nothing here.
         */
        @JvmStatic
        fun getBaseUrl(flag: Boolean): String =
            ServerUrlUtil.getH5Address().let { if (it.contains("://")) it else "https://$it" }

        @JvmStatic
        fun getWebHost(flag: Boolean): String = getBaseUrl(flag)

        @JvmStatic
        fun getUrlPrefix(flag: Boolean): String = getBaseUrl(flag)

        @JvmStatic
        fun shareUrlPrefix(flag: Boolean): String = getBaseUrl(flag)

        @JvmStatic
        fun baseUrl(flag: Boolean): String = getBaseUrl(flag)
    }
}
