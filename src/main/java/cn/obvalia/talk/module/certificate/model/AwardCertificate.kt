/*
 * Immutable value holder for one award entry, with generated equality and copy.
 */
package cn.obvalia.talk.module.certificate.model

data class AwardCertificate(val kind: Int, val subkind: Int, val desc: String, val icon: String, val count: Int,
                            val countdesc: String, val index: Int, val gotway: String)
