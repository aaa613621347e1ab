/*
 * Groups award entries with an offset and a more flag; the item list is mutable.
 */
package cn.obvalia.talk.module.certificate.model

data class AwardCertificateList(
        val offset: Int,
        val more: Boolean,
        val items: MutableList<cn.obvalia.talk.module.certificate.model.AwardCertificate>
)
